// Stand-in for ArcSoft ArcFace v1's ASAE_FSDKError (stubs/android): a result code, MOK on success.
package com.arcsoft.ageestimation;

public class ASAE_FSDKError {

    public static final int MOK = 0;
    public static final int MERR_INVALID_PARAM = 2;
    public static final int MERR_BAD_STATE = 5;

    private final int code;

    ASAE_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

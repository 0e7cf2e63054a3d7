// Stand-in for ArcSoft ArcFace v1's AFD_FSDKError (stubs/android): a result code, MOK on success.
package com.arcsoft.facedetection;

public class AFD_FSDKError {

    public static final int MOK = 0;
    public static final int MERR_INVALID_PARAM = 2;
    public static final int MERR_BAD_STATE = 5;

    private final int code;

    AFD_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

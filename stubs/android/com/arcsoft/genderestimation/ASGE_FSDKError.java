// Stand-in for ArcSoft ArcFace v1's ASGE_FSDKError (stubs/android): a result code, MOK on success.
package com.arcsoft.genderestimation;

public class ASGE_FSDKError {

    public static final int MOK = 0;
    public static final int MERR_BAD_STATE = 5;
    /** Stand-in only: the engine was not activated (activation needs ArcSoft's licence). */
    public static final int MERR_NOT_ACTIVATED = 0x7001;

    private final int code;

    ASGE_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

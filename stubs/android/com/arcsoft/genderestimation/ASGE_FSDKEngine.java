// Stand-in for ArcSoft ArcFace v1's ASGE_FSDKEngine (stubs/android): activation needs ArcSoft's licence, so
// initialising always refuses, and estimation on the engine that did not initialise answers MERR_BAD_STATE.
package com.arcsoft.genderestimation;

import java.util.List;

public class ASGE_FSDKEngine {

    public static final int CP_PAF_NV21 = 0x802;
    public static final int ASGE_FOC_0 = 1;

    public ASGE_FSDKError ASGE_FSDK_InitGenderEngine(String appId, String sdkKey) {
        return new ASGE_FSDKError(ASGE_FSDKError.MERR_NOT_ACTIVATED);
    }

    public ASGE_FSDKError ASGE_FSDK_GenderEstimation_Image(byte[] data, int width, int height, int format, List<ASGE_FSDKFace> faces, List<ASGE_FSDKGender> result) {
        return new ASGE_FSDKError(ASGE_FSDKError.MERR_BAD_STATE);
    }

    public ASGE_FSDKError ASGE_FSDK_UninitGenderEngine() {
        return new ASGE_FSDKError(ASGE_FSDKError.MOK);
    }
}

// Stand-in for ArcSoft ArcFace v1's ASAE_FSDKEngine (stubs/android): activation needs ArcSoft's licence, so
// initialising always refuses, and estimation on the engine that did not initialise answers MERR_BAD_STATE.
package com.arcsoft.ageestimation;

import java.util.List;

public class ASAE_FSDKEngine {

    public static final int CP_PAF_NV21 = 0x802;
    public static final int ASAE_FOC_0 = 1;

    public ASAE_FSDKError ASAE_FSDK_InitAgeEngine(String appId, String sdkKey) {
        return new ASAE_FSDKError(ASAE_FSDKError.MERR_NOT_ACTIVATED);
    }

    public ASAE_FSDKError ASAE_FSDK_AgeEstimation_Image(byte[] data, int width, int height, int format, List<ASAE_FSDKFace> faces, List<ASAE_FSDKAge> result) {
        return new ASAE_FSDKError(ASAE_FSDKError.MERR_BAD_STATE);
    }

    public ASAE_FSDKError ASAE_FSDK_UninitAgeEngine() {
        return new ASAE_FSDKError(ASAE_FSDKError.MOK);
    }
}

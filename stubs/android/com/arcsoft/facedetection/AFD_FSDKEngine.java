// Stand-in for ArcSoft ArcFace v1's AFD_FSDKEngine (stubs/android): activation needs ArcSoft's licence, so
// initialising always refuses, and detection on the engine that did not initialise answers MERR_BAD_STATE.
package com.arcsoft.facedetection;

import java.util.List;

public class AFD_FSDKEngine {

    public static final int CP_PAF_NV21 = 0x802;
    public static final int AFD_OPF_0_ONLY = 1;

    public AFD_FSDKError AFD_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientPriority, int scale, int maxFaceNum) {
        return new AFD_FSDKError(AFD_FSDKError.MERR_NOT_ACTIVATED);
    }

    public AFD_FSDKError AFD_FSDK_StillImageFaceDetection(byte[] data, int width, int height, int format, List<AFD_FSDKFace> result) {
        return new AFD_FSDKError(AFD_FSDKError.MERR_BAD_STATE);
    }

    public AFD_FSDKError AFD_FSDK_UninitialFaceEngine() {
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }
}

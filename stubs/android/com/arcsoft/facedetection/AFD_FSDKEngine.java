// Stand-in for ArcSoft ArcFace v1's AFD_FSDKEngine (stubs/android): reports the faces a test handed it for a frame (handFaces); nothing is detected from the pixels. Needs an app id and key to initialise.
package com.arcsoft.facedetection;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AFD_FSDKEngine {

    public static final int CP_PAF_NV21 = 0x802;
    public static final int AFD_OPF_0_ONLY = 1;

    private static final Map<ByteBuffer, List<Rect>> FACES = new HashMap<>();

    private int maxFaces;

    /**
     * Test hook: the faces (in order) that the frame shows; frame is the whole width*height*3/2
     * bytes as detection gets them.
     */
    public static synchronized void handFaces(byte[] frame, Rect... faces) {
        FACES.put(ByteBuffer.wrap(frame.clone()), Arrays.asList(faces));
    }

    /**
     * Test hook: forgets the faces handed.
     */
    public static synchronized void reset() {
        FACES.clear();
    }

    public AFD_FSDKError AFD_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientPriority, int scale, int maxFaceNum) {
        if (appId == null || appId.isEmpty() || sdkKey == null || sdkKey.isEmpty() || maxFaceNum < 1) {
            return new AFD_FSDKError(AFD_FSDKError.MERR_INVALID_PARAM);
        }
        maxFaces = maxFaceNum;
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    public AFD_FSDKError AFD_FSDK_StillImageFaceDetection(byte[] data, int width, int height, int format, List<AFD_FSDKFace> result) {
        if (maxFaces == 0) {
            return new AFD_FSDKError(AFD_FSDKError.MERR_BAD_STATE);
        }
        int size = width * height * 3 / 2;
        if (data == null || result == null || format != CP_PAF_NV21 || width <= 0 || height <= 0 || data.length < size) {
            return new AFD_FSDKError(AFD_FSDKError.MERR_INVALID_PARAM);
        }
        List<Rect> faces;
        synchronized (AFD_FSDKEngine.class) {
            faces = FACES.get(ByteBuffer.wrap(data, 0, size));
        }
        if (faces != null) {
            for (Rect face : faces.subList(0, Math.min(maxFaces, faces.size()))) {
                result.add(new AFD_FSDKFace(new Rect(face)));
            }
        }
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    public AFD_FSDKError AFD_FSDK_UninitialFaceEngine() {
        maxFaces = 0;
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }
}

// Stand-in for ArcSoft ArcFace v1's ASAE_FSDKEngine (stubs/android): reports the age a test handed it for a face in a frame (handAge); a face without one gets no result. Nothing is estimated from the pixels. Needs an app id and key to initialise.
package com.arcsoft.ageestimation;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ASAE_FSDKEngine {

    public static final int CP_PAF_NV21 = 0x802;
    public static final int ASAE_FOC_0 = 1;

    private static final Map<ByteBuffer, Map<Rect, Integer>> VALUES = new HashMap<>();

    private boolean initialised;

    /**
     * Test hook: the age of the face at rect in the frame (the whole width*height*3/2 bytes).
     */
    public static synchronized void handAge(byte[] frame, Rect face, int age) {
        ByteBuffer key = ByteBuffer.wrap(frame.clone());
        Map<Rect, Integer> faces = VALUES.get(key);
        if (faces == null) {
            faces = new HashMap<>();
            VALUES.put(key, faces);
        }
        faces.put(new Rect(face), age);
    }

    /**
     * Test hook: forgets the values handed.
     */
    public static synchronized void reset() {
        VALUES.clear();
    }

    public ASAE_FSDKError ASAE_FSDK_InitAgeEngine(String appId, String sdkKey) {
        if (appId == null || appId.isEmpty() || sdkKey == null || sdkKey.isEmpty()) {
            return new ASAE_FSDKError(ASAE_FSDKError.MERR_INVALID_PARAM);
        }
        initialised = true;
        return new ASAE_FSDKError(ASAE_FSDKError.MOK);
    }

    public ASAE_FSDKError ASAE_FSDK_AgeEstimation_Image(byte[] data, int width, int height, int format, List<ASAE_FSDKFace> faces, List<ASAE_FSDKAge> result) {
        if (!initialised) {
            return new ASAE_FSDKError(ASAE_FSDKError.MERR_BAD_STATE);
        }
        int size = width * height * 3 / 2;
        if (data == null || faces == null || result == null || format != CP_PAF_NV21 || width <= 0 || height <= 0 || data.length < size) {
            return new ASAE_FSDKError(ASAE_FSDKError.MERR_INVALID_PARAM);
        }
        synchronized (ASAE_FSDKEngine.class) {
            Map<Rect, Integer> known = VALUES.get(ByteBuffer.wrap(data, 0, size));
            for (ASAE_FSDKFace face : faces) {
                Integer value = known == null ? null : known.get(face.getRect());
                if (value != null) {
                    result.add(new ASAE_FSDKAge(value));
                }
            }
        }
        return new ASAE_FSDKError(ASAE_FSDKError.MOK);
    }

    public ASAE_FSDKError ASAE_FSDK_UninitAgeEngine() {
        initialised = false;
        return new ASAE_FSDKError(ASAE_FSDKError.MOK);
    }
}

// Stand-in for ArcSoft ArcFace v1's ASGE_FSDKEngine (stubs/android): reports the gender (0 male, 1 female, -1 unknown) a test handed it for a face in a frame (handGender); a face without one gets no result. Nothing is estimated from the pixels. Needs an app id and key to initialise.
package com.arcsoft.genderestimation;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ASGE_FSDKEngine {

    public static final int CP_PAF_NV21 = 0x802;
    public static final int ASGE_FOC_0 = 1;

    private static final Map<ByteBuffer, Map<Rect, Integer>> VALUES = new HashMap<>();

    private boolean initialised;

    /**
     * Test hook: the gender (0 male, 1 female, -1 unknown) of the face at rect in the frame (the whole width*height*3/2 bytes).
     */
    public static synchronized void handGender(byte[] frame, Rect face, int gender) {
        ByteBuffer key = ByteBuffer.wrap(frame.clone());
        Map<Rect, Integer> faces = VALUES.get(key);
        if (faces == null) {
            faces = new HashMap<>();
            VALUES.put(key, faces);
        }
        faces.put(new Rect(face), gender);
    }

    /**
     * Test hook: forgets the values handed.
     */
    public static synchronized void reset() {
        VALUES.clear();
    }

    public ASGE_FSDKError ASGE_FSDK_InitGenderEngine(String appId, String sdkKey) {
        if (appId == null || appId.isEmpty() || sdkKey == null || sdkKey.isEmpty()) {
            return new ASGE_FSDKError(ASGE_FSDKError.MERR_INVALID_PARAM);
        }
        initialised = true;
        return new ASGE_FSDKError(ASGE_FSDKError.MOK);
    }

    public ASGE_FSDKError ASGE_FSDK_GenderEstimation_Image(byte[] data, int width, int height, int format, List<ASGE_FSDKFace> faces, List<ASGE_FSDKGender> result) {
        if (!initialised) {
            return new ASGE_FSDKError(ASGE_FSDKError.MERR_BAD_STATE);
        }
        int size = width * height * 3 / 2;
        if (data == null || faces == null || result == null || format != CP_PAF_NV21 || width <= 0 || height <= 0 || data.length < size) {
            return new ASGE_FSDKError(ASGE_FSDKError.MERR_INVALID_PARAM);
        }
        synchronized (ASGE_FSDKEngine.class) {
            Map<Rect, Integer> known = VALUES.get(ByteBuffer.wrap(data, 0, size));
            for (ASGE_FSDKFace face : faces) {
                Integer value = known == null ? null : known.get(face.getRect());
                if (value != null) {
                    result.add(new ASGE_FSDKGender(value));
                }
            }
        }
        return new ASGE_FSDKError(ASGE_FSDKError.MOK);
    }

    public ASGE_FSDKError ASGE_FSDK_UninitGenderEngine() {
        initialised = false;
        return new ASGE_FSDKError(ASGE_FSDKError.MOK);
    }
}

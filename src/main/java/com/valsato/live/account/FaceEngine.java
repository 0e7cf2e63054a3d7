/*
 * Wraps three ArcSoft engines, all started in the constructor, that find faces in an NV21 frame
 * and estimate one face's age and gender. Callers run detectFaces first, which numbers the call
 * and reports each face with its index and rectangle area. They then pass a face rectangle to
 * estimateAge and estimateGender. Every status code goes through succeeded, so a non-zero code
 * reaches onEngineError and that call reports no result. All public methods lock the instance, so
 * calls on it never interleave.
 */
package com.valsato.live.account;

import android.graphics.Rect;

import com.arcsoft.ageestimation.ASAE_FSDKAge;
import com.arcsoft.ageestimation.ASAE_FSDKEngine;
import com.arcsoft.ageestimation.ASAE_FSDKFace;
import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.genderestimation.ASGE_FSDKEngine;
import com.arcsoft.genderestimation.ASGE_FSDKFace;
import com.arcsoft.genderestimation.ASGE_FSDKGender;
import com.valsato.live.bean.FaceItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ArcSoft face detection with age and gender estimation on NV21 frames. Each detection gets a new
 * request id; an age or gender result carries the id of the latest detection when it was asked
 * for, so the caller can tell results for an earlier face apart. Results come back on the
 * caller's thread.
 */
public class FaceEngine {
    private static final String APP_ID = "YOUR_ARCSOFT_APP_ID";
    private static final String FD_KEY = "YOUR_ARCSOFT_FD_KEY";
    private static final String AGE_KEY = "YOUR_ARCSOFT_AGE_KEY";
    private static final String GENDER_KEY = "YOUR_ARCSOFT_GENDER_KEY";
    /**
     * Upper bound on the faces one detection reports; it is handed to the detection engine when it
     * starts.
     */
    private static final int MAX_FACES = 5;

    /**
     * The errorId of onEngineError: which engine failed.
     */
    public static final int ENGINE_DETECTION = 1;
    public static final int ENGINE_AGE = 2;
    public static final int ENGINE_GENDER = 3;

    public interface FaceEngineListener {
        void onFacesDetected(List<FaceItem> faceItems, int requestId);

        void onAgeEstimated(List<ASAE_FSDKAge> ages, int requestId);

        void onGenderEstimated(List<ASGE_FSDKGender> genders, int requestId);

        void onEngineError(Exception e, int errorId, int errorCode);
    }

    private final FaceEngineListener listener;
    private final AFD_FSDKEngine detectionEngine = new AFD_FSDKEngine();
    private final ASAE_FSDKEngine ageEngine = new ASAE_FSDKEngine();
    private final ASGE_FSDKEngine genderEngine = new ASGE_FSDKEngine();
    /**
     * Starts at 0, so the first detection is 1; the estimates read it without adding one.
     */
    private int requestId;

    public FaceEngine(FaceEngineListener listener) {
        this.listener = listener;
        // A failed start is only reported to the listener; the constructor still returns, and the
        // other engines are still started.
        succeeded(ENGINE_DETECTION, detectionEngine.AFD_FSDK_InitialFaceEngine(APP_ID, FD_KEY,
                AFD_FSDKEngine.AFD_OPF_0_ONLY, 16, MAX_FACES).getCode());
        succeeded(ENGINE_AGE, ageEngine.ASAE_FSDK_InitAgeEngine(APP_ID, AGE_KEY).getCode());
        succeeded(ENGINE_GENDER, genderEngine.ASGE_FSDK_InitGenderEngine(APP_ID, GENDER_KEY).getCode());
    }

    public synchronized void detectFaces(byte[] data, int width, int height) {
        // Taken inside the lock, so two frames detected at the same time still get distinct,
        // increasing ids.
        int id = ++requestId;
        List<AFD_FSDKFace> faces = new ArrayList<>();
        if (succeeded(ENGINE_DETECTION, detectionEngine.AFD_FSDK_StillImageFaceDetection(data, width, height,
                AFD_FSDKEngine.CP_PAF_NV21, faces).getCode())) {
            List<FaceItem> items = new ArrayList<>();
            for (int i = 0; i < faces.size(); i++) {
                Rect rect = faces.get(i).getRect();
                // A FaceItem gets the face's position in the engine's list and its rectangle area;
                // for example, a 100 by 120 rectangle gives 12000, so callers can compare faces by
                // size.
                items.add(new FaceItem(i, rect.width() * rect.height(), faces.get(i)));
            }
            // Reported even when no face was found, as an empty list.
            listener.onFacesDetected(items, id);
        }
    }

    public synchronized void estimateAge(byte[] data, Rect face, int width, int height) {
        List<ASAE_FSDKAge> ages = new ArrayList<>();
        if (succeeded(ENGINE_AGE, ageEngine.ASAE_FSDK_AgeEstimation_Image(data, width, height,
                ASAE_FSDKEngine.CP_PAF_NV21,
                Collections.singletonList(new ASAE_FSDKFace(face, ASAE_FSDKEngine.ASAE_FOC_0)), ages).getCode())) {
            // Tagged with the latest detection's id, not an id of its own: after detections 4 and
            // 5, an age for a face taken from detection 4 still arrives as 5.
            listener.onAgeEstimated(ages, requestId);
        }
    }

    public synchronized void estimateGender(byte[] data, Rect face, int width, int height) {
        List<ASGE_FSDKGender> genders = new ArrayList<>();
        if (succeeded(ENGINE_GENDER, genderEngine.ASGE_FSDK_GenderEstimation_Image(data, width, height,
                ASGE_FSDKEngine.CP_PAF_NV21,
                Collections.singletonList(new ASGE_FSDKFace(face, ASGE_FSDKEngine.ASGE_FOC_0)), genders).getCode())) {
            listener.onGenderEstimated(genders, requestId);
        }
    }

    /**
     * Releases all three engines under one lock, so no detection or estimate runs while they
     * close.
     */
    public synchronized void uninitAllEngines() {
        detectionEngine.AFD_FSDK_UninitialFaceEngine();
        ageEngine.ASAE_FSDK_UninitAgeEngine();
        genderEngine.ASGE_FSDK_UninitGenderEngine();
    }

    /**
     * Maps an engine status to a boolean, with 0 meaning success. Any other code reaches
     * onEngineError with the engine's id; for example, code 5 from the gender engine gives errorId
     * 3 and the message "face engine 3 failed with 5".
     */
    private boolean succeeded(int engine, int code) {
        if (code == 0) {
            return true;
        }
        listener.onEngineError(new IllegalStateException("face engine " + engine + " failed with " + code),
                engine, code);
        return false;
    }
}

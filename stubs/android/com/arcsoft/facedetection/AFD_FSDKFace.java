// Stand-in for ArcSoft ArcFace v1's AFD_FSDKFace (stubs/android): one detected face.
package com.arcsoft.facedetection;

import android.graphics.Rect;

public class AFD_FSDKFace {

    private Rect rect;

    public Rect getRect() {
        return rect;
    }
}

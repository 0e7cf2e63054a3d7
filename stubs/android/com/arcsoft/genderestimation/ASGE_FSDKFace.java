// Stand-in for ArcSoft ArcFace v1's ASGE_FSDKFace (stubs/android): a face to estimate, by its rectangle and orientation.
package com.arcsoft.genderestimation;

import android.graphics.Rect;

public class ASGE_FSDKFace {

    private final Rect rect;

    /**
     * Orientation is dropped here; ArcFace keeps it.
     */
    public ASGE_FSDKFace(Rect rect, int orient) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}

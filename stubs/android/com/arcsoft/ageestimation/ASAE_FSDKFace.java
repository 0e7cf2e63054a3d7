// Stand-in for ArcSoft ArcFace v1's ASAE_FSDKFace (stubs/android): a face to estimate, by its rectangle and orientation.
package com.arcsoft.ageestimation;

import android.graphics.Rect;

public class ASAE_FSDKFace {

    private final Rect rect;

    /**
     * Orientation is dropped here; ArcFace keeps it.
     */
    public ASAE_FSDKFace(Rect rect, int orient) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}

/*
 * Declares what camera code needs from a preview view: fitting an aspect ratio, the texture to
 * draw into, and a pause hook.
 */
package com.valsato.usbcamera.widget;

import android.graphics.SurfaceTexture;

/**
 * A view that shows a camera preview.
 */
public interface CameraViewInterface {
    /**
     * Width divided by height; the view keeps this shape within its space.
     */
    void setAspectRatio(double aspectRatio);

    /**
     * The texture the camera previews into, or null while there is none.
     */
    SurfaceTexture getSurfaceTexture();

    void onPause();
}

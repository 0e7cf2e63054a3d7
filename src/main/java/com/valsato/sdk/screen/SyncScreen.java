/*
 * Mirrors the device screen into a caller's surface through a media projection. creatDisplay turns
 * the capture permission result into a MediaProjection and uses it to create a 640 by 360
 * auto-mirroring virtual display. Readiness and the display id follow that display. release tears
 * down the display and the projection.
 */
package com.valsato.sdk.screen;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

public class SyncScreen implements IScreen {

    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;


    private int mWidth = 640;
    private int mHeight = 360;
    private WindowManager mWM;
    /**
     * Passed to the virtual display as its density in dpi.
     */
    private int mScreenDensity = 1;

    public SyncScreen(Context context) {

        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWM.getDefaultDisplay().getMetrics(displayMetrics);
        mMediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

    }

    @Override
    public boolean creatDisplay(Surface surface, int resultCode, Intent intent) {

        // resultCode and intent must be the capture permission result; when no projection comes
        // back, creatDisplay returns false and creates no display.
        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, intent);
        if (mMediaProjection == null)
            return false;
        // The null callback and handler mean changes in the display's state are not observed.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("SyncScreen",
                mWidth,
                mHeight,
                mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, null, null);

        return true;
    }

    @Override
    public boolean isReady() {
        return mVirtualDisplay != null;
    }

    @Override
    public int getScreenW() {
        return mWidth;
    }

    @Override
    public int getScreenH() {
        return mHeight;
    }

    @Override
    public int getScreenDensity() {
        return mScreenDensity;
    }

    @Override
    public int getDisplayID() {
        // -1 until creatDisplay has succeeded, and again after release.
        if (mVirtualDisplay != null)
            return mVirtualDisplay.getDisplay().getDisplayId();
        return -1;
    }

    /**
     * Also stops the projection and clears the projection manager, so this instance cannot create
     * a display again.
     */
    @Override
    public void release() {
        mMediaProjectionManager = null;
        if (mVirtualDisplay != null)
            mVirtualDisplay.release();
        if (mMediaProjection != null)
            mMediaProjection.stop();

        mVirtualDisplay = null;
        mWM = null;
    }
}

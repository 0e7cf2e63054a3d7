/*
 * Creates a 640 by 360 virtual display at density 240 and renders it into a surface from the
 * caller. The display shows only content placed on it and does not mirror the device screen.
 * isReady and getDisplayID depend on that display existing. release drops the display and both
 * system services.
 */
package com.valsato.sdk.screen;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.view.Surface;
import android.view.WindowManager;

public class AsyncScreen implements IScreen {
        private DisplayManager mDM;
        private WindowManager mWM;
        private VirtualDisplay mVirtualDisplay;
        private static final int GLASS_W = 640;
        private static final int GLASS_H = 360;
        private static final int GLASS_DENSITY = 240;

        public AsyncScreen(Context context) {
            mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mDM = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        }

        /**
         * resultCode and intent are ignored, so no capture permission is involved. This must not
         * be called after release, because release clears mDM.
         */
        @Override
        public boolean creatDisplay(Surface surface, int resultCode, Intent intent) {
            mVirtualDisplay = mDM.createVirtualDisplay("AsyncScreen", GLASS_W, GLASS_H, GLASS_DENSITY,
                    surface,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);

            return true;
        }

        @Override
        public boolean isReady() {
            return mVirtualDisplay != null;
        }


        @Override
        public int getDisplayID() {
            // -1 means no display exists, the same value SyncScreen uses.
            if (mVirtualDisplay == null)
                return -1;
            return mVirtualDisplay.getDisplay().getDisplayId();
        }

        @Override
        public void release() {
            if (mVirtualDisplay != null)
                mVirtualDisplay.release();

            mVirtualDisplay = null;
            mWM = null;
            mDM = null;
        }

        @Override
        public int getScreenDensity() {
            return GLASS_DENSITY;
        }

        @Override
        public int getScreenH() {
            return GLASS_H;
        }

        @Override
        public int getScreenW() {
            return GLASS_W;
        }
    }

/*
 * Captures a virtual display as JPEG frames and passes them to registered listeners. initScreen
 * picks a mirroring SyncScreen or a standalone AsyncScreen and makes an ImageReader of the same
 * size. creatSyncScreen or creatAsyncScreen then points the screen's display at the reader's
 * surface. Each new image is copied into a bitmap, scaled to 640 by 360, compressed, and passed
 * out through onNewFrame. initScreen must run before either creat method, since both use the
 * screen and the reader.
 */
package com.valsato.sdk.screen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.view.Display;

import com.valsato.sdk.callback.OnScreenRecordListener;
import com.valsato.sdk.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
    public class ScreenManager implements ImageReader.OnImageAvailableListener, OnScreenRecordListener {

        /**
         * JPEG quality from 0 to 100. Being static, it is shared by every instance; it is read on
         * each frame, so a change applies from the next frame.
         */
        public static int quality = 50;
        private static final int GLASS_W = 640;
        private static final int GLASS_H = 360;

        private IScreen mScreen;

        private List<OnScreenRecordListener> mListeners = new ArrayList<>();
        private DisplayManager mDM;
        private ImageReader mCompassThreadImageReader;
        private Context mContext;

        public ScreenManager(Context context) {
            mContext = context;
            mDM = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        }

        /**
         * Closes any earlier reader and screen first, so a second call switches modes. The reader
         * holds at most two RGBA_8888 images, and the null handler delivers onImageAvailable on
         * the calling thread's looper.
         */
        public void initScreen(boolean isSync) {
            if (mCompassThreadImageReader != null) {
                mCompassThreadImageReader.setOnImageAvailableListener(null, null);
                mCompassThreadImageReader.close();
            }
            if (mScreen != null) {
                mScreen.release();
            }
            mScreen = isSync ? new SyncScreen(mContext) : new AsyncScreen(mContext);
            mCompassThreadImageReader = ImageReader.newInstance(mScreen.getScreenW(), mScreen.getScreenH(), PixelFormat.RGBA_8888, 2);
            mCompassThreadImageReader.setOnImageAvailableListener(this, null);
        }

        /**
         * Returns NONE until the chosen screen has created its display, then SYNC or ASYNC
         * according to its class.
         */
        public int getSyncScreenType() {
            if (mScreen == null)
                return ScreenValues.Type.NONE;
            else if (mScreen instanceof AsyncScreen) {
                if (mScreen.isReady()) {
                    return ScreenValues.Type.ASYNC;
                } else
                    return ScreenValues.Type.NONE;

            } else if (mScreen instanceof SyncScreen) {
                if (mScreen.isReady()) {
                    return ScreenValues.Type.SYNC;
                } else
                    return ScreenValues.Type.NONE;

            }
            return ScreenValues.Type.NONE;
        }

        /**
         * resultCode and data are the result of the screen capture permission request; returns
         * false if no projection can be obtained from them.
         */
        public boolean creatSyncScreen(int resultCode, Intent data) {

            return mScreen.creatDisplay(mCompassThreadImageReader.getSurface(), resultCode, data);
        }

        public boolean creatAsyncScreen() {
            return mScreen.creatDisplay(mCompassThreadImageReader.getSurface(), Activity.RESULT_OK, null);
        }

        /**
         * Leaves the manager empty, so initScreen must run again before another display can be
         * created.
         */
        public void release() {
            if (mCompassThreadImageReader != null) {
                mCompassThreadImageReader.close();
                mCompassThreadImageReader = null;
            }
            if (mScreen != null) {
                mScreen.release();
                mScreen = null;
            }
        }

        /**
         * Returns null when no screen has been chosen.
         */
        public Display getDisplay() {
            if (mScreen != null)
                return mDM.getDisplay(mScreen.getDisplayID());
            return null;
        }

        public int getDisplayId() {
            if (mScreen != null)
                return mScreen.getDisplayID();
            return -1;
        }

        @Override
        public void onNewFrame(byte[] data) {
            for (OnScreenRecordListener listener : mListeners) {
                listener.onNewFrame(data);
            }
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            // While the display is not ready, returns without taking an image.
            if (mScreen == null || !mScreen.isReady())
                return;
            // acquireLatestImage discards older pending images, so slow processing drops frames
            // instead of queueing them.
            Image image = reader.acquireLatestImage();
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                // Always scaled to 640 by 360, so every frame has the same size whatever the
                // screen's size.
                bitmap = BitmapUtils.zoomBitmap(bitmap, GLASS_W, GLASS_H);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                byte[] data = baos.toByteArray();
                bitmap.recycle();
                // Listeners run on this thread before the image is closed, so a slow listener
                // delays the next frame.
                onNewFrame(data);
                image.close();
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Duplicate registrations are ignored, so each listener gets one call per frame.
         */
        public void addNewFrameListener(OnScreenRecordListener listener) {
            if (!mListeners.contains(listener))
                mListeners.add(listener);
        }

        public void removeNewFrameListener(OnScreenRecordListener listener) {
            if (mListeners.contains(listener))
                mListeners.remove(listener);
        }

    }

/*
 * Wraps one UVCCamera for a preview view: open builds a camera from a USB control block using the
 * size and format fixed at creation, startPreview and stopPreview drive it into a Surface, and
 * close or release tear it down. Every public method is synchronized on the handler, so these
 * calls never interleave. Frames always pass through the cameraFrames relay, which the camera only
 * gets from setFrameCallback; open replaces the camera, so setFrameCallback has to be called again
 * after each open for frames to flow.
 */
package com.valsato.usbcamera.usbcamerahandler;

import android.app.Activity;
import android.view.Surface;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.valsato.usbcamera.agora.UVCCameraTextureView4Agora;
import com.valsato.usbcamera.widget.CameraViewInterface;

import java.nio.ByteBuffer;

/**
 * Drives one UVC camera for a camera view: opens it from a USB control block, previews into the
 * view's texture, and hands each frame to the frame callback and, for the Agora view, to the call.
 */
public class UVCCameraHandler {
    private final CameraViewInterface cameraView;
    private final int width;
    private final int height;
    private final int frameFormat;
    private UVCCamera camera;
    private boolean previewing;
    private volatile IFrameCallback frameCallback;

    /**
     * Runs outside the handler's lock, so it reads the volatile callback into a local once; a
     * release on another thread between the null check and the call cannot then cause a
     * NullPointerException.
     */
    private final IFrameCallback cameraFrames = new IFrameCallback() {
        @Override
        public void onFrame(ByteBuffer frame) {
            if (cameraView instanceof UVCCameraTextureView4Agora) {
                ((UVCCameraTextureView4Agora) cameraView).onCameraFrame(frame.duplicate(), width, height);
            }
            IFrameCallback callback = frameCallback;
            if (callback != null) {
                callback.onFrame(frame);
            }
        }
    };

    private UVCCameraHandler(CameraViewInterface cameraView, int width, int height, int frameFormat) {
        this.cameraView = cameraView;
        this.width = width;
        this.height = height;
        this.frameFormat = frameFormat;
    }

    /**
     * encoderType is for recording, which this handler does not do. format is the camera's frame
     * format (1 = MJPEG).
     */
    public static UVCCameraHandler createHandler(Activity activity, CameraViewInterface cameraView,
                                                 int encoderType, int width, int height, int format) {
        return new UVCCameraHandler(cameraView, width, height, format);
    }

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        // Closing first stops any preview and frees the camera from an earlier open, so two opens
        // in a row hold at most one device.
        close();
        camera = new UVCCamera();
        camera.open(ctrlBlock);
        camera.setPreviewSize(width, height, frameFormat);
    }

    public synchronized boolean isOpened() {
        return camera != null;
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }

    /**
     * Does nothing while no camera is open.
     */
    public synchronized void startPreview(Object surface) {
        if (camera != null) {
            // The cast throws ClassCastException for anything but a Surface, a SurfaceTexture
            // included.
            camera.setPreviewDisplay((Surface) surface);
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
        // Cleared even when no camera is open, so isPreviewing is false after any close.
        previewing = false;
    }

    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        frameCallback = callback;
        if (camera != null) {
            camera.setFrameCallback(cameraFrames, pixelFormat);
        }
    }

    public synchronized void close() {
        stopPreview();
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }

    public synchronized void release() {
        close();
        frameCallback = null;
    }
}

// Stand-in for saki4510t UVCCamera's UVCCamera (stubs/android): records open, preview surface and preview state; its frames are the ones a test feeds (feedFrame) and go to the frame callback while previewing. No native code.
package com.serenegiant.usb;

import android.hardware.usb.UsbDevice;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class UVCCamera {

    private static final List<UVCCamera> OPENED = new ArrayList<>();

    private USBMonitor.UsbControlBlock ctrlBlock;
    private Surface previewDisplay;
    private boolean previewing;
    private IFrameCallback frameCallback;

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        this.ctrlBlock = ctrlBlock;
        synchronized (OPENED) {
            OPENED.add(this);
        }
    }

    public synchronized void setPreviewSize(int width, int height, int frameFormat) {
    }

    public synchronized void setPreviewDisplay(Surface surface) {
        previewDisplay = surface;
    }

    /**
     * Previews only when open and given a surface.
     */
    public synchronized void startPreview() {
        previewing = ctrlBlock != null && previewDisplay != null;
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        frameCallback = callback;
    }

    public synchronized void close() {
        previewing = false;
        ctrlBlock = null;
        synchronized (OPENED) {
            OPENED.remove(this);
        }
    }

    /**
     * Test hook: hands the frame to every open camera that is previewing with a frame callback,
     * on the caller's thread; returns how many got it.
     */
    public static int feedFrame(byte[] frame) {
        List<IFrameCallback> callbacks = new ArrayList<>();
        for (UVCCamera camera : getOpenedCameras()) {
            synchronized (camera) {
                if (camera.previewing && camera.frameCallback != null) {
                    callbacks.add(camera.frameCallback);
                }
            }
        }
        for (IFrameCallback callback : callbacks) {
            callback.onFrame(ByteBuffer.wrap(frame));
        }
        return callbacks.size();
    }

    /**
     * Test hook: the cameras open now.
     */
    public static List<UVCCamera> getOpenedCameras() {
        synchronized (OPENED) {
            return new ArrayList<>(OPENED);
        }
    }

    public synchronized UsbDevice getDevice() {
        return ctrlBlock == null ? null : ctrlBlock.getDevice();
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }
}

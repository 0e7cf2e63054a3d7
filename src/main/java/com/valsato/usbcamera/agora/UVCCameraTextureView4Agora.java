/*
 * A TextureView that sizes itself to the camera's aspect ratio and gives the camera its own
 * SurfaceTexture. As an Agora IVideoSource it also copies each frame passed to onCameraFrame into
 * the engine's consumer. The engine drives the source through onInitialize, onStart, onStop and
 * onDispose. A frame is passed on only between initialize and dispose, between start and stop, and
 * while not paused. The volatile fields are written by the engine and the view and read on the
 * camera thread.
 */
package com.valsato.usbcamera.agora;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.valsato.usbcamera.widget.CameraViewInterface;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

import java.nio.ByteBuffer;

/**
 * Shows the USB camera's preview and, while a call uses it as its video source, passes the
 * camera's frames on to Agora. The view owns the texture the camera previews into.
 */
public class UVCCameraTextureView4Agora extends TextureView implements CameraViewInterface, IVideoSource {
    /**
     * -1 until a positive ratio is set; until then the view keeps its measured size.
     */
    private double aspectRatio = -1;
    private volatile IVideoFrameConsumer consumer;
    private volatile boolean started;
    private volatile boolean paused;

    public UVCCameraTextureView4Agora(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UVCCameraTextureView4Agora(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A detached SurfaceTexture is set at construction, so one exists before the view is first
        // drawn.
        setSurfaceTexture(new SurfaceTexture(false));
    }

    @Override
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio > 0 && this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio > 0 && width > 0 && height > 0) {
            // Shrinks whichever side is too long: at 1000x1000 with ratio 1.5 the width already
            // fits, so the height becomes 666.
            if (width > height * aspectRatio) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Stops passing frames to Agora.
     */
    @Override
    public void onPause() {
        paused = true;
    }

    /**
     * One camera frame (YUV420SP), from UVCCameraHandler's camera thread.
     */
    public void onCameraFrame(ByteBuffer frame, int width, int height) {
        // Read once into a local, so a concurrent onDispose cannot null it between the check and
        // the call.
        IVideoFrameConsumer frameConsumer = consumer;
        if (frameConsumer != null && started && !paused) {
            // Each frame is copied into a new array, using up the buffer's remaining bytes;
            // rotation 0 and the current time go with it.
            byte[] data = new byte[frame.remaining()];
            frame.get(data);
            frameConsumer.consumeByteArrayFrame(data, MediaIO.PixelFormat.NV21.intValue(), width, height, 0,
                    System.currentTimeMillis());
        }
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        this.consumer = consumer;
        return true;
    }

    @Override
    public boolean onStart() {
        started = true;
        return true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    @Override
    public void onDispose() {
        consumer = null;
    }
}

/*
 * Holds at most one RtcEngine. init replaces any previous engine. configureEngine, the view setup
 * methods and joinChannelMuted then act on it, and destroy ends the call. Every public method is
 * synchronized on the manager and checks engine for null, so calls made before init, after destroy
 * or after a failed create do nothing, except joinChannelMuted, which reports a failure. View work
 * runs on the main looper through runOnUiThread.
 */
package com.valsato.live.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsato.live.listener.RtcEventListener;
import com.valsato.usbcamera.agora.UVCCameraTextureView4Agora;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The Agora RTC side of a help call, for both RemoteBlindActivity and RemoteFriendActivity. Engine
 * events reach RtcEventListener under the names both activities handle them by: the join result as
 * onMuteChanged (true joined, false failed), a peer joining as onRemoteVolume, a peer hanging up as
 * onNetworkQuality, a peer dropping out as onUserOffline, a peer's first video as onVideoSize, and
 * this side leaving as onLeaveStats. Periodic quality and volume reports are never passed on, since
 * the activities end or restart the call on those names. Views are set up on the UI thread.
 */
public class AgoraManager {
    private static final String TAG = "AgoraManager";
    private static final String APP_ID = "YOUR_AGORA_APP_ID";

    private final Context context;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private RtcEngine engine;
    private RtcEventListener listener;

    public AgoraManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the engine for the next call; its events go to listener.
     */
    public synchronized void init(final RtcEventListener listener) {
        // The field only serves joinChannelMuted's failure report. The handler below captures the
        // listener parameter, so events of an older engine still reach the listener it was created
        // with.
        this.listener = listener;
        // The old engine leaves and is destroyed before the new one is created, so this manager
        // never holds two engines.
        destroy();
        try {
            engine = RtcEngine.create(context, APP_ID, new IRtcEngineEventHandler() {
                @Override
                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                    listener.onMuteChanged(true);
                }

                @Override
                public void onUserJoined(int uid, int elapsed) {
                    // No volume is known when a peer joins.
                    listener.onRemoteVolume(uid, 0);
                }

                @Override
                public void onUserOffline(int uid, int reason) {
                    // Only USER_OFFLINE_QUIT is sent as onNetworkQuality; every other reason goes
                    // to onUserOffline.
                    if (reason == Constants.USER_OFFLINE_QUIT) {
                        listener.onNetworkQuality(uid, reason);
                    } else {
                        listener.onUserOffline(uid);
                    }
                }

                @Override
                public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                    listener.onVideoSize(uid, width, height, elapsed);
                }

                @Override
                public void onLeaveChannel(RtcStats stats) {
                    listener.onLeaveStats(stats);
                }
            });
        } catch (Exception e) {
            // engine stays null here, so later calls do nothing and a join reports
            // onMuteChanged(false).
            Log.e(TAG, "RTC engine not created", e);
        }
    }

    /**
     * sendVideo: this side sends its camera (the blind side). usbCamera: the frames come from
     * setCameraFrameSource instead of the phone camera of setupLocalView.
     */
    public synchronized void configureEngine(boolean sendVideo, boolean usbCamera) {
        // Video stays enabled for receiving in every case; enableLocalVideo(false) only stops this
        // side's capture and sending.
        if (engine != null) {
            engine.enableVideo();
            engine.enableLocalVideo(sendVideo);
        }
    }

    public synchronized void setCameraFrameSource(UVCCameraTextureView4Agora cameraView) {
        if (engine != null) {
            engine.setVideoSource(cameraView);
        }
    }

    /**
     * The phone camera's preview; overlay puts it above other video views. Every caller passes a null
     * container, so the view is in no layout.
     */
    public synchronized void setupLocalView(final ViewGroup container, final boolean overlay) {
        // The engine is read under the lock and captured, so the posted work uses the engine that
        // was current when this was called.
        final RtcEngine rtc = engine;
        if (rtc == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SurfaceView view = new SurfaceView(context);
                view.setZOrderMediaOverlay(overlay);
                // uid 0 in a VideoCanvas means the local user; HIDDEN fills the view and crops
                // what overflows.
                rtc.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, 0));
            }
        });
    }

    /**
     * Shows uid's video in container, replacing what it showed.
     */
    public synchronized void setupRemoteView(final FrameLayout container, final int uid) {
        final RtcEngine rtc = engine;
        if (rtc == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SurfaceView view = new SurfaceView(context);
                // Old children go first, so the container holds a single video view when another
                // uid or a rejoining peer is shown.
                container.removeAllViews();
                container.addView(view);
                rtc.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }
        });
    }

    /**
     * Joins channel with local audio muted or not; a join that cannot start is reported as
     * onMuteChanged(false) on the UI thread, after this returns, as the engine reports its events.
     */
    public synchronized void joinChannelMuted(String channel, boolean muted) {
        if (engine != null) {
            // Mute is applied before joining, so the first audio sent already follows it.
            engine.muteLocalAudioStream(muted);
        }
        // joinChannel returns 0 when the join has started, and success arrives later as
        // onJoinChannelSuccess; uid 0 lets the engine pick this side's uid.
        if (engine == null || engine.joinChannel(null, channel, null, 0) != 0) {
            // Copied while the lock is held, so the posted failure goes to the listener of the
            // current init even if init runs again before delivery.
            final RtcEventListener failed = listener;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    failed.onMuteChanged(false);
                }
            });
        }
    }

    public synchronized void muteLocalAudio(boolean muted) {
        if (engine != null) {
            engine.muteLocalAudioStream(muted);
        }
    }

    public synchronized void torchOn() {
        if (engine != null) {
            engine.setCameraTorchOn(true);
        }
    }

    public synchronized void torchOff() {
        if (engine != null) {
            engine.setCameraTorchOn(false);
        }
    }

    /**
     * Leaves the channel and destroys the engine; safe from any thread and more than once.
     */
    public synchronized void destroy() {
        if (engine != null) {
            engine.leaveChannel();
            engine.destroy();
            // Nulling engine makes a second destroy, and every other method, a no-op until the
            // next init.
            engine = null;
        }
    }

    private void runOnUiThread(Runnable runnable) {
        // On the main thread the work runs at once, still inside the caller's lock; otherwise it
        // is posted and runs after the lock is released.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }
}

// Stand-in for Agora RTC 3.x's RtcEngine (stubs/android): an in-process channel registry. Engines in one JVM that join the same channel see each other join, leave and send first video; events arrive on the main looper after the call that caused them returns. No audio or video is carried. Each create gives its own engine (the SDK keeps one per process), so each is destroyed on its own.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {

    /**
     * The SDK's default encoder size, which the phone camera is sent at.
     */
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 360;

    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static int nextUid = 1;

    private interface Event {
        void deliver(IRtcEngineEventHandler handler);
    }

    private final Handler events;
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean videoEnabled;
    private boolean localVideoEnabled = true;
    private boolean localAudioMuted;
    private boolean torchOn;
    private VideoCanvas localCanvas;
    private IVideoSource videoSource;
    // Size of the video this engine sends in its channel; 0 until it sends.
    private int videoWidth;
    private int videoHeight;
    private boolean destroyed;

    private final IVideoFrameConsumer frameConsumer = new IVideoFrameConsumer() {
        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
            synchronized (CHANNELS) {
                if (videoSource != null) {
                    sendVideo(width, height);
                }
            }
        }
    };

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.events = new Handler(context.getMainLooper());
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.isEmpty() || handler == null) {
            throw new IllegalArgumentException("context, app id and handler are required");
        }
        return new RtcEngine(context, handler);
    }

    public int enableVideo() {
        synchronized (CHANNELS) {
            videoEnabled = true;
            sendCameraVideo();
        }
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        synchronized (CHANNELS) {
            localVideoEnabled = enabled;
            sendCameraVideo();
        }
        return 0;
    }

    /**
     * Starts the phone camera into the canvas, unless a video source is set.
     */
    public int setupLocalVideo(VideoCanvas canvas) {
        synchronized (CHANNELS) {
            localCanvas = canvas;
            sendCameraVideo();
        }
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas == null ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    /**
     * The source's frames replace the phone camera; the video is sent from its first frame.
     */
    public boolean setVideoSource(IVideoSource source) {
        synchronized (CHANNELS) {
            videoSource = source;
        }
        return source == null || (source.onInitialize(frameConsumer) && source.onStart());
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        synchronized (CHANNELS) {
            if (destroyed) {
                return -Constants.ERR_NOT_INITIALIZED;
            }
            if (channel != null) {
                return -Constants.ERR_JOIN_CHANNEL_REJECTED;
            }
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : nextUid++;
            joinedAt = SystemClock.elapsedRealtime();
            final int myUid = uid;
            post(h -> h.onJoinChannelSuccess(channelName, myUid, 0));
            for (RtcEngine peer : members) {
                final int peerUid = peer.uid;
                final int peerElapsed = peer.elapsed();
                post(h -> h.onUserJoined(peerUid, 0));
                peer.post(h -> h.onUserJoined(myUid, peerElapsed));
                if (peer.videoWidth != 0) {
                    seeFirstVideo(peer);
                }
            }
            members.add(this);
            sendCameraVideo();
        }
        return 0;
    }

    public int leaveChannel() {
        leave(Constants.USER_OFFLINE_QUIT, true);
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (CHANNELS) {
            localAudioMuted = muted;
        }
        return 0;
    }

    public int setCameraTorchOn(boolean on) {
        synchronized (CHANNELS) {
            torchOn = on;
        }
        return 0;
    }

    /**
     * Leaves the channel and stops the video source; events already queued are still delivered.
     */
    public void destroy() {
        leaveChannel();
        IVideoSource source;
        synchronized (CHANNELS) {
            destroyed = true;
            source = videoSource;
            videoSource = null;
        }
        if (source != null) {
            source.onStop();
            source.onDispose();
        }
    }

    /**
     * Test hook: the engines in a channel, in the order they joined.
     */
    public static List<RtcEngine> getChannelMembers(String channel) {
        synchronized (CHANNELS) {
            List<RtcEngine> members = CHANNELS.get(channel);
            return members == null ? new ArrayList<RtcEngine>() : new ArrayList<>(members);
        }
    }

    /**
     * Test hook: empties every channel without events.
     */
    public static void reset() {
        synchronized (CHANNELS) {
            for (List<RtcEngine> members : CHANNELS.values()) {
                for (RtcEngine engine : members) {
                    engine.channel = null;
                }
            }
            CHANNELS.clear();
        }
    }

    /**
     * Test hook: this engine loses its connection; the others in its channel see it drop out.
     */
    public void drop() {
        leave(Constants.USER_OFFLINE_DROPPED, false);
    }

    public boolean isLocalAudioMuted() {
        synchronized (CHANNELS) {
            return localAudioMuted;
        }
    }

    public boolean isTorchOn() {
        synchronized (CHANNELS) {
            return torchOn;
        }
    }

    public boolean isSendingVideo() {
        synchronized (CHANNELS) {
            return videoWidth != 0;
        }
    }

    private void leave(final int reason, boolean notifySelf) {
        synchronized (CHANNELS) {
            if (channel == null) {
                return;
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            final int myUid = uid;
            for (RtcEngine peer : members) {
                peer.post(h -> h.onUserOffline(myUid, reason));
            }
            if (notifySelf) {
                final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
                post(h -> h.onLeaveChannel(stats));
            }
            channel = null;
            videoWidth = 0;
            videoHeight = 0;
        }
    }

    private void sendCameraVideo() {
        if (localCanvas != null && videoSource == null) {
            sendVideo(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
    }

    // Called with CHANNELS held. Sends once per join: each peer sees this engine's first video.
    private void sendVideo(int width, int height) {
        if (channel == null || !videoEnabled || !localVideoEnabled || videoWidth != 0) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        for (RtcEngine peer : CHANNELS.get(channel)) {
            if (peer != this) {
                peer.seeFirstVideo(this);
            }
        }
    }

    private void seeFirstVideo(RtcEngine sender) {
        if (videoEnabled) {
            final int senderUid = sender.uid;
            final int width = sender.videoWidth;
            final int height = sender.videoHeight;
            final int elapsed = elapsed();
            post(h -> h.onFirstRemoteVideoDecoded(senderUid, width, height, elapsed));
        }
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    private void post(final Event event) {
        events.post(() -> event.deliver(handler));
    }
}

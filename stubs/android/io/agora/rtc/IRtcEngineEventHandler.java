// Stand-in for Agora RTC 3.x's IRtcEngineEventHandler (stubs/android): the engine events that the channel registry in RtcEngine delivers.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }
}

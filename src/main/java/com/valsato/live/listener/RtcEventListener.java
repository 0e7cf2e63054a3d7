/*
 * Receives RTC engine events: remote user offline or muted states, audio volumes, video sizes,
 * mute changes, Agora RtcStats on leave and during a call, and uplink and downlink network
 * quality.
 */
package com.valsato.live.listener;

import io.agora.rtc.IRtcEngineEventHandler;

public interface RtcEventListener {
    void onUserOffline(int uid);
    void onAudioState(int volume);
    void onUserMuted(int uid, boolean muted);
    void onVideoSize(int uid, int width, int height, int elapsed);
    void onRemoteVolume(int uid, int volume);
    void onMuteChanged(boolean muted);
    void onLeaveStats(IRtcEngineEventHandler.RtcStats stats);
    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);
    void onNetworkQuality(int txQuality, int rxQuality);
}

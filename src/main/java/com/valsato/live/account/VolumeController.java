/*
 * Sets, reads and steps the volume of the stream chosen at construction, through AudioManager.
 */
package com.valsato.live.account;

import android.content.Context;
import android.media.AudioManager;

/**
 * Volume of one audio stream (0 is AudioManager.STREAM_VOICE_CALL, the stream AlertPlayer uses).
 */
public class VolumeController {
    private AudioManager audioManager;
    private int stream;

    public VolumeController(Context context, int stream) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.stream = stream;
    }

    public void setVolume(int volume) {
        // Flags 0 changes the volume without showing the system volume panel; volume is an index
        // within the stream's range.
        audioManager.setStreamVolume(stream, volume, 0);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(stream);
    }

    public void volumeUp() {
        // Raises by one step of the stream's scale.
        audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, 0);
    }

    public void volumeDown() {
        audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, 0);
    }
}

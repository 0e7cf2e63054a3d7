/*
 * Plays one bundled alert sound and a fixed vibration pattern through static state, so every
 * caller shares a single MediaPlayer and Vibrator. Both are created lazily on first use, or early
 * through init, and stopAll ends both. Between plays the player is left stopped, so each playSound
 * prepares it again and starts from the beginning.
 */
package com.valsato.live.account;

import android.app.Service;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;

import com.valsato.live.R;

import org.xutils.x;

import java.io.IOException;

public class AlertPlayer {
    private static MediaPlayer player;
    private static Vibrator vibrator;
    private static Handler handler;

    public static void init() {
        initVibrator();
        initPlayer();
        handler = new Handler();
    }

    public static void initVibrator() {
        if (vibrator == null) {
            vibrator =  (Vibrator) x.app().getSystemService(Service.VIBRATOR_SERVICE);
        }
    }

    public static void vibrate(int index) {
        if (vibrator == null) {
            initVibrator();
        }
        // Durations alternate wait and vibrate in milliseconds (wait 300, buzz 500, wait 300, buzz
        // 500). The index is the repeat position: -1 plays the pattern once, and 0 loops it until
        // cancelVibrate.
        long[] pattern = {300, 500, 300, 500};
        vibrator.vibrate(pattern, index);
    }

    public static void vibrateOnce() {
        vibrate(-1);
    }

    public static void cancelVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public static void initPlayer() {
        if (player == null) {
            player = createPlayer();
        }
    }

    public static void playSound(boolean loop) {
        if (player == null) {
            initPlayer();
        }
        // A sound still ringing is stopped first, since prepare only works on an initialized or
        // stopped player.
        stopSound();
        try {
            player.prepare();
            player.start();
            player.setLooping(loop);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops only while playing. A player that the completion listener has already stopped is left
     * as it is, and playSound can prepare it in that state.
     */
    public static void stopSound() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public static void stopAll() {
        cancelVibrate();
        stopSound();
    }

    private static MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        // Uses the voice-call audio stream, so the alert's volume follows the call volume rather
        // than the media volume.
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Stops after each play so the next one can prepare and start from the beginning.
                mediaPlayer.stop();
            }
        });
        AssetFileDescriptor fileDescriptor = x.app().getResources().openRawResourceFd(R.raw.pizzicato);
        try {
            player.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(),fileDescriptor.getLength());
            fileDescriptor.close();
        } catch (IOException e) {
            // When the data source cannot be set, null is returned instead of a player with no
            // data.
            player = null;
        }
        return player;
    }

}

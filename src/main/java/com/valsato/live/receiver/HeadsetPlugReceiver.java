/*
 * Turns each headset broadcast into an AudioManager routing change. A wired plug event turns the
 * speakerphone off while a headset is in. A Bluetooth audio-state event turns SCO on and the
 * speaker off while audio is connected, and does the reverse otherwise.
 */
package com.valsato.live.receiver;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Routes audio to a wired or Bluetooth headset while one is in, and back to the speaker when it
 * is out.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // "state" is 1 when a wired headset is plugged in and 0 when it is pulled out.
            audioManager.setSpeakerphoneOn(intent.getIntExtra("state", 0) != 1);
        } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra counts as disconnected, so SCO goes off and the speaker comes back
            // on.
            boolean connected = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                    BluetoothHeadset.STATE_AUDIO_DISCONNECTED) == BluetoothHeadset.STATE_AUDIO_CONNECTED;
            audioManager.setBluetoothScoOn(connected);
            audioManager.setSpeakerphoneOn(!connected);
        }
    }
}

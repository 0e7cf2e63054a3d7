/*
 * First-use tip screen for visually impaired users. When its window gains focus, the tip text is
 * queued on the speech player from BaseActivity. While started, the screen listens for wired
 * headset plugging and Bluetooth headset audio changes. Speech stops and the receiver is removed
 * in onStop, and the pass button closes the screen.
 */
package com.valsato.live;

import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.valsato.live.receiver.HeadsetPlugReceiver;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 用于新登录前视障者第一次使用提示操作的activity
 */
@ContentView(R.layout.activity_blind_tip)
public class BlindTipActivity extends BaseActivity {

    private HeadsetPlugReceiver headsetReceiver;


    @Override
    protected void enableReceiver() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        // A new receiver is registered on each start and unregistered in onStop, keeping
        // registrations paired.
        super.onStart();

        //添加蓝牙耳机监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter
                .addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        headsetReceiver = new HeadsetPlugReceiver();
        registerReceiver(headsetReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //关闭TTS播报
        if (speechHelper != null) {
            // Stops current speech on leaving, so the tip does not keep playing over another
            // screen.
            speechHelper.stopSpeaking();
        }
        if (headsetReceiver != null)
            unregisterReceiver(headsetReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Uses speakAdd with pitch 1 and rate 1.5. This runs on every focus gain, so the tip
            // is queued again each time the window regains focus.
            speechHelper.speakAdd(getResources().getString(R.string.blind_first_in_tip), 1, 1.5f);
        }
    }

    @Event(R.id.bt_first_pass)
    private void pass(View view) {
        this.finish();
    }
}

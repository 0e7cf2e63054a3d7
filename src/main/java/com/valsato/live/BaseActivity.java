/*
 * Base for the app's screens. onCreate injects the annotated views, requests a fixed set of
 * runtime permissions, and creates a text-to-speech player on the login screen or for users stored
 * as character 1. For characters 2 and 3 it calls enableReceiver, and the receiverEnabled flag
 * that subclasses set there decides whether the notification receiver is registered in onResume
 * and removed in onStop. The speech player is shut down in onDestroy. A touch outside a focused
 * text field hides the soft keyboard.
 */
package com.valsato.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valsato.live.account.AnalyticsTracker;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.TouchUtil;
import com.valsato.live.account.TtsPlayer;
import com.valsato.live.receiver.NotificationReceiver;
import com.fastaccess.permission.base.PermissionHelper;

import java.util.Locale;

import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity implements com.fastaccess.permission.base.callback.OnPermissionCallback {

    /**
     * Called from onCreate only when the stored character is 2 or 3. Implementations opt in by
     * setting receiverEnabled, which onResume and onStop read.
     */
    protected abstract void enableReceiver();

    /**
     * Stays null unless onCreate creates it, so speak and speakWithPitchRate check it first.
     */
    protected TtsPlayer speechHelper;

    protected AnalyticsTracker analyticsTracker;

    protected NotificationReceiver notificationReceiver;

    protected IntentFilter receiverFilter;

    protected boolean receiverEnabled;

    /**
     * Read from preferences in onCreate; it decides whether enableReceiver is called.
     */
    private int userCharacter;

    private PermissionHelper permissionHelper;
    private static final String[] requiredPermissions = {
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        permissionHelper = PermissionHelper.getInstance(this);
        // The same list is requested again from onPermissionNeedExplanation. Force accepting is
        // off in both calls.
        permissionHelper.setForceAccepting(false).request(requiredPermissions);
        //初始化语音播报功能
        //如果正在登陆或者用户为视障者，初始化speechHelper
        if ("LoginActivity".equals(getLocalClassName())
                || PrefsUtil.getInt(this, "character") == 1) {
            if (speechHelper == null) {
                speechHelper = new TtsPlayer(this,Locale.CHINA);
            }
        }
        analyticsTracker = new AnalyticsTracker(this);

        //初始化广播接收器
        receiverFilter = new IntentFilter("com.valsato.live.FriendActivity.NotificationReceiver");
        // The receiver and filter are built for every screen, even when nothing is registered
        // later, so onResume can use them whenever receiverEnabled is true.
        notificationReceiver = new NotificationReceiver();

        userCharacter = PrefsUtil.getInt(this, "character");
        //角色为2或3时启用通知广播接收
        if (userCharacter == 3 || userCharacter == 2) {
            // Runs last in onCreate, after the receiver, filter and injected views exist.
            enableReceiver();
        }
    }

    protected void speak(String content) {
        if (speechHelper != null) {
            speechHelper.speak(content);
        }
    }

    /**
     * Unlike speak, this uses speakFlush with the given pitch and rate. Nothing is spoken when no
     * player was created.
     */
    protected void speakWithPitchRate(String content, float pitch, float rate) {
        if (speechHelper != null) {
            speechHelper.speakFlush(content, pitch, rate);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (receiverEnabled) {
            registerReceiver(notificationReceiver, receiverFilter);
            // The home-page tracking event is tied to the receiver being enabled, not to which
            // screen is shown.
            analyticsTracker.trackVolunteerHomePage();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverEnabled) {
            //取消广播接收器
            try {
                // Unregistering a receiver that is not currently registered throws. The exception
                // is printed and swallowed so onStop still completes.
                unregisterReceiver(notificationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        //停止TTS播报
        if (speechHelper != null) {
            // The speech engine is released before super.onDestroy runs.
            speechHelper.shutdown();
        }
        super.onDestroy();
    }

    //使用触摸事件，否则Edittext在用户点击屏幕，EditText控件外部失去焦点，软键盘并不隐藏问题
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // On each ACTION_DOWN, a touch outside the focused edit text hides the keyboard.
            // Either way the event then goes on to normal dispatch.
            if (TouchUtil.isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other actions go straight to the window. When no view consumes them, the activity's own
        // onTouchEvent decides the result.
        return onTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the request code is forwarded. The result code and data are not passed on.
        permissionHelper.onActivityForResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNoPermissionNeeded() {

    }

    @Override
    public void onPermissionNeedExplanation(final String s) {
        // Asks again for the whole list, not just the single permission named in s.
        permissionHelper.setForceAccepting(false).request(requiredPermissions);
    }

    @Override
    public void onPermissionReallyDeclined(final String s) {

    }

    @Override
    public void onPermissionGranted(final String[] strings) {

    }

    @Override
    public void onPermissionDeclined(final String[] strings) {

    }

    @Override
    public void onPermissionPreGranted(final String s) {

    }
}

package com.valsato.sdk;

import android.content.Intent;
import android.view.Display;

import com.valsato.sdk.callback.IControlCallback;
import com.valsato.sdk.tp.ITouchPadListener;

/**
 * Control surface for the glasses. The query methods return void, so their results cannot come
 * back from the call itself. Callers need another channel, such as the callbacks and listeners
 * registered below.
 */
public interface IGlassSDK {

    void connect();

    //return if devices is opend
    boolean isOpen();

    void openLowPower();

    //sync screen
    void replaceSynScreen();

    //async screen
    void replaceAsynScreen();

    void onSyncScreenResult(Intent intent);

    //query device information
    void queryVersion();
    void querySN();
    void queryLight();
    void queryTouchPadStatus();

    //control glasses
    void setTouchPadEnable(boolean enable);
    void setLCDLevel(int level);
    void setLight(boolean isOpen);
    void setAudioLevel(int level);

    //add remove control callback
    void addControlCallback(IControlCallback callback);
    void removeControlCallback(IControlCallback callback);

    //add remove touchpad listener
    void addTouchPadListener(ITouchPadListener listener);
    void removeTouchPadListener(ITouchPadListener listener);

    int getScreenType();

    int getDisplayId();

    Display getDisplay();
}

/*
 * Initialises the app's process-wide services when the application starts and sets up push
 * messaging for the current user. attachBaseContext installs MultiDex, then onCreate starts crash
 * reporting, xUtils, MobSDK, push, the Baidu map SDK and DeepVueSDK in that order. initPush reads
 * two stored preferences to choose between binding the push client to the saved phone number and a
 * plain register call. A caller can register a CallbackListener to hear whether the account
 * binding succeeded.
 */
package com.valsato.live.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.XgPushHelper;
import com.valsato.live.listener.CallbackListener;
import com.valsato.sdk.DeepVueSDK;
import com.mob.MobSDK;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.bugly.crashreport.CrashReport;

import org.xutils.x;

public class EyeApplication extends Application {
    /**
     * Replaced with a new helper on each initPush call, so earlier references go stale.
     */
    public XgPushHelper pushManager;
    /**
     * Read only inside the bind callbacks; if it is unset or changed after the result arrives,
     * that result is not delivered.
     */
    private CallbackListener listener;

    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        x.Ext.init(this);
        x.Ext.setDebug(false);

        MobSDK.init(this);

        initPush();

        SDKInitializer.initialize(getApplicationContext());

        DeepVueSDK.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Android calls this before onCreate, so secondary dex files are installed before any SDK
        // classes they hold are loaded.
        MultiDex.install(this);
    }

    public void initPush() {
        // Defaults to 1 when nothing is stored, which sends a fresh install down the register
        // branch.
        int userCharacter = PrefsUtil.getInt(this, "character", 1);
        pushManager = new XgPushHelper(this);

        String phoneNo = PrefsUtil.getString(this, "phone_no", null);
        // Binding needs both a stored character other than 1 and a saved phone number; for
        // example, character 2 with no phone still only registers.
        if (userCharacter != 1 && phoneNo != null) {
            pushManager.bindAccount(phoneNo, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object o, int i) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFail(Object o, int i, String s) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
            // The tag is set right after the bind call, without waiting for its callback.
            pushManager.setTag("volunteer");
        } else {
            pushManager.register();
        }
    }

    public void setListener(CallbackListener listener) {
        this.listener = listener;
    }
}

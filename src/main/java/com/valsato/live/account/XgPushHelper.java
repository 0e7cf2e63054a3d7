/*
 * Configures and drives push registration through the XG push library: the constructor enables the
 * extra vendor channels and sets their app ids and keys, and register, account binding and tag
 * calls then forward to XGPushManager. Every call uses the application context, and because
 * configuration runs in the constructor it is applied before any register call on the same
 * instance.
 */
package com.valsato.live.account;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class XgPushHelper {

    private Context context;

    public XgPushHelper(Context context) {
        this.context = context;

        enableOtherPush(true);
        configMiPush();
        configMzPush();
    }

    public void register() {
        XGPushManager.registerPush(context.getApplicationContext());
    }

    /**
     * The accountType argument is passed as the account itself, so unbindAccount must receive the
     * same string to remove the binding.
     */
    public void bindAccount(String accountType, XGIOperateCallback callback) {
        XGPushManager.bindAccount(context.getApplicationContext(), accountType, callback);
    }

    /**
     * account is the account passed to delAccount.
     */
    public void unbindAccount(String account, XGIOperateCallback callback) {
        XGPushManager.delAccount(context.getApplicationContext(), account, callback);
    }

    public void setTag(String tag) {
        XGPushManager.setTag(context.getApplicationContext(), tag);
    }

    public void deleteTag(String tag) {
        XGPushManager.deleteTag(context.getApplicationContext(), tag);
    }

    private void enableOtherPush(boolean enable) {
        XGPushConfig.enableOtherPush(context.getApplicationContext(), enable);
    }

    private void configMiPush() {
        XGPushConfig.setMiPushAppId(context.getApplicationContext(), "YOUR_MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(context.getApplicationContext(), "YOUR_MIPUSH_APP_KEY");
    }

    private void configMzPush() {
        XGPushConfig.setMzPushAppId(context.getApplicationContext(), "");
        XGPushConfig.setMzPushAppKey(context.getApplicationContext(), "");
    }
}

// Stand-in for the XG push SDK's XGPushManager (stubs/android): records the registration (a device token made on first registration), the bound account and the tags, and reports success to the callback; no push server is reached.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {

    private static String token;
    private static String account;
    private static final Set<String> TAGS = new LinkedHashSet<>();

    public static synchronized void registerPush(Context context) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /**
     * Registers too, as binding an account does; reports the device token.
     */
    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        String deviceToken;
        synchronized (XGPushManager.class) {
            registerPush(context);
            XGPushManager.account = account;
            deviceToken = token;
        }
        if (callback != null) {
            callback.onSuccess(deviceToken, 0);
        }
    }

    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
        String deviceToken;
        synchronized (XGPushManager.class) {
            if (account != null && account.equals(XGPushManager.account)) {
                XGPushManager.account = null;
            }
            deviceToken = token;
        }
        if (callback != null) {
            callback.onSuccess(deviceToken, 0);
        }
    }

    public static synchronized void setTag(Context context, String tag) {
        TAGS.add(tag);
    }

    public static synchronized void deleteTag(Context context, String tag) {
        TAGS.remove(tag);
    }

    /**
     * Test hook: the device token, or null while the device is not registered.
     */
    public static synchronized String getToken() {
        return token;
    }

    /**
     * Test hook: the bound account, or null.
     */
    public static synchronized String getAccount() {
        return account;
    }

    /**
     * Test hook: the tags set, in the order they were set.
     */
    public static synchronized Set<String> getTags() {
        return new LinkedHashSet<>(TAGS);
    }

    /**
     * Test hook: forgets the registration, account and tags.
     */
    public static synchronized void reset() {
        token = null;
        account = null;
        TAGS.clear();
    }
}

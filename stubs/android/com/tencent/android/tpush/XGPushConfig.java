// Stand-in for the XG push SDK's XGPushConfig (stubs/android): records each setting under its name.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class XGPushConfig {

    private static final Map<String, Object> SETTINGS = new HashMap<>();

    public static synchronized void enableOtherPush(Context context, boolean enable) {
        SETTINGS.put("enableOtherPush", enable);
    }

    public static synchronized void setMiPushAppId(Context context, String appId) {
        SETTINGS.put("miPushAppId", appId);
    }

    public static synchronized void setMiPushAppKey(Context context, String appKey) {
        SETTINGS.put("miPushAppKey", appKey);
    }

    public static synchronized void setMzPushAppId(Context context, String appId) {
        SETTINGS.put("mzPushAppId", appId);
    }

    public static synchronized void setMzPushAppKey(Context context, String appKey) {
        SETTINGS.put("mzPushAppKey", appKey);
    }

    /**
     * Test hook: the settings made: enableOtherPush, miPushAppId, miPushAppKey, mzPushAppId, mzPushAppKey.
     */
    public static synchronized Map<String, Object> getSettings() {
        return new HashMap<>(SETTINGS);
    }
}

// Stand-in for the Baidu panorama SDK's BMapManager (stubs/android): the key check looks for the
// com.baidu.lbsapi.API_KEY meta-data in the app's manifest and reports 0 when it is there, else
// PERMISSION_KEY_MISSING; there is no Baidu server to ask.
package com.baidu.lbsapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class BMapManager {
    /** Stand-in only: the state reported when the manifest holds no API key. */
    public static final int PERMISSION_KEY_MISSING = -1;

    private final Context context;

    public BMapManager(Context context) {
        this.context = context;
    }

    public boolean init(MKGeneralListener listener) {
        String key = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                key = info.metaData.getString("com.baidu.lbsapi.API_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no such package: no key
        }
        int state = TextUtils.isEmpty(key) ? PERMISSION_KEY_MISSING : 0;
        listener.onGetPermissionState(state);
        return state == 0;
    }
}

// Stand-in for the Baidu Map SDK's SDKInitializer (stubs/android): records that the app set the SDK up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context applicationContext) {
        context = applicationContext;
    }
}

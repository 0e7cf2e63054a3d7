// Stand-in for Mob's MobSDK (stubs/android): keeps the application context it was initialised with; nothing reaches Mob's servers.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static synchronized void init(Context context) {
        MobSDK.context = context;
    }

    public static synchronized Context getContext() {
        return context;
    }
}

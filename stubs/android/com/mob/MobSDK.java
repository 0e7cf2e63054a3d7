// Stand-in for Mob's MobSDK (stubs/android): initialisation takes the application context and keeps nothing; nothing reaches Mob's servers.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}

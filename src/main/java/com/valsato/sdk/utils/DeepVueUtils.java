/*
 * Asks PackageManager for the application info: a NameNotFoundException means not installed, and
 * any other outcome means installed.
 */
package com.valsato.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeepVueUtils {

    /**
     * Whether an app with this package name is installed.
     */
    public static boolean checkApkExist(Context context, String pkg) {
        try {
            context.getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

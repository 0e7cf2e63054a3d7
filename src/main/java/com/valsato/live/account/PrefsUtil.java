/*
 * Stores simple values in one private SharedPreferences file, which is cached in a static field
 * after the first lookup. Later calls reuse that cached file whatever Context they pass. put picks
 * a typed setter from the value's runtime class and writes with apply, which is asynchronous.
 */
package com.valsato.live.account;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("local_data", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A null value or any type other than String, Integer, Boolean or Long matches no branch,
        // so nothing is written, although apply still runs.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    public static String getString(Context context, String key) {
        // A missing key returns an empty string rather than null.
        return getPreferences(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    // Clears all stored data but keeps the user agreement flag
    public static void clearKeepingAgreement(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The flag is read before clearing, because clear would erase it.
        boolean agreed = getBoolean(context, "user_agreement_agreed", false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        // put opens its own editor after the clear, so the flag is written back. For example, a
        // true flag leaves user_agreement_agreed as the only stored entry, still true.
        put(context, "user_agreement_agreed", agreed);
        editor.apply();
    }
}

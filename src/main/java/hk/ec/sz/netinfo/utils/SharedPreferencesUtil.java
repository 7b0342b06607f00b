/*
 * Each call opens the named preferences file in private mode; each setter writes one key and
 * applies it at once, so several values are not grouped into one edit.
 */
package hk.ec.sz.netinfo.utils;

import android.content.Context;

/**
 * Reads and writes values in named SharedPreferences files. A missing string is "", never null,
 * a missing int is 0 and a missing boolean is false.
 */
public class SharedPreferencesUtil {

    public static String getStringSharedPreferences(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setStringSharedPreferences(Context context, String file, String key, String value) {
        // apply updates memory at once and disk in the background, so a get right after sees the
        // value, but no success flag comes back.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean getBooleanSharedPreferences(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setBooleanSharedPreferences(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException; for example,
     * getIntSharedPreferences on a key written by setStringSharedPreferences.
     */
    public static int getIntSharedPreferences(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setIntSharedPreferences(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}

/*
 * Wraps two private SharedPreferences files: "userprefrence", opened through the global
 * Qapp.application, holds string and boolean settings by key, while "FirstRun", opened through the
 * caller's context, holds the first-start, protocol and version flags. Every write uses commit,
 * which stores synchronously and blocks the calling thread.
 */
package hk.ec.sz.netinfo.help;

import android.content.Context;
import android.content.SharedPreferences;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.utils.TextUtils;

public class UtilsSharePrefenrce {

    private static final String userprefrence = "userprefrence";

    public static void writeString(String name, String namevalue) {
        // The boolean returned by commit is ignored, so a failed write goes unreported.
        Qapp.application.getSharedPreferences(userprefrence, Context.MODE_PRIVATE).edit().putString(name, namevalue).commit();
    }

    public static String readString(String name) {
        SharedPreferences sharedPreferences = Qapp.application.getSharedPreferences(userprefrence, Context.MODE_PRIVATE);
        // A missing key yields the empty string rather than null; the two-argument overload takes
        // another default.
        return sharedPreferences.getString(name, "");
    }

    public static String readString(String name, String defValue) {
        SharedPreferences sharedPreferences = Qapp.application.getSharedPreferences(userprefrence, Context.MODE_PRIVATE);
        return sharedPreferences.getString(name, defValue);
    }

    public static boolean readBoolean(String name) {
        SharedPreferences sharedPreferences = Qapp.application.getSharedPreferences(userprefrence, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(name, false);
    }

    public static void writeBoolean(String name, boolean namevalue) {
        Qapp.application.getSharedPreferences(userprefrence, Context.MODE_PRIVATE).edit().putBoolean(name, namevalue).commit();
    }

    public static boolean isFirstStart(Context context) {
        // With no stored user name this reports false whatever "First" holds; otherwise an unset
        // flag defaults to true, so a logged-in user counts as first start until
        // writeFirstStart(context, false) runs.
        if(TextUtils.isEmpty(USerUtils.getUserName())){
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        return preferences.getBoolean("First", true);
    }

    public static boolean isProtocal(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        // Defaults to true until wirteIsProtocal stores a value.
        return preferences.getBoolean("FirstProtocal", true);
    }

    public static void wirteIsProtocal(Context context, boolean isFirst) {
        SharedPreferences preferences = context.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("FirstProtocal", isFirst).commit();
    }

    public static void wirteVersion(Context context, boolean is) {
        SharedPreferences preferences = context.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("version", is).commit();
    }

    public static boolean getVersion(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        // Unlike the other FirstRun flags, "version" defaults to false.
        return preferences.getBoolean("version", false);
    }

    public static void writeFirstStart(Context context, boolean isFirst) {
        SharedPreferences preferences = context.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("First", isFirst).commit();
    }
}

/*
 * Logs objects at error level under a tag built from a class or object name, returning early on a
 * null payload.
 */
package hk.ec.sz.netinfo.help;

import android.util.Log;

import hk.ec.sz.netinfo.BuildConfig;

public class Nlog {
    public static void show(Object object) {
        if (object == null) return;
        // Only this overload is gated on BuildConfig.DEBUG; the tagged overloads log in every
        // build.
        if (BuildConfig.DEBUG) {
            Log.e(Nlog.class.getName() + ":", object.toString());
        }

    }

    public static void show(Class cls, Object object) {
        if (object == null) return;
        Log.e(cls.getName() + ":", object.toString());

    }

    public static void show(Object cls, Object object) {
        if (object == null) return;
        Log.e(cls.toString() + ":", object.toString());

    }

    public static void show2(Object object) {
        // Writes to standard output rather than logcat, in every build.
        System.out.println(object.toString());
    }

    public static void nshow(int type, Object object) {
        if (object == null) return;
        Log.e(Nlog.getTypeString(type) + Nlog.class.getSimpleName() + ":", object.toString());

    }

    public static String getTypeString(int type) {
        // Codes 0, 4 and 5 share the group-chat label and any unlisted code gets the unknown
        // label; nshow(3, "x") logs under the network label followed by "Nlog:".
        switch (type) {
            case 0:
                return "群聊---";
            case 1:
                return "私聊---";
            case 2:
                return "數據庫---";
            case 3:
                return "網絡---";
            case 4:
                return "群聊---";
            case 5:
                return "群聊---";
        }
        return "未知------";
    }
}

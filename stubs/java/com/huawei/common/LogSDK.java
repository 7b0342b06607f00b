// Stand-in for the TUP video-conference SDK's logger (com.huawei.common; not served by any
// registry): only the members this app calls.
package com.huawei.common;

import android.util.Log;

public class LogSDK {
    private static final String TAG = "TUP";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

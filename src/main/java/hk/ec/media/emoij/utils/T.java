package hk.ec.media.emoij.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import hk.ec.sz.netinfo.Qapp;

/**
 * Toasts that may be called from any thread: each one is posted to the main looper.
 */
public class T {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        show(Qapp.application, msg, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final String msg, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, duration).show();
            }
        });
    }
}

/*
 * Records uncaught exceptions: getInstance hands out one shared handler, and init must run first
 * so that context is set and the earlier default handler is captured. init only stores these two
 * values.
 */
package hk.ec.sz.netinfo.exception;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends each uncaught exception to crash.log in the app's files directory, then hands it to the
 * handler that was in place before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler crashHandler = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return crashHandler;
    }

    public void init(Context context) {
        this.context = context;
        // Whatever is the default at this moment is captured, so init must run before this object
        // becomes the default, or the handler would forward to itself without end.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "uncaught in " + thread.getName(), throwable);
        // The true flag opens crash.log for appending, so each crash adds to earlier entries. If
        // init was never called, context is null and this line throws.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            writer.println(new Date() + " " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no earlier handler captured, the crash is only logged and written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}

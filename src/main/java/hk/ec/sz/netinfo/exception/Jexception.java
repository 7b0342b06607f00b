/*
 * Handles uncaught exceptions by logging the exception class name and full stack trace through
 * Nlog. It then passes the exception on to whichever default handler was present when this
 * instance was created.
 */
package hk.ec.sz.netinfo.exception;

import hk.ec.sz.netinfo.help.Nlog;

public class Jexception implements Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, so create this handler before installing it, or the earlier
     * default is lost.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String name = ex.getClass().getName();
        java.io.StringWriter sw = new java.io.StringWriter();
        ex.printStackTrace(new java.io.PrintWriter(sw));
        Nlog.show("---Jexception----------"+name+"\n"+sw);
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        }


    }
}

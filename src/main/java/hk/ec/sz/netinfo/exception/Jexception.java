package hk.ec.sz.netinfo.exception;

import hk.ec.sz.netinfo.help.Nlog;

public class Jexception implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String name = ex.getClass().getName();
        Nlog.show("---Jexception----------"+name);


    }
}

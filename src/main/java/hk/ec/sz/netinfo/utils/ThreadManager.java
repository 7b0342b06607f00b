package hk.ec.sz.netinfo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two shared pools: the long pool starts threads as needed for slow or blocking work, and the
 * single pool runs its tasks one after another on one thread.
 */
public class ThreadManager {
    private static final ThreadManager threadManager = new ThreadManager();
    private ExecutorService longPool;
    private ExecutorService singlePool;

    public static ThreadManager getInstance() {
        return threadManager;
    }

    public synchronized ExecutorService createLongPool() {
        if (longPool == null) {
            longPool = Executors.newCachedThreadPool();
        }
        return longPool;
    }

    public synchronized ExecutorService createSinglePool() {
        if (singlePool == null) {
            singlePool = Executors.newSingleThreadExecutor();
        }
        return singlePool;
    }
}

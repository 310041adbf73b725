package com.vivo.mobilead.util.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The ad SDK's worker threads.
 */
public final class ThreadUtils {
    /**
     * At most two threads. The unbounded queue makes extra tasks wait instead of being rejected.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "vivo-ad-worker");
                // Daemon threads, so pending work never keeps the process alive.
                thread.setDaemon(true);
                return thread;
            });

    static {
        // Idle threads end after 30 seconds, including the core ones.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private ThreadUtils() {
    }

    public static void execute(SafeRunnable task) {
        if (task != null) {
            EXECUTOR.execute(task);
        }
    }
}

package com.ap.android.trunk.sdk.core.utils.pool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the pool's threads: numbered, background priority, not keeping the process alive.
 */
final class APThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        // Numbers start at 1 and run across all threads of this factory: ap_pool_1, ap_pool_2, and
        // so on.
        Thread thread = new Thread(runnable, "ap_pool_" + count.getAndIncrement());
        // Daemon threads do not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}

package com.dorvadex.ddRead.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the named thread pools of the app.
 */
public final class ThreadPoolHelper {

    private ThreadPoolHelper() {
    }

    /**
     * A pool of one thread whose threads are named after the pool; an idle thread ends after 30
     * seconds and a new one starts with the next task.
     */
    public static ExecutorService createExecutor(final String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}

/*
 * Supplies a process-wide executor that runs submitted Runnables one at a time, in submission
 * order, on a low-priority thread named FIFO Thread. getExecutor creates the pool lazily and
 * creates it again whenever the current one is shut down. execute2 submits through getExecutor
 * while holding the class lock.
 */
package com.dorvadex.ddRead.i11Iii1I;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Task execution
 * Using serial way to execute the job
 */

public class TaskExecutor {

    private static final int THREAD_PRIORITY = 4;
    private static Executor executor;

    private static Executor createExecutor() {
        // With a core size of 0 and an unbounded queue, every task is queued and the pool keeps at
        // most one worker, so the Integer.MAX_VALUE maximum is never reached. A keep-alive of 0
        // lets that worker exit once the queue is empty.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r);
                        // Priority 4 is one step below Thread.NORM_PRIORITY, which is 5.
                        t.setPriority(THREAD_PRIORITY);
                        t.setName("FIFO Thread");
                        return t;
                    }
                });
        return executor;
    }

    public static Executor getExecutor() {
        // The cast holds because createExecutor always assigns a ThreadPoolExecutor.
        if (executor != null && !((ExecutorService) executor).isShutdown()) {
            return executor;
        }
        synchronized (TaskExecutor.class) {
            executor = createExecutor();
            return executor;
        }
    }

    public static void execute2(Runnable runnable) {
        synchronized (TaskExecutor.class) {
            getExecutor().execute(runnable);
        }
    }
}

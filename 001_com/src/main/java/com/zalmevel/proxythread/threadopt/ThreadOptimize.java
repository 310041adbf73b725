package com.zalmevel.proxythread.threadopt;

import com.zalmevel.proxythread.PThreadPoolExecutor;
import com.zalmevel.proxythread.ProxyScheduledThreadPoolExecutor;
import com.zalmevel.proxythread.ThreadFactoryProxyThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pools of java.util.concurrent.Executors, built on ProxyThreads. Idle threads of the fixed
 * pools time out, so an unused pool holds no threads.
 */
public class ThreadOptimize {

    private static final long KEEP_ALIVE_SECONDS = 60;

    /** A factory of ProxyThreads named [prefix]-[n]. */
    public static ThreadFactory proxyFactory(final String prefix) {
        // One counter per factory, so each pool numbers from 1. It is atomic because threads may
        // be created from several callers at once.
        final AtomicInteger count = new AtomicInteger(1);
        // Stack size 0 leaves the choice of the small stack to ProxyThread.
        return r -> new ThreadFactoryProxyThread(null, r, prefix + "-" + count.getAndIncrement(), 0);
    }

    public static ExecutorService replaceNewFixedThreadPool(int threads) {
        return newFixedThreadPool(threads, proxyFactory("fixed"));
    }

    public static ExecutorService newFixedThreadPool(int threads, ThreadFactory factory) {
        // The queue is unbounded, so the pool never grows past threads and AbortPolicy only
        // rejects after shutdown. threads must be at least 1.
        PThreadPoolExecutor pool = new PThreadPoolExecutor(threads, threads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory == null ? proxyFactory("fixed") : factory,
                new java.util.concurrent.ThreadPoolExecutor.AbortPolicy());
        // Lets even core threads end after 60 s idle. This needs a keep-alive above zero, which
        // KEEP_ALIVE_SECONDS gives.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static ExecutorService replaceNewCachedThreadPool() {
        // As in Executors.newCachedThreadPool: no task waits in a queue, a new thread starts
        // whenever none is idle, and idle threads end after 60 s.
        return new PThreadPoolExecutor(0, Integer.MAX_VALUE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), proxyFactory("cached"),
                new java.util.concurrent.ThreadPoolExecutor.AbortPolicy());
    }

    public static ScheduledExecutorService newScheduledThreadPool(int threads) {
        // Like Executors.newScheduledThreadPool, but its threads are proxy threads named
        // scheduled-n.
        return new ProxyScheduledThreadPoolExecutor(threads);
    }
}

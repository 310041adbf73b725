package com.zalmevel.proxythread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool whose threads, when the factory gives plain threads, are ProxyThreads.
 */
public class PThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * A null factory is replaced by proxy threads named pool-n. Any other factory is used as
     * given, whatever threads it makes.
     */
    public PThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                               BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                               RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                threadFactory == null ? com.zalmevel.proxythread.threadopt.ThreadOptimize.proxyFactory("pool") : threadFactory, handler);
    }

    /**
     * No handler is given, so the executor's default AbortPolicy applies.
     */
    public PThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                               BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, com.zalmevel.proxythread.threadopt.ThreadOptimize.proxyFactory("pool"));
    }
}

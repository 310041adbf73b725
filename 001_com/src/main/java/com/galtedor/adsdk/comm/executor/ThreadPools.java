/*
 * Creates fixed-size executors with readable thread names by passing a NamedThreadFactory to
 * ThreadOptimize.newFixedThreadPool. Each factory joins its prefix with a pool counter shared by
 * the whole process, and each thread adds its own counter, so threads from pools that share a tag
 * still get distinct names.
 */
package com.galtedor.adsdk.comm.executor;

import com.zalmevel.proxythread.ThreadFactoryProxyThread;
import com.zalmevel.proxythread.threadopt.ThreadOptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    /**
     * Same as newFixedPool but adds the "galtedor_" prefix to the thread names.
     */
    public static ExecutorService newGaltedorPool(String tag, int threadSize) {
        return ThreadOptimize.newFixedThreadPool(threadSize, createThreadFactory("galtedor_" + tag));
    }

    public static ThreadFactory createThreadFactory(String tag) {
        return new NamedThreadFactory(tag);
    }

    public static ExecutorService newFixedPool(String tag, int threadSize) {
        return ThreadOptimize.newFixedThreadPool(threadSize, createThreadFactory(tag));
    }

    private static class NamedThreadFactory implements ThreadFactory {

        /**
         * Static, so every factory draws from one counter: two pools built with tag "imgload" get
         * numbers such as 1 and 2.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        NamedThreadFactory(String prefix) {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, and otherwise the
            // group of the thread that builds the factory.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // Example: prefix "galtedor_imgload" on the first factory built gives threads
            // "galtedor_imgload1-thread-1", "...-thread-2", and so on.
            namePrefix = prefix + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new ThreadFactoryProxyThread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // A new thread takes its daemon status and priority from the thread that creates it,
            // so these resets keep pool threads non-daemon at normal priority, whichever thread
            // first fills the pool.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }

            return t;
        }
    }
}

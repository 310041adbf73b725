/*
 * Creates the SDK's two shared executors once, at class load. A general worker pool gets threads
 * from a counting factory at priority 7. A single-thread scheduled executor gets its thread at the
 * minimum priority. Both factories first ask the patch proxy and return its Thread when it reports
 * the call supported. Callers submit straight to the public static fields, and the private
 * constructor stops anyone creating instances.
 */
package com.miui.zeus.mimo.sdk;

import com.zalmevel.proxythread.PThreadPoolExecutor;
import com.zalmevel.proxythread.ThreadFactoryProxyThread;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import mimo_1011.strings.codec.StringDecoder;

/**
 * Thread pools of the SDK.
 * Provide two kinds of thread pools:
 * 1. Default work thread pool, sized from the CPU core count (at least 4).
 * 2. One single-thread pool only for scheduler tasks.
 */
public class ThreadPools {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 2 CPUs give 4 and 8 CPUs give 8.
     */
    private static final int corePoolSize = cpuCount < 4 ? 4 : cpuCount;
    private static final int maximumPoolSize = corePoolSize + 1;
    /**
     * Twice the core size plus one, so 4 gives 9 and 8 gives 17.
     */
    private static final int poolSizeLimit = (corePoolSize << 1) + 1;
    private static final int PRIORITY_HIGH = 7;
    private static final int PRIORITY_LOW = Thread.MIN_PRIORITY;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        public static ChangeQuickRedirect changeQuickRedirect;

        // Starts at 1 and is shared by every thread this factory makes, so successive worker
        // threads get the suffixes 1, 2, 3 and so on after the name prefix.
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{runnable}, this, changeQuickRedirect,
                    false, 2598, new Class[]{Runnable.class},
                    Thread.class);
            if (result.isSupported) {
                return (Thread) result.result;
            }

            Thread thread = new ThreadFactoryProxyThread(runnable, StringDecoder
                    .decode(new byte[]{}, "") + counter.getAndIncrement());
            thread.setPriority(PRIORITY_HIGH);

            return thread;
        }
    };

    /**
     * Takes maximumPoolSize and poolSizeLimit as its first two sizes, which are 5 and 9 on a
     * 4-core device, plus a one-second keep-alive and a queue capped at 256 tasks. DiscardPolicy
     * means any task the executor rejects is dropped with no exception to the submitter.
     */
    public static final ExecutorService executor = new PThreadPoolExecutor(maximumPoolSize, poolSizeLimit, 1L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(256), threadFactory,
            new ThreadPoolExecutor.DiscardPolicy());

    private static final ThreadFactory scheduledThreadFactory = new ThreadFactory() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Thread newThread(Runnable runnable) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{runnable}, this, changeQuickRedirect, false,
                    2599, new Class[]{Runnable.class}, Thread.class);
            if (result.isSupported) {
                return (Thread) result.result;
            }
            Thread thread = new ThreadFactoryProxyThread(runnable, StringDecoder
                    .decode(new byte[]{}, ""));
            thread.setPriority(PRIORITY_LOW);
            return thread;
        }
    };

    /**
     * With a single thread, submitted tasks run one at a time and never overlap; VideoLibManager
     * queues its library preparation here.
     */
    public static final ScheduledExecutorService scheduledExecutor = Executors
            .newSingleThreadScheduledExecutor(scheduledThreadFactory);

    private ThreadPools() {
    }
}

package com.torbedor.iReader.threadpool;

import com.torbedor.iReader.tools.LOG;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's pool for short background work. Tasks that are still waiting can be cancelled one by
 * one or all at once.
 */
public class TaskExecutor {

    /**
     * Between 2 and 4 threads: 1 core gives 2, 8 cores give 4.
     */
    private static final int THREADS = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static final ThreadPoolExecutor POOL;

    static {
        final AtomicInteger count = new AtomicInteger(1);
        // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in the
        // queue instead of adding threads or being rejected.
        POOL = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                r -> {
                    Thread t = new Thread(r, "TaskExecutor-" + count.getAndIncrement());
                    // One step below normal priority so that this work yields to the UI thread.
                    t.setPriority(Thread.NORM_PRIORITY - 1);
                    return t;
                });
        // Idle threads end after 30 s, so an idle app holds no pool threads.
        POOL.allowCoreThreadTimeOut(true);
    }

    private static final Set<Future<?>> PENDING = ConcurrentHashMap.newKeySet();
    private static final ConcurrentHashMap<Runnable, Future<?>> BY_TASK = new ConcurrentHashMap<>();

    public static ExecutorService getInstance() {
        return POOL;
    }

    public static void execute(final Runnable task) {
        if (task == null) {
            return;
        }
        // The wrapper needs its own Future to remove it when done, but that Future only exists
        // after submit returns.
        final Future<?>[] holder = new Future<?>[1];
        Runnable wrapped = () -> {
            try {
                task.run();
            } catch (Throwable e) {
                // Without this, submit would keep the error inside the Future, unseen unless the
                // Future is queried.
                LOG.e(e);
            } finally {
                BY_TASK.remove(task);
                // holder is still null if the task ends before submit returns. The isDone check
                // below covers that case.
                if (holder[0] != null) {
                    PENDING.remove(holder[0]);
                }
            }
        };
        Future<?> f = POOL.submit(wrapped);
        holder[0] = f;
        PENDING.add(f);
        // One entry per Runnable. Executing the same Runnable twice keeps only the later Future,
        // so cancel reaches only that one.
        BY_TASK.put(task, f);
        // Covers a task that finished before it was recorded.
        if (f.isDone()) {
            PENDING.remove(f);
            BY_TASK.remove(task);
        }
    }

    public static void post(Runnable task) {
        execute(task);
    }

    /** Runs the task after the delay, off the main thread. */
    public static void schedule(final Runnable task, long delayMillis) {
        if (task == null) {
            return;
        }
        // The single timer thread only waits out the delay and then hands the task to the pool, so
        // a long task does not hold up other timers. A negative delay runs at once.
        ScheduledHolder.SCHEDULER.schedule(() -> execute(task), Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }

    /** Runs the AsyncTask with the parameters on this pool. */
    @SafeVarargs
    public static <P> void execute(android.os.AsyncTask<P, ?, ?> task, P... params) {
        if (task != null) {
            // These tasks are not tracked, so cancel and cancelAll do not reach them.
            task.executeOnExecutor(POOL, params);
        }
    }

    /** Cancels the task if it has not run yet. */
    public static void cancel(Runnable task) {
        if (task == null) {
            return;
        }
        Future<?> f = BY_TASK.remove(task);
        if (f != null) {
            // false: a task that is already running is not interrupted.
            f.cancel(false);
            PENDING.remove(f);
        }
    }

    /** Cancels every task that has not run yet. */
    public static void cancelAll() {
        for (Future<?> f : PENDING) {
            f.cancel(false);
        }
        PENDING.clear();
        BY_TASK.clear();
    }

    private static class ScheduledHolder {
        static final java.util.concurrent.ScheduledExecutorService SCHEDULER =
                java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "TaskExecutor-timer");
                    // Daemon, so a pending timer does not keep the JVM alive.
                    t.setDaemon(true);
                    return t;
                });
    }
}

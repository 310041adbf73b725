package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The pool of the simple HTTP requests (app.http): a few background threads. */
public final class ThreadPool {

    private static final ExecutorService sPool;

    static {
        final AtomicInteger count = new AtomicInteger();
        // Four threads at most. The unbounded queue makes extra tasks wait rather than be
        // rejected.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads are named http-task-1, http-task-2 and so on. The count keeps rising as
                // timed-out threads are replaced.
                Thread t = new Thread(r, "http-task-" + count.incrementAndGet());
                // Daemon threads do not keep the process's JVM alive.
                t.setDaemon(true);
                return t;
            }
        });
        // Core threads also end after 30 s idle, so an unused pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        sPool = pool;
    }

    private ThreadPool() {
    }

    public static ExecutorService get() {
        return sPool;
    }
}

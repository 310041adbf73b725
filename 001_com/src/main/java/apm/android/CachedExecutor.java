/*
 * Supplies one shared executor, created when the class loads by the thread-pool helper, either as
 * an Executor or by running tasks directly on it.
 */
package apm.android;

import com.zalmevel.proxythread.threadopt.ThreadOptimize;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class CachedExecutor {
    private CachedExecutor() {
    }

    private static final ExecutorService executor = ThreadOptimize.replaceNewCachedThreadPool();

    public static Executor getExecutor() {
        return executor;
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

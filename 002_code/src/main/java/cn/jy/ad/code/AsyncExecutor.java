package cn.jy.ad.code;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's one background thread for requests and cache writes. */
public final class AsyncExecutor {
    /**
     * One thread for the whole process: tasks run in submission order, never in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private AsyncExecutor() {
    }

    public static ExecutorService get() {
        return EXECUTOR;
    }
}

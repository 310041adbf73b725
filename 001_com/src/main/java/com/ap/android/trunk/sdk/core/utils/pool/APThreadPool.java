/*
 * Runs background work on one shared fixed pool of four threads, built with APThreadFactory when
 * the singleton is first created. exec and submit pass plain runnables straight to the pool. The
 * generic exec runs a BackgroundTask on a pool thread and hands its result to
 * ThreadChecker.runOnMainThread for the ResultCallback.
 */
package com.ap.android.trunk.sdk.core.utils.pool;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ap.android.trunk.sdk.core.utils.ThreadChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Keep
public class APThreadPool {
    private final static int DEFAULT_POOL_SIZE = 4;

    private static APThreadPool sInstance;

    private static ExecutorService executorService;

    /**
     * The executor is static, so this null check stops a second construction from replacing a pool
     * that already exists.
     */
    private APThreadPool() {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(DEFAULT_POOL_SIZE, new APThreadFactory());
        }
    }

    /**
     * The outer test skips the lock once the instance exists. The inner test stops two threads
     * that both saw null from building two instances.
     */
    public static APThreadPool getInstance() {
        if (sInstance == null) {
            synchronized (APThreadPool.class) {
                if (sInstance == null) {
                    sInstance = new APThreadPool();
                }
            }
        }
        return sInstance;
    }

    public void exec(Runnable runnable) {
        if (executorService != null) {
            executorService.execute(runnable);
        }
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * submit wraps the runnable in a Future that is dropped here, so an exception it throws is
     * held in that Future and not raised on the pool thread.
     */
    public void submit(Runnable runnable) {
        if (executorService != null) {
            executorService.submit(runnable);
        }
    }

    public interface ResultCallback<T> {
        void onResult(@Nullable T t);
    }

    public interface BackgroundTask<T> {
        @Nullable
        T compute();
    }

    /**
     * A null task is ignored. A Throwable from compute is printed and the callback still receives
     * null, and with a null callback the result is discarded.
     */
    public <T> void exec(final BackgroundTask<T> task, final ResultCallback<T> callback) {
        if (executorService == null || task == null) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = task.compute();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (callback == null) {
                    return;
                }
                final T finalResult = result;
                // 回调交给主线程执行
                ThreadChecker.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onResult(finalResult);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}

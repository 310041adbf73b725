package com.ap.android.trunk.sdk.core.utils;

import android.os.AsyncTask;

/**
 * Runs the SDK's background tasks on the shared thread pool, not one after another.
 */
public final class TaskExecutor {
    private TaskExecutor() {
    }

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // Tasks run side by side; the plain execute would queue them on one serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

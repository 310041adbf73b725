package com.torbedor.iReader.networkDiagnose.task;

import android.os.SystemClock;

import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

/**
 * One step of the network diagnose. {@link #run()} does the work on the calling (background)
 * thread and reports to the callback on that same thread; a cancelled task reports nothing.
 */
public abstract class DiagnoseTask<T> {

    public interface DiagnoseCallback<T> {
        void onSuccess(T result);

        void onFail(DiagnoseException e);
    }

    protected final DiagnoseCallback<T> callback;
    /**
     * Volatile because cancel is called from other threads while run works on the chain thread.
     */
    private volatile boolean cancelled;

    protected DiagnoseTask(DiagnoseCallback<T> callback) {
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Does the check; throws to report a failure. */
    protected abstract T execute() throws Exception;

    public final void run() {
        // Cancelled before start: execute never runs and no callback is made.
        if (cancelled) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        T result;
        try {
            result = execute();
        } catch (Throwable e) {
            // A cancel during execute suppresses the report; a DiagnoseException keeps its own
            // time, and others get the time measured here.
            if (!cancelled && callback != null) {
                callback.onFail(e instanceof DiagnoseException ? (DiagnoseException) e
                        : new DiagnoseException(e, SystemClock.elapsedRealtime() - start));
            }
            return;
        }
        if (!cancelled && callback != null) {
            callback.onSuccess(result);
        }
    }
}

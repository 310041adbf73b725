package com.torbedor.iReader.networkDiagnose.task;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.tools.LOG;

/**
 * A small background job: {@link #onPrepare()} on the calling thread, {@link #doInBackground()}
 * on a worker thread, then {@link #onFinish(Object, Exception)} on the main thread with the
 * result or the exception that stopped it.
 */
public abstract class AsyncJob<T> {

    /**
     * Bound to the main looper, so onFinish from the worker runs there whatever thread called
     * execute.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPrepare() throws Exception {
    }

    protected abstract T doInBackground() throws Exception;

    protected void onFinish(T result, Exception e) throws Exception {
    }

    public void execute() {
        try {
            onPrepare();
        } catch (Exception e) {
            // A failing onPrepare skips the worker, and onFinish gets the exception on the calling
            // thread, not the main thread.
            finish(null, e);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    error = e;
                }
                final T r = result;
                final Exception err = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(r, err);
                    }
                });
            }
        }, "async-job").start();
    }

    private void finish(T result, Exception e) {
        try {
            onFinish(result, e);
        } catch (Exception ex) {
            // An exception from onFinish is only logged, so it never reaches the main looper.
            LOG.e(ex);
        }
    }
}

package com.torbedor.iReader.app;

import android.os.Process;

import com.torbedor.iReader.tools.LOG;

/** Runs one piece of work on its own background-priority thread. */
public class BackgroundTask {

    private static final String TAG = "BackgroundTask";

    private final Runnable task;

    public BackgroundTask(Runnable task) {
        this.task = task;
    }

    public void start() {
        // A null task starts no thread.
        if (task == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set inside the new thread, so only this thread gets the background priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    task.run();
                } catch (Throwable e) {
                    LOG.E(TAG, "task failed", e);
                }
            }
        }, TAG);
        thread.start();
    }
}

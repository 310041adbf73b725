package com.torbedor.monitor;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the monitor queue thread; it knows while a log upload is running so queued
 * monitor work can wait for it.
 */
public class MonitorQueueHandler extends Handler {

    /**
     * volatile, so a change made on one thread is seen on the others.
     */
    private volatile boolean uploading;

    public MonitorQueueHandler(Looper looper) {
        super(looper);
    }

    public void onUploadStarted() {
        uploading = true;
    }

    public void onUploadFinished() {
        uploading = false;
    }

    public boolean isUploading() {
        return uploading;
    }
}

package com.torbedor.iReader.core.download.logic;

/**
 * Listener for task lifecycle events. The meaning of the error int parameters is defined by the
 * caller.
 */
public interface DownloadCallback {
    void onTaskAdded(DownloadTask task);

    void onTaskRemoved(DownloadTask task);

    void onTaskError(int i, int i2, int i3, Exception exception);

    void onTaskFinished(DownloadTask task);
}

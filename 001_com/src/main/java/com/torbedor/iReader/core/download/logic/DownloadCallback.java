/*
 * Receives download task lifecycle events: a task added, removed or finished, and errors
 * identified by book, chapter and type ids.
 */
package com.torbedor.iReader.core.download.logic;

public interface DownloadCallback {
    void onTaskAdded(DownloadTask task);

    void onTaskRemoved(DownloadTask task);

    void onTaskError(int bookId, int chapterId, int type, Exception exception);

    void onTaskFinished(DownloadTask task);
}

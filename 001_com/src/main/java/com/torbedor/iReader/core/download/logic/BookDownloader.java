package com.torbedor.iReader.core.download.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The batch downloads of one book type (26 audio book, 27 album, 28 comic), as
 * VoiceDownloadManager hands them out per type. The tasks themselves stay in
 * BatchDownloaderManager.
 */
public class BookDownloader {

    private final int type;

    BookDownloader(int type) {
        this.type = type;
    }

    /**
     * Clears every download task of the book: each is stopped, its files and saved row deleted,
     * and the queue moves on.
     */
    public void cancelDownload(String bookId) {
        BatchDownloaderManager manager = BatchDownloaderManager.instance();
        Map<String, DownloadTask> tasks = manager.getDownloadTask();
        List<DownloadTask> bookTasks = new ArrayList<>();
        // The matching tasks are collected under the map's lock and cleared after it is released,
        // so clearRunningTask runs without holding the lock.
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                // mBookId is compared as a decimal string, so bookId must match exactly: "42"
                // matches, "042" does not.
                if (task.type == type && String.valueOf(task.mBookId).equals(bookId)) {
                    bookTasks.add(task);
                }
            }
        }
        for (DownloadTask task : bookTasks) {
            manager.clearRunningTask(task);
        }
    }
}

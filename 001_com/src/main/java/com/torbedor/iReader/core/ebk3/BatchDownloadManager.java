package com.torbedor.iReader.core.ebk3;

import android.util.SparseArray;

import com.torbedor.iReader.app.PATH;

/**
 * Batch chapter downloads of a book: the fee flow records the batch URL of a file (addTask) and
 * starts it once the fee step is through (startTask). The batch goes to the book's pack file.
 */
public class BatchDownloadManager {

    private static final BatchDownloadManager INSTANCE = new BatchDownloadManager();

    /**
     * Holds one pending URL per file id; a second addTask for the same file replaces the first.
     */
    private final SparseArray<String> tasks = new SparseArray<>();

    public static BatchDownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addTask(int fileId, String url) {
        tasks.put(fileId, url);
    }

    public void startTask(int fileId) {
        String url;
        synchronized (this) {
            // The read and the remove share one lock, so each addTask starts at most one download;
            // a repeated startTask finds nothing.
            url = tasks.get(fileId);
            tasks.remove(fileId);
        }
        if (url == null) {
            return;
        }
        FeeDownloadManager.getInstance().downloadChapterInternal(fileId, PATH.getPACKPathName(fileId, 0), 0, url,
                true, null, false, null);
    }
}

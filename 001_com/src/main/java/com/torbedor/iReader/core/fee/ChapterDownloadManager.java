package com.torbedor.iReader.core.fee;

import android.util.SparseIntArray;

/**
 * Per book, whether its order was already confirmed in this session (order state 0 not yet,
 * 1 confirmed) and which chapter the fee flow reached.
 */
public class ChapterDownloadManager {

    private static final ChapterDownloadManager INSTANCE = new ChapterDownloadManager();

    /**
     * Every access below is synchronized because SparseIntArray is not thread-safe.
     */
    private final SparseIntArray orderStates = new SparseIntArray();
    private final SparseIntArray currentChapters = new SparseIntArray();

    public static ChapterDownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getOrderState(int fileId) {
        // A book that was never set reads as 0, not yet confirmed.
        return orderStates.get(fileId, 0);
    }

    public synchronized void setOrderState(int fileId, int state) {
        orderStates.put(fileId, state);
    }

    /**
     * Overwrites the chapter the book's fee flow reached last.
     */
    public synchronized void setCurrentChapter(int fileId, int chapIndex) {
        currentChapters.put(fileId, chapIndex);
    }
}

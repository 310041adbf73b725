package com.torbedor.iReader.batch.model;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * The entries of the "downloading" tab (comic chapters or audio programmes): listing them,
 * pausing and restarting one or all, clearing them, and telling the tab when one changes.
 * Entry states: 1 running, 2 paused, 3 waiting, 4 finished, -1 failed, 8 must be bought first.
 */
public abstract class DownloadingModel<T extends DownloadData> {

    /** What the downloading tab hears. */
    public interface IDownloadingListener<T> {
        /**
         * unreadCount counts entries not yet seen on the tab.
         */
        void onLoadDownloadingList(List<T> list, int unreadCount);

        void onLoadIngListFailed();

        /** An entry changed: its book, its chapter and its new state. */
        void updateItem(int bookId, int chapterId, int downloadStatus);

        /** Every entry was cleared. */
        void onAllFilesDeleted();
    }

    protected final IDownloadingListener<T> listener;
    /**
     * Shared with subclasses so that callbacks reach the tab on the main thread.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected DownloadingModel(IDownloadingListener<T> listener) {
        this.listener = listener;
    }

    public abstract void loadDownloadingList();

    /** No entry is running or waiting. */
    public abstract boolean isNoRunningTasks();

    /** Entries not finished yet. */
    public abstract int getNoneFinishTaskCount();

    public abstract void stopDownload(DownloadData data);

    public abstract void restartDownload(DownloadData data);

    /** The entry must be bought first: runs its fee check. */
    public abstract void loadFee(DownloadData data);

    /** Removes the entry. */
    public abstract void onClearDownload(DownloadData data);

    /** Removes every entry. */
    public abstract void clearAllRunningTasks();

    public abstract void onPauseAllTasks();

    public abstract void onStartAllTasks();

    /**
     * The lifecycle hooks do nothing here; subclasses override the ones they need.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

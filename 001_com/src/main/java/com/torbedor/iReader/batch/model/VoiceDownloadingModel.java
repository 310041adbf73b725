package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.download.logic.DownloadTask;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio programmes of the batch download (BatchDownloaderManager) that are not finished. It
 * listens to the manager while it exists and tells the tab of every change.
 */
public class VoiceDownloadingModel extends DownloadingModel<ChapterBean> {

    /**
     * The status codes posted here are the same ones statusOf gives: 1 running, 2 stopped, 3
     * waiting, 4 finished, -1 error. A cancelled fee shows as stopped, and onLoadTasker posts
     * nothing.
     */
    private final PluginRely.OnDownloadStateChangedListener observer = new PluginRely.OnDownloadStateChangedListener() {
        @Override
        public void onCancelFee(int bookId, int chapterId) {
            post(bookId, chapterId, 2);
        }

        @Override
        public void onCompleted(int bookId, int chapterId) {
            post(bookId, chapterId, 4);
        }

        @Override
        public void onLoadTasker(int bookId, int chapterId) {
        }

        @Override
        public void onProgressChanged(int bookId, int chapterId, int progress) {
            post(bookId, chapterId, 1);
        }

        @Override
        public void onError(int bookId, int chapterId, Exception e) {
            post(bookId, chapterId, -1);
        }

        @Override
        public void onStop(int bookId, int chapterId) {
            post(bookId, chapterId, 2);
        }

        @Override
        public void onWait(int bookId, int chapterId) {
            post(bookId, chapterId, 3);
        }

        @Override
        public void onStart(int bookId, int chapterId) {
            post(bookId, chapterId, 1);
        }
    };

    @SuppressWarnings("unchecked")
    public VoiceDownloadingModel(IDownloadingListener listener) {
        super(listener);
        // The model registers itself on creation, and only onDestroy removes it. Until then the
        // manager holds this model and, through it, the tab's listener.
        BatchDownloaderManager.instance().addDownloadObserver(observer);
    }

    /**
     * The listener is always called through mainHandler, whatever thread the manager reported
     * from.
     */
    private void post(final int bookId, final int chapterId, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.updateItem(bookId, chapterId, status);
            }
        });
    }

    /** The tab's state of a task state. */
    static int statusOf(DownloadStatus status) {
        // A missing state counts as waiting (3), the same as any state not listed below.
        if (status == null) {
            return 3;
        }
        switch (status) {
            case RUN:
                return 1;
            case STOP:
                return 2;
            case FINISH:
                return 4;
            case ERROR:
                return -1;
            case LOADING_FEE:
                return 8;
            default:
                return 3;
        }
    }

    /**
     * The unfinished tasks are copied into a list of their own, so the loop in loadDownloadingList
     * never walks the manager's map directly.
     */
    private List<DownloadTask> unfinishedTasks() {
        List<DownloadTask> tasks = new ArrayList<>();
        for (DownloadTask task : BatchDownloaderManager.instance().getDownloadTask().values()) {
            if (task.mStatus != DownloadStatus.FINISH) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    @Override
    public void loadDownloadingList() {
        List<ChapterBean> list = new ArrayList<>();
        for (DownloadTask task : unfinishedTasks()) {
            // Each entry is a fresh ChapterBean copied from its task. Later commands find the task
            // again by book id, chapter id and type.
            ChapterBean chapter = new ChapterBean();
            chapter.mBookId = task.mBookId;
            chapter.mBookName = task.mBookName;
            chapter.mChapterId = task.mChapterId;
            chapter.mChapterName = task.mChapterName;
            chapter.mType = task.type;
            chapter.mStatus = task.mStatus;
            chapter.downloadStatus = statusOf(task.mStatus);
            list.add(chapter);
        }
        // The listener is told even when the list is empty.
        listener.onLoadDownloadingList(list, 0);
    }

    @Override
    public boolean isNoRunningTasks() {
        return BatchDownloaderManager.instance().isNoRunningTasks();
    }

    @Override
    public int getNoneFinishTaskCount() {
        return BatchDownloaderManager.instance().getNoneFinishTaskCount();
    }

    @Override
    public void stopDownload(DownloadData data) {
        // Items must be the ChapterBeans built by loadDownloadingList; any other type throws
        // ClassCastException here.
        ChapterBean chapter = (ChapterBean) data;
        BatchDownloaderManager.instance().stopDownload(chapter.mBookId, chapter.mChapterId, chapter.mType);
    }

    @Override
    public void restartDownload(DownloadData data) {
        ChapterBean chapter = (ChapterBean) data;
        BatchDownloaderManager.instance().restartDownloadWithCheckNetwork(chapter.mBookId, chapter.mBookName,
                chapter.mChapterId, chapter.mChapterName, chapter.mType);
    }

    @Override
    public void loadFee(DownloadData data) {
        ChapterBean chapter = (ChapterBean) data;
        DownloadTask task = BatchDownloaderManager.instance().getDownloadTask(chapter.mBookId, chapter.mChapterId, chapter.mType);
        // The task may be gone by now if it finished or was cleared; then nothing happens.
        if (task != null) {
            BatchDownloaderManager.instance().feeWithCheckNetwork(task);
        }
    }

    @Override
    public void onClearDownload(DownloadData data) {
        ChapterBean chapter = (ChapterBean) data;
        DownloadTask task = BatchDownloaderManager.instance().getDownloadTask(chapter.mBookId, chapter.mChapterId, chapter.mType);
        if (task != null) {
            BatchDownloaderManager.instance().clearRunningTask(task);
        }
    }

    @Override
    public void clearAllRunningTasks() {
        BatchDownloaderManager.instance().clearAllRunningTasks();
        // The tab is told only after the manager has cleared its tasks.
        listener.onAllFilesDeleted();
    }

    @Override
    public void onPauseAllTasks() {
        BatchDownloaderManager.instance().stopAllDownloads();
    }

    @Override
    public void onStartAllTasks() {
        BatchDownloaderManager.instance().restartDownloadListWithCheckNetwork(true);
    }

    @Override
    public void onDestroy() {
        // Without this the manager keeps calling a tab that no longer exists.
        BatchDownloaderManager.instance().removeDownloadObserver(observer);
    }
}

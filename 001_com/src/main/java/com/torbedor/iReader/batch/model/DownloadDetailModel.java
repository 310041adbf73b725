package com.torbedor.iReader.batch.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The downloaded chapters of one book, for its detail page: loading them and deleting some. Work
 * runs off the main thread; the listener is called on the main thread until recycle.
 */
public abstract class DownloadDetailModel<T extends DownloadData> {

    /** What the detail page hears. */
    public interface IDownloadDetailListener<T> {
        void onLoadChapterList(List<T> list, int groupCount, String title);

        void onLoadChapterListFailed(Exception e);

        void deleteSuccessful();

        void deleteFailed();

        /** The chapters changed elsewhere: load them again. */
        void refreshView();
    }

    /**
     * One thread is shared by every detail model and every downloaded model. Their jobs run one at
     * a time, in order, so a slow job delays the others.
     */
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    protected final IDownloadDetailListener<T> listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked when each result is delivered. A result posted before recycle but delivered after it
     * is dropped.
     */
    private volatile boolean recycled;

    protected DownloadDetailModel(IDownloadDetailListener<T> listener) {
        this.listener = listener;
    }

    /** Loads the book's downloaded chapters; the listener gets them with the book's title. */
    public abstract void loadChapterListById(String bookId, int type);

    public void deleteChapter(DownloadData chapter) {
        List<DownloadData> list = new ArrayList<>();
        list.add(chapter);
        deleteChapterList(list);
    }

    public abstract void deleteChapterList(List<DownloadData> chapters);

    /** The page is gone: nothing more is reported. */
    public void recycle() {
        recycled = true;
    }

    protected void runInBackground(Runnable job) {
        WORKER.execute(job);
    }

    protected void postResult(final Runnable result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a null listener nothing is ever reported.
                if (!recycled && listener != null) {
                    result.run();
                }
            }
        });
    }

    protected void postLoaded(final List<T> list, final String title) {
        postResult(new Runnable() {
            @Override
            public void run() {
                // The group count is the size of the list.
                listener.onLoadChapterList(list, list.size(), title);
            }
        });
    }

    protected void postFailed(final Exception e) {
        postResult(new Runnable() {
            @Override
            public void run() {
                listener.onLoadChapterListFailed(e);
            }
        });
    }

    protected void postDeleted(final boolean success) {
        postResult(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.deleteSuccessful();
                } else {
                    listener.deleteFailed();
                }
            }
        });
    }
}

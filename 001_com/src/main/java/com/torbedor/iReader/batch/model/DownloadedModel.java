package com.torbedor.iReader.batch.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of the "downloaded" tab (comics or audio albums): loading them with the space they
 * take, deleting whole books, and keeping the list over a recreation of the page.
 */
public abstract class DownloadedModel<T extends DownloadData> {

    /** What the downloaded tab hears. */
    public interface IDownloadListener<T> {
        void onLoadBookList(List<T> list, String space);

        void onLoadBookListFailed(Exception e);

        void deleteSuccessful();

        void deleteFailed();
    }

    private static final String KEY_LIST = "downloaded_list";

    protected final IDownloadListener<T> listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The list last reported. */
    protected volatile List<T> books = new ArrayList<>();

    protected DownloadedModel(IDownloadListener<T> listener) {
        this.listener = listener;
    }

    /** The books on the device, newest first. Runs on the worker thread. */
    protected abstract List<T> queryBooks() throws Exception;

    /** Bytes the book takes. */
    protected abstract long sizeOf(T book);

    /** Deletes the book's files. Runs on the worker thread. */
    protected abstract boolean removeBook(DownloadData book);

    protected abstract Class<T> itemClass();

    public void loadBookList() {
        DownloadDetailModel.WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from queryBooks and from summing sizes both reach
                    // onLoadBookListFailed.
                    report(queryBooks());
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadBookListFailed(e);
                        }
                    });
                }
            }
        });
    }

    /** Reports the list with the space all its books take. */
    protected void report(final List<T> list) {
        long total = 0;
        for (T book : list) {
            total += sizeOf(book);
        }
        final String space = Util.fastFileSizeToM(total);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // books is set just before the listener hears, so a saved state matches what was
                // shown.
                books = list;
                listener.onLoadBookList(list, space);
            }
        });
    }

    public void deleteBook(DownloadData book) {
        List<DownloadData> list = new ArrayList<>();
        list.add(book);
        deleteBookList(list);
    }

    public void deleteBookList(final List<DownloadData> list) {
        DownloadDetailModel.WORKER.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (DownloadData book : list) {
                    // &= does not short-circuit, so every book is removed even after a failure. A
                    // single failure makes the whole delete report deleteFailed.
                    success &= removeBook(book);
                }
                final boolean done = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            listener.deleteSuccessful();
                        } else {
                            listener.deleteFailed();
                        }
                    }
                });
            }
        });
    }

    public void onSaveInstanceState(Bundle outState) {
        // The last reported list is saved as JSON text, since the Bundle holds only a string here.
        outState.putString(KEY_LIST, JSON.toJSONString(books));
    }

    /** The list saved by onSaveInstanceState, or null. */
    public List<T> restoreData(Bundle savedInstanceState) {
        String json = savedInstanceState == null ? null : savedInstanceState.getString(KEY_LIST);
        // A missing Bundle or key gives null, and books is left as it was.
        if (json == null) {
            return null;
        }
        try {
            // books is replaced only on a successful parse. A parse failure returns null and keeps
            // the previous list.
            books = JSON.parseArray(json, itemClass());
            return books;
        } catch (Exception e) {
            return null;
        }
    }
}

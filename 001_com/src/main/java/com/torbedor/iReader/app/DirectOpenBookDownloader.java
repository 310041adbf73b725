package com.torbedor.iReader.app;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.tools.LOG;

/**
 * The book a plugin asks to open directly (for example after a campaign link): its info is kept
 * as the designated book (AppConfig) and the book is opened online, which downloads what the
 * reader needs. One instance is kept; createInstance makes it.
 */
public class DirectOpenBookDownloader {

    private static final String TAG = "DirectOpenBook";

    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_BOOK_TYPE = "type";
    public static final String KEY_AUTH = "auth";

    /**
     * volatile so getInstance sees an instance made on another thread; it returns null until
     * createInstance ran.
     */
    private static volatile DirectOpenBookDownloader sInstance;

    private Bundle bookInfo;
    private int bookId;

    private DirectOpenBookDownloader() {
    }

    public static DirectOpenBookDownloader getInstance() {
        return sInstance;
    }

    public static synchronized DirectOpenBookDownloader createInstance() {
        if (sInstance == null) {
            sInstance = new DirectOpenBookDownloader();
        }
        return sInstance;
    }

    /** Takes the book named in the bundle ("bookId" as int or text) and opens it. */
    public void setBookInfo(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int id = readBookId(bundle);
        // Ids of 0 or below, and text that is no number, are rejected and the kept book stays as
        // it was.
        if (id <= 0) {
            LOG.E(TAG, "no book id in " + bundle);
            return;
        }
        synchronized (this) {
            // A copy, so keys the caller later adds to or removes from its bundle do not change
            // the kept info.
            bookInfo = new Bundle(bundle);
            bookId = id;
        }
        AppConfig.setOpenBookInfo(1, id, bundle);
        // Opens at once; a second call replaces the kept book and opens that one.
        download();
    }

    /** Opens the kept book online; the reader fetches the chapters it shows. */
    public void download() {
        int id;
        Bundle extras;
        // Id and info are read together under the lock, so a concurrent setBookInfo or clear
        // cannot mix them.
        synchronized (this) {
            id = bookId;
            extras = bookInfo;
        }
        // After clear, or before any book was set, nothing opens.
        if (id <= 0) {
            return;
        }
        AppConfig.recordBookAction(id, 9, extras);
        BookOpener.openOnlineBook(id, extras);
    }

    public synchronized int getBookId() {
        return bookId;
    }

    public synchronized Bundle getBookInfo() {
        return bookInfo;
    }

    public synchronized void clear() {
        bookId = 0;
        bookInfo = null;
    }

    private static int readBookId(Bundle bundle) {
        Object v = bundle.get(KEY_BOOK_ID);
        if (v instanceof Number) {
            // A Long or Double id is cut to an int.
            return ((Number) v).intValue();
        }
        if (v instanceof String && !TextUtils.isEmpty((String) v)) {
            try {
                // Trimmed first, so " 123 " reads as 123.
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}

package com.torbedor.iReader.online;

import org.json.JSONObject;

import app.callalor.JsBridgeActions;

/**
 * The online state of the book open in the reader: which book was requested, and whether the
 * server took it off (and if so, whether the local copy stays). While a book is open, a download
 * request from a page opens the downloaded book and checks the local copy first.
 */
public class OnlineDataManager {

    private static final OnlineDataManager INSTANCE = new OnlineDataManager();

    /**
     * 0 means no book is requested; see isEnabled.
     */
    private long bookId;
    private boolean bookRemoved;
    private boolean keepLocal;

    public static OnlineDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new request drops the removal state left by the previous book.
     */
    public synchronized void requestBook(long id) {
        bookId = id;
        bookRemoved = false;
        keepLocal = false;
    }

    public synchronized boolean isEnabled() {
        // Only a positive id counts, so requestBook(0) or a negative id leaves the manager as
        // disabled as clear() does.
        return bookId > 0;
    }

    /**
     * Touches none of the state above, so it needs no lock.
     */
    public void download(JSONObject json) {
        JsBridgeActions.downloadStateHandler.downloadBook(json, true, true);
    }

    public synchronized boolean isBookRemoved() {
        return bookRemoved;
    }

    public synchronized boolean isKeepLocal() {
        return keepLocal;
    }

    /** Forgets the removal of the open book; the book stays requested. */
    public synchronized void reset() {
        bookRemoved = false;
        keepLocal = false;
    }

    /** Leaves the book: no book is requested any more. */
    public synchronized void clear() {
        bookId = 0;
        bookRemoved = false;
        keepLocal = false;
    }
}

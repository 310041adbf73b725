package com.torbedor.iReader.read.ui;

import android.util.SparseBooleanArray;

/**
 * Auto-order choices made while a reader is open and not yet written to the book record
 * (SubscribeManager writes them later). The open reader asks here first so it shows the latest
 * choice; the reader clears the choices when it closes.
 */
public class ReadUiManager {

    /**
     * Every method is synchronized because SparseBooleanArray does not guard itself against
     * several threads.
     */
    private static final ReadUiManager INSTANCE = new ReadUiManager();

    /** Book id to the auto-order choice made for it. */
    private final SparseBooleanArray autoOrders = new SparseBooleanArray();

    private ReadUiManager() {
    }

    public static ReadUiManager getInstance() {
        return INSTANCE;
    }

    /** Records the auto-order choice of a book; id 0 means no book and is not recorded. */
    public synchronized void setPendingOrder(int bookId, boolean autoOrder) {
        if (bookId == 0) {
            return;
        }
        autoOrders.put(bookId, autoOrder);
    }

    /** Whether a choice was made for this book since the reader opened. */
    public synchronized boolean hasAutoOrderSetting(int bookId) {
        return autoOrders.indexOfKey(bookId) >= 0;
    }

    /**
     * This gives the same answer as hasAutoOrderSetting.
     */
    public synchronized boolean hasAutoOrderRecord(int bookId) {
        return hasAutoOrderSetting(bookId);
    }

    /** The recorded choice; false when none was made. */
    public synchronized boolean isAutoOrder(int bookId) {
        // False here can mean "off" or "no choice yet"; hasAutoOrderSetting tells the two apart.
        return autoOrders.get(bookId, false);
    }

    public synchronized void clear() {
        autoOrders.clear();
    }
}

package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.core.fee.SubscribeManager;

/**
 * The auto-order (auto-buy the next chapters) setting of a book, as the shelf record keeps it.
 */
public class AutoOrderManager {

    /**
     * One shared instance; the class keeps no state of its own, so any caller may use it.
     */
    private static final AutoOrderManager INSTANCE = new AutoOrderManager();

    public static AutoOrderManager getInstance() {
        return INSTANCE;
    }

    /** Whether the shelf holds a record of the book, and so its auto-order setting. */
    public boolean hasAutoOrderRecord(int bookId) {
        // A null from queryBookID means the shelf has no record of the book, so it has no
        // auto-order setting.
        return DBAdapter.getInstance().queryBookID(bookId) != null;
    }

    public boolean isAutoOrder(int bookId) {
        return SubscribeManager.isAutoOrder(bookId);
    }
}

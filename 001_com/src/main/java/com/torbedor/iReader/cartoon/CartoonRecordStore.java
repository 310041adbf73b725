package com.torbedor.iReader.cartoon;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * Remembers, per comic and screen orientation, how the comic was read last (CartoonOpenMode in the
 * openmode table), so the reader opens it the same way again.
 */
public class CartoonRecordStore {

    /**
     * Created with the class and shared by all callers.
     */
    private static final CartoonRecordStore INSTANCE = new CartoonRecordStore();

    private CartoonRecordStore() {
    }

    public static CartoonRecordStore getInstance() {
        return INSTANCE;
    }

    /** Keeps the mode for its comic and screen mode. */
    public void record(CartoonOpenMode mode) {
        // Null modes and modes without a comic id are not stored.
        if (mode == null || TextUtils.isEmpty(mode.bookId)) {
            return;
        }
        // One record is kept for each comic and screen mode.
        DBAdapter.getInstance().insertOpenModeAC(mode);
    }

    /** The mode of the comic in the orientation, or null. */
    public CartoonOpenMode findRecord(String bookId, boolean portrait) {
        // An empty id finds nothing without querying the table.
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        return DBAdapter.getInstance().queryCartoonOpenType(bookId, portrait);
    }

    /** The comic was deleted: its modes go. */
    public void deleteRecord(String bookId) {
        // Removes the records of both screen modes.
        DBAdapter.getInstance().deleteOpenType(bookId);
    }
}

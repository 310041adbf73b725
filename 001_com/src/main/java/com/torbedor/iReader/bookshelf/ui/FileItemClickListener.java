package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

/**
 * Brings the shelf's list up to date when the shelf view is built. page is the list the shelf
 * shows (true the book shelf, false the drama list), as in BookshelfSyncManager.
 */
public class FileItemClickListener {

    /** force marks the list changed first, so it is read again even if it was loaded before. */
    public static void update(boolean page, boolean force) {
        BookshelfSyncManager manager = BookshelfSyncManager.getInstance();
        // Marking the page's own list only: true marks the shelf, false the cloud (drama) list.
        if (force) {
            if (page) {
                manager.markShelfDirty();
            } else {
                manager.markCloudDirty();
            }
        }
        manager.loadShelfData(page);
    }
}

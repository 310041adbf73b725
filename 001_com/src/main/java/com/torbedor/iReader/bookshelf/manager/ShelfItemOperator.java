package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;

/**
 * Gets a shelf book back whose file has gone from the device: a book the download manager knows is
 * downloaded again; any other book of the server is opened online, which fetches it anew.
 */
public class ShelfItemOperator {

    public void updateItem(BookShelfBook book) {
        if (book == null || TextUtils.isEmpty(book.uuid)) {
            return;
        }
        FeeDownloadManager manager = FeeDownloadManager.getInstance();
        // A book the download manager still has a record of resumes there. Otherwise only a book
        // with a positive id is opened online, and any other book is left as it is.
        if (manager.getDownloadInfo(book.uuid) != null) {
            manager.start(book.uuid);
        } else if (book.bookId > 0) {
            BookOpener.openOnlineBook(book.bookId, null);
        }
    }
}

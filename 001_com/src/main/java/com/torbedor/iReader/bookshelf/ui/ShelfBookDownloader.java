/*
 * Starts fetching one book from a BookEntry by filling fee info with its name, id and download URL
 * and a catalog with its id and type. It records a tracking event, then passes both objects to
 * FeeDispatcher. A lazily created singleton serves every caller.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.vellelor.iReader.ui.activity.SelectBook.BookEntry;
import app.ixbebex.FeeDispatcher;
import com.torbedor.iReader.adThird.AdThirdTracker;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;

public class ShelfBookDownloader {

    private static ShelfBookDownloader instance;

    private ShelfBookDownloader() {
    }

    public static ShelfBookDownloader getInstance() {
        if (instance == null) {
            instance = new ShelfBookDownloader();
        }
        return instance;
    }

    private static final String shelfRecBookKey = "shelf_rec_book";

    public void downloadBook(BookEntry selectBookItem) {

        IxbeBexFeeInfo ixbeBexFeeInfo = new IxbeBexFeeInfo();
        ixbeBexFeeInfo.bookName = selectBookItem.bookName;
        ixbeBexFeeInfo.bookId = selectBookItem.bookId;
        ixbeBexFeeInfo.downloadURL = selectBookItem.downloadUrl;
        ixbeBexFeeInfo.startIndex = 1;
        ixbeBexFeeInfo.endIndex = -1;
        BookCatalog bookCatalog = new BookCatalog();
        bookCatalog.bookId = selectBookItem.bookId;
        bookCatalog.bookType = selectBookItem.bookType;

        // Tracking runs before the dispatch and receives the book id as a string.
        AdThirdTracker.track(String.valueOf(bookCatalog.bookId), false, null);
        FeeDispatcher.getInstance().dispatchIxbeBexSimple(bookCatalog, 7, ixbeBexFeeInfo);

    }
}

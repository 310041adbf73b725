/*
 * Passes a recommended book entry to FeeDispatcher. addBook copies the entry's name, id and
 * download URL into a fee-info request, and its id and type into a catalog object. It then records
 * a join-bookshelf analytics event and hands both objects to the simple dispatch with code 7. The
 * stateless instance is created on the first getInstance call.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.vellelor.iReader.ui.activity.SelectBook.BookEntry;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;

import app.ixbebex.FeeDispatcher;

public class ShelfRecBookDownloader {

    private static final String SHELF_REC_BOOK_TAG = "shelf_rec_book";
    private static ShelfRecBookDownloader instance;

    private ShelfRecBookDownloader() {

    }

    public static ShelfRecBookDownloader getInstance() {
        if (instance == null) {
            instance = new ShelfRecBookDownloader();
        }
        return instance;
    }

    public void addBook(BookEntry entry) {
        IxbeBexFeeInfo feeInfo = new IxbeBexFeeInfo();
        feeInfo.bookName = entry.bookName;
        feeInfo.bookId = entry.bookId;
        feeInfo.downloadURL = entry.downloadUrl;
        feeInfo.startIndex = 1;
        feeInfo.endIndex = -1;

        BookCatalog catalogInfo = new BookCatalog();
        catalogInfo.bookId = entry.bookId;
        catalogInfo.bookType = entry.bookType;
        // Sent before dispatching, so it is recorded whatever the dispatch then does.
        SensorsDataHelper.trackJoinBookshelf(String.valueOf(catalogInfo.bookId), false, null);

        FeeDispatcher.getInstance().dispatchIxbeBexSimple(catalogInfo, 7, feeInfo);
    }
}

/*
 * Keeps one shared office-document opener and sends book opening through it. setOpener must run
 * first: it wraps the given opener, or a new WpsOpener when null, in an OfficeOpenerWrapper and
 * stores it, and until then openBook returns false. openBookWithSource sets up the opener, finds
 * or inserts the book's database record, copies the saved reading position onto the opener, logs a
 * "bk" event and then asks the opener to open the file. createOpener builds an opener without
 * storing it.
 */
package com.torbedor.iReader.office;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

/**
 * Office is sdk external open interface class
 */
public class OfficeReaderHelper {

    /**
     * The only type value that createOpener recognises.
     */
    private static final int TYPE_WPS = 0;

    /**
     * Null until setOpener is called; each later call replaces it.
     */
    private static OfficeOpener sOpener;

    public static OfficeOpener getOpener() {
        return sOpener;
    }

    /**
     * Create the default opener
     * WPS
     *
     * @param type type
     * @return opener, or null for an unknown type
     */
    public static OfficeOpener createOpener(int type, Context c) {

        OfficeOpener opener = null;

        // Any type other than TYPE_WPS leaves opener null, so the caller gets null.
        switch (type) {
            case TYPE_WPS:
                opener = new WpsOpener(c);
        }

        return opener;
    }

    /**
     * Open the file
     *
     * @param bookName File Name
     */
    public static boolean openBook(String bookName) {
        // Source 4 is stored as mBookSrc on a newly inserted record and sent as the event's "src".
        return openBookWithSource(bookName, 4);
    }

    public static boolean openBookWithSource(String bookName, int bookSource) {
        boolean ret = false;

        // Without an opener or with a null or empty name, it returns false and touches no database
        // record.
        if (sOpener != null && !TextUtils.isEmpty(bookName)) {
            sOpener.setOpenMode(2);
            sOpener.setSendCloseBroadcast(true);

            sOpener.setThirdPackage(APP.getPackageName());
            sOpener.setAutoJump(true);

            // The file name is the lookup key; an unknown book gets a record typed by its
            // extension, filed under the shelf's current class, and given the id that insertBook
            // returns.
            BookItem bookItem = DBAdapter.getInstance().queryBook(bookName);
            if (bookItem == null) {
                bookItem = new BookItem(bookName);

                String ext = FILE.getExt(bookName);
                int type = FileItem.getBookType(ext);
                bookItem.mBookSrc = bookSource;
                bookItem.mType = type;

                String classId = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
                bookItem.mClass = classId;
                bookItem.mID = DBAdapter.getInstance().insertBook(bookItem);
            } else {
                // A known book is moved to the first order only when the shelf sorts by time.
                if (BookSHUtil.isTimeSort()) {
                    // 置顶
                    DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
                }
            }
            // 设置进度
            sOpener.setReadPercent(bookItem.mReadPercent);
            // WpsOpener.setZoom divides by 100, so a stored 150 becomes 1.5.
            sOpener.setZoom(bookItem.mReadZoom);
            sOpener.setOffsetX((int) bookItem.mReadOffsetX);
            sOpener.setOffsetY((int) bookItem.mReadOffsetY);
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("bid", String.valueOf(bookItem.mBookID));
            params.put("src", String.valueOf(bookSource));
            params.put("bookname", bookItem.mName);
            BEvent.event("bk", params);
            // In WpsOpener this is false when the file is missing or no activity handles the
            // intent.
            ret = sOpener.openFile(bookName);
        }

        return ret;
    }

    public static void setOpener(OfficeOpener opener, Context c) {

        if (opener == null) {
            opener = new WpsOpener(c);
        }

        sOpener = new OfficeOpenerWrapper(opener);
    }

}

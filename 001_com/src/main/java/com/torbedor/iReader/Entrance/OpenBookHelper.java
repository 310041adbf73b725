package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

/**
 * Opening a book that a search or a plugin names by id and path, where it does not need the
 * plain file reader: a comic on the shelf opens in the comic viewer, and a book of the server
 * whose file is not (or no longer) on the device opens online.
 */
public final class OpenBookHelper {

    private OpenBookHelper() {
    }

    /**
     * @return true when the book was opened here; false leaves it to the caller's file opener
     * (local files, and books without an id)
     */
    public static boolean tryOpen(Activity activity, int bookId, String bookPath, int type) {
        // A missing activity or a non-positive id is left to the caller.
        if (activity == null || bookId <= 0) {
            return false;
        }
        BookItem item = DBAdapter.getInstance().queryBookID(bookId);
        // A shelf record whose download size CartoonUtil reports complete opens through
        // BookOpener.
        if (item != null && CartoonUtil.isCompleteState(item.mDownTotalSize)) {
            BookOpener.openBook(item);
            return true;
        }
        // Without a readable local file, the book opens online by id. This also covers a shelf
        // record that is not complete.
        if (TextUtils.isEmpty(bookPath) || !FILE.isExist(bookPath)) {
            BookOpener.openOnlineBook(bookId, null);
            return true;
        }
        // A local file exists, so the caller opens it.
        return false;
    }
}

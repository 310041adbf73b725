package com.torbedor.iReader.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelf order the book records keep: newest first, and a book opened again moves to the front. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private static BookItem add(String name) {
        BookItem book = new BookItem("/sdcard/Books/" + name + ".txt");
        book.mName = name;
        assertTrue(DBAdapter.getInstance().insertBook(book) > 0);
        return DBAdapter.getInstance().queryBook(book.mFile);
    }

    /** The shelf's books in shelf order, limited to the given ones. */
    private static List<String> shelfOrder(BookItem... books) {
        List<String> paths = new ArrayList<>();
        for (BookItem b : books) paths.add(b.mFile);
        List<String> order = new ArrayList<>();
        BookshelfSyncManager.getInstance().loadShelfData(true);
        for (BookShelfBook b : BookshelfSyncManager.getInstance().getAllBooks()) {
            if (paths.contains(b.filePath)) order.add(b.filePath);
        }
        return order;
    }

    @Test
    public void newBooksGoFirstAndAReopenedBookMovesToTheFront() {
        long t = System.nanoTime();
        BookItem older = add("tshelf-older-" + t);
        BookItem newer = add("tshelf-newer-" + t);
        assertEquals(List.of(newer.mFile, older.mFile), shelfOrder(older, newer));

        DBAdapter.getInstance().pushBookToFirstOrder(older.mID);
        assertEquals(List.of(older.mFile, newer.mFile), shelfOrder(older, newer));
    }

    @Test
    public void aBookShelvedOnlyForTheMomentIsNotReportedOnTheShelfUntilKept() {
        int bookId = 900000 + (int) (System.nanoTime() % 90000);
        BookItem book = new BookItem("/sdcard/Books/tshelf-tmp-" + bookId + ".txt");
        book.mName = "tshelf-tmp-" + bookId;
        book.mBookID = bookId;
        assertTrue(DBAdapter.getInstance().insertBook(book) > 0);

        DBAdapter.getInstance().setTmpInsertBookIdAndPath(bookId, book.mFile);
        assertFalse(DBAdapter.getInstance().queryIsExistInBookshelf(bookId));

        DBAdapter.getInstance().resetTmpInsertBookIdAndPath(bookId, book.mFile);
        assertTrue(DBAdapter.getInstance().queryIsExistInBookshelf(bookId));
    }
}

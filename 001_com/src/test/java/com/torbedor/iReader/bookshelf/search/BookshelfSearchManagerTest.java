package com.torbedor.iReader.bookshelf.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelf search looks through the books on the shelf when the search starts. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfSearchManagerTest {

    private static BookShelfBook book(String name) {
        BookShelfBook book = new BookShelfBook();
        book.bookName = name;
        return book;
    }

    private static int search(String key) {
        BookshelfSearchManager.getInstance().updateKeyword(key);
        ArrayList<BookShelfBook> found = BookshelfSearchManager.getInstance().searchBooks(key);
        return found == null ? 0 : found.size();
    }

    @Test
    public void aBookAddedAfterASearchIsFoundByTheNextSearch() {
        List<BookShelfBook> shelf = BookshelfSyncManager.getInstance().getAllBooks();
        String key = "tsearch" + System.nanoTime();
        BookShelfBook first = book(key + " one");
        BookShelfBook second = book(key + " two");
        shelf.add(first);
        try {
            assertEquals(1, search(key));
            shelf.add(second);
            assertEquals(2, search(key));
        } finally {
            shelf.remove(first);
            shelf.remove(second);
        }
    }
}

package com.torbedor.iReader.bookshelf.search;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search over the books on the shelf: a book matches when its name, author or the full
 * pinyin of its name contains the keyword, ignoring case. The list searched is taken from the
 * shelf when a search starts and dropped when a book leaves the shelf.
 */
public class BookshelfSearchManager {

    private static volatile BookshelfSearchManager instance;

    private List<BookShelfBook> index;
    private String keyword;

    private BookshelfSearchManager() {
    }

    public static BookshelfSearchManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfSearchManager.class) {
                if (instance == null) {
                    instance = new BookshelfSearchManager();
                }
            }
        }
        return instance;
    }

    /** The keyword of the search that follows; the shelf's books are taken now. */
    public synchronized void updateKeyword(String keyword) {
        this.keyword = keyword;
        index = new ArrayList<>(BookshelfSyncManager.getInstance().getAllBooks());
    }

    /** The books matching the keyword, in shelf order; null when none matches. */
    public synchronized ArrayList<BookShelfBook> searchBooks(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        if (index == null || !keyword.equals(this.keyword)) {
            updateKeyword(keyword);
        }
        String key = keyword.toLowerCase(Locale.ROOT);
        ArrayList<BookShelfBook> result = new ArrayList<>();
        for (BookShelfBook book : index) {
            if (book != null && (contains(book.bookName, key) || contains(book.author, key)
                    || contains(book.getSearchPinYin(), key))) {
                result.add(book);
            }
        }
        return result.isEmpty() ? null : result;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key);
    }

    /** A book left the shelf. */
    public synchronized void removeBook(String bookId) {
        index = null;
    }

    /** The file of a book left the shelf. */
    public synchronized void removeSearchIndex(String path) {
        index = null;
    }
}

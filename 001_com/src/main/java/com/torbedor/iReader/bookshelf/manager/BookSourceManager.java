package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

/**
 * The shelf books that came from a source outside the user's own choice (a recommendation, a
 * push) and are not yet the user's: reading such a book with its progress saved takes it out of
 * this list. The list is kept in SPHelper.
 */
public class BookSourceManager {

    /**
     * The list is stored as a JSON array of id strings.
     */
    private static final String KEY_SOURCE_BOOKS = "shelf_source_books";

    private static volatile BookSourceManager instance;

    /**
     * Changed only under this object's lock in removeSourceBook; the constructor fills it before
     * the instance is published.
     */
    private final Set<String> sourceBooks = new HashSet<>();

    private BookSourceManager() {
        // A saved value that cannot be read is dropped. The list starts empty and the next save
        // overwrites it.
        try {
            String saved = SPHelper.getInstance().getString(KEY_SOURCE_BOOKS, "");
            if (!TextUtils.isEmpty(saved)) {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    sourceBooks.add(array.optString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BookSourceManager getInstance() {
        if (instance == null) {
            synchronized (BookSourceManager.class) {
                // This is checked again under the lock, so two threads never build two instances
                // that each read the store.
                if (instance == null) {
                    instance = new BookSourceManager();
                }
            }
        }
        return instance;
    }

    private void save() {
        // The whole set is written on each change, and the order of the ids is not kept.
        SPHelper.getInstance().setString(KEY_SOURCE_BOOKS, new JSONArray(sourceBooks).toString());
    }

    /** Takes the book out of the list; true when it was in it. */
    public synchronized boolean removeSourceBook(String bookId) {
        // A null id is ignored. Nothing is written when the id was not in the list.
        if (bookId != null && sourceBooks.remove(bookId)) {
            save();
            return true;
        }
        return false;
    }

    /**
     * This is the same as removeSourceBook, with the result dropped.
     */
    public void removeByBookId(String bookId) {
        removeSourceBook(bookId);
    }

    public void onBookDeleted(String bookId) {
        removeSourceBook(bookId);
    }
}

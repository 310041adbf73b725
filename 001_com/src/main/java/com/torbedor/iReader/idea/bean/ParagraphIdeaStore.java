package com.torbedor.iReader.idea.bean;

import android.util.LongSparseArray;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Paragraph ideas of a book by their highlight id: read from the database on first request and
 * kept in memory until {@link #flush()}.
 */
public class ParagraphIdeaStore {

    private final BookItem book;
    private final LongSparseArray<BookHighLight> cache = new LongSparseArray<>();

    public ParagraphIdeaStore(BookItem book) {
        this.book = book;
    }

    public synchronized BookHighLight find(long id) {
        BookHighLight highLight = cache.get(id);
        if (highLight == null) {
            // A miss goes to the database; a highlight not found there is not cached, so later
            // calls query again.
            highLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
            if (highLight != null) {
                cache.put(id, highLight);
            }
        }
        return highLight;
    }

    public synchronized void put(BookHighLight highLight) {
        if (highLight != null) {
            // Keyed by the highlight's own id, replacing any cached copy.
            cache.put(highLight.id, highLight);
        }
    }

    public synchronized void remove(long id) {
        cache.remove(id);
    }

    /** Drops the cached ideas; they are read again when next asked for. */
    public synchronized void flush() {
        cache.clear();
    }

    public BookItem getBook() {
        return book;
    }
}

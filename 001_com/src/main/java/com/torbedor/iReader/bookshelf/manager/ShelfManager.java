package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.DATE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * What the shelf knows of its books beyond the database: the books that are free for a limited
 * time (with the time the offer ends) and the books the user put on the shelf from the reader.
 * Both are kept in SPHelper, written when they change and when the shelf is saved.
 */
public class ShelfManager {

    private static final String KEY_LIMIT_FREE = "shelf_limit_free_books";
    private static final String KEY_SHELF_BOOKS = "shelf_added_books";

    private static volatile ShelfManager instance;

    /** Book id to the end of its free time, in milliseconds; 0 for no end. */
    private final Map<String, Long> limitFreeBooks = new HashMap<>();
    private final Set<String> addedBooks = new HashSet<>();

    private ShelfManager() {
        // Loading in the constructor means the first getInstance() already sees the stored books.
        load();
    }

    public static ShelfManager getInstance() {
        if (instance == null) {
            synchronized (ShelfManager.class) {
                if (instance == null) {
                    instance = new ShelfManager();
                }
            }
        }
        return instance;
    }

    private synchronized void load() {
        try {
            String limitFree = SPHelper.getInstance().getString(KEY_LIMIT_FREE, "");
            if (!TextUtils.isEmpty(limitFree)) {
                JSONObject json = new JSONObject(limitFree);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optLong gives 0 for a value that is not a number, which then reads as a free
                    // time with no end.
                    limitFreeBooks.put(key, json.optLong(key));
                }
            }
            String added = SPHelper.getInstance().getString(KEY_SHELF_BOOKS, "");
            if (!TextUtils.isEmpty(added)) {
                JSONArray array = new JSONArray(added);
                for (int i = 0; i < array.length(); i++) {
                    addedBooks.add(array.optString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void save() {
        try {
            JSONObject limitFree = new JSONObject();
            for (Map.Entry<String, Long> entry : limitFreeBooks.entrySet()) {
                limitFree.put(entry.getKey(), entry.getValue());
            }
            SPHelper.getInstance().setString(KEY_LIMIT_FREE, limitFree.toString());
            SPHelper.getInstance().setString(KEY_SHELF_BOOKS, new JSONArray(addedBooks).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The book is free until the given time; a time below 10^12 is taken as seconds, 0 as no end.
     */
    public synchronized void addLimitFreeBook(String bookId, long endTime) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // A value below 10^12 is taken as seconds. For example, 1700000000 becomes 1700000000000,
        // while 1700000000000 stays as it is. 0 and negative values are kept unchanged, and a
        // negative end never counts as free.
        long end = endTime > 0 && endTime < 1000000000000L ? endTime * 1000L : endTime;
        limitFreeBooks.put(bookId, end);
        save();
    }

    /** The book is free now. */
    public synchronized boolean isLimitFree(String bookId) {
        Long end = bookId == null ? null : limitFreeBooks.get(bookId);
        if (end == null) {
            return false;
        }
        // An ended entry stays in the map; it only stops counting as free.
        return end == 0 || end > DATE.getFixedTimeStamp();
    }

    /** The user put the book on the shelf from the reader. */
    public synchronized void addBook(String bookId) {
        // Saved only when the set really changed, so adding a book twice writes nothing.
        if (!TextUtils.isEmpty(bookId) && addedBooks.add(bookId)) {
            save();
        }
    }

    public synchronized void removeByBookId(String bookId) {
        boolean changed = limitFreeBooks.remove(bookId) != null;
        // With |= the second remove always runs, so a book in both lists leaves both.
        changed |= addedBooks.remove(bookId);
        if (changed) {
            save();
        }
    }

    public void onBookDeleted(String bookId) {
        removeByBookId(bookId);
    }

    public void onShelfSaved() {
        // Writes the current state even when nothing changed since the last save.
        save();
    }
}

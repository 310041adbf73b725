package com.torbedor.iReader.DB;

/**
 * Settings of comics and of per-book flags (read positions of comics, shown tips), in their own
 * file.
 */
public class SPCartoonStore extends SPHelper {

    public static final String SP_NAME_CARTOON = "com.torbedor.iReader.SP.cartoon";

    private static volatile SPCartoonStore instance;

    private SPCartoonStore() {
        super(SP_NAME_CARTOON);
    }

    public static SPCartoonStore getInstance() {
        if (instance == null) {
            synchronized (SPCartoonStore.class) {
                if (instance == null) {
                    instance = new SPCartoonStore();
                }
            }
        }
        return instance;
    }

    public void putLong(String key, long value) {
        setLong(key, value);
    }

    /** Forgets the comic's stored values (its chapter count, kept under "bookKey" + id). */
    public void deleteCartoonBook(String bookId) {
        remove("bookKey" + bookId);
        remove(bookId);
    }
}

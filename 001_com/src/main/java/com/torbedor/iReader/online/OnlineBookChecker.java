package com.torbedor.iReader.online;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the online books read chapter by chapter (checkBook, from the chapter being read) and
 * answers whether a book may be downloaded without its order URL. Only a book known free may;
 * no book is known free here, so every download keeps its order URL.
 */
public class OnlineBookChecker {

    private static final OnlineBookChecker INSTANCE = new OnlineBookChecker();

    private final Set<Integer> checkedBooks = new HashSet<>();
    /**
     * Nothing here adds to this set, so isFreeDownload answers false for every id.
     */
    private final Set<Integer> freeBooks = new HashSet<>();

    public static OnlineBookChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Both sets are read and written only under this object's lock.
     */
    public synchronized void checkBook(int bookId) {
        checkedBooks.add(bookId);
    }

    public synchronized boolean isFreeDownload(int fileId) {
        return freeBooks.contains(fileId);
    }
}

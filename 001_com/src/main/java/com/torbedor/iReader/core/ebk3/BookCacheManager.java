package com.torbedor.iReader.core.ebk3;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the chapter files that were requested for download (ChapterCacheManager marks them),
 * so the shelf keeps a book whose file is still on its way and the cartoon head download can count
 * what is already cached.
 */
public class BookCacheManager {

    private static volatile BookCacheManager sInstance;

    /**
     * Nothing here removes a path, so the set only grows. A path marked twice counts once.
     */
    private final Set<String> mRequested = new HashSet<String>();

    private BookCacheManager() {
    }

    public static BookCacheManager getInstance() {
        // Double-checked locking: volatile makes the built instance visible to every thread.
        if (sInstance == null) {
            synchronized (BookCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new BookCacheManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void markRequested(String pathName) {
        // A null path is ignored rather than stored.
        if (pathName != null) {
            mRequested.add(pathName);
        }
    }

    public synchronized boolean hasCache(String pathName) {
        return pathName != null && mRequested.contains(pathName);
    }

    public synchronized int getCount() {
        return mRequested.size();
    }
}

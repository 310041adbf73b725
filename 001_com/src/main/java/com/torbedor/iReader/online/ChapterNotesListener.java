package com.torbedor.iReader.online;

/**
 * Started once with the app (off the main thread): brings the web pages' offline resources up to
 * date (see WebViewCacheManager), so the online pages load from the local cache.
 */
public class ChapterNotesListener {

    private static final ChapterNotesListener INSTANCE = new ChapterNotesListener();

    private boolean started;

    public static ChapterNotesListener getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized with the flag, so concurrent calls start the fetch only once; later calls
     * return at once.
     */
    public synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        new WebViewCacheManager().fetchConfig();
    }
}

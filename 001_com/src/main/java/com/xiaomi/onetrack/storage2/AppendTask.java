package com.xiaomi.onetrack.storage2;

/**
 * Appends one record to a file of the event file cache, on the cache's thread.
 */
final class AppendTask implements Runnable {
    private final PerEventFileCache cache;
    private final String fileName;
    private final String key;
    private final String value;

    AppendTask(PerEventFileCache cache, String fileName, String key, String value) {
        this.cache = cache;
        this.fileName = fileName;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        PerEventFileCache.appendTo(cache, fileName, key, value);
    }
}

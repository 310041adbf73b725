package cn.jy.ad.code;

/**
 * A Runnable so the write can run off the caller's thread; it overwrites the value, never adds to
 * it.
 */
public final class CacheWriteTask implements Runnable {
    private final CacheStore store;
    private final String key;
    private final long value;

    public CacheWriteTask(CacheStore store, String key, long value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        store.setLong(key, value);
    }
}

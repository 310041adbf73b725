package com.torbedor.iReader.read.ui;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept while one book is open in the reader (the reading session). The reader drops them
 * when it closes, so the next book starts without them.
 */
public class ReadSessionHolder {

    private static final ReadSessionHolder INSTANCE = new ReadSessionHolder();

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    private ReadSessionHolder() {
    }

    public static ReadSessionHolder getInstance() {
        return INSTANCE;
    }

    /**
     * A null key is ignored. A null value removes the key, because ConcurrentHashMap does not hold
     * null values.
     */
    public void put(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public Object get(String key) {
        return key == null ? null : values.get(key);
    }

    public void clear() {
        values.clear();
    }
}

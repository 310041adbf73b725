package com.miui.zeus.mimo.sdk;

/** What the video cache knows of one source: its key, when it was stored, and the stored value. */
public class CacheEntry {
    public final String key;
    /**
     * Stored as given; this class sets no unit or clock for time.
     */
    public final long time;
    public final String value;

    public CacheEntry(String key, long time, String value) {
        this.key = key;
        this.time = time;
        this.value = value;
    }
}

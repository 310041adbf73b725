package com.xiaomi.onetrack.api;

/**
 * Receives each event read back from the file cache, to send it again.
 */
public interface UploadCallback {
    /**
     * name is the cached event's name and value its stored params text.
     */
    void onCachedEvent(String name, String value);
}

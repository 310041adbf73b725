package com.xiaomi.onetrack.util;

import org.json.JSONObject;

/**
 * The user tags the host set on its OneTrack instance, sent with each event.
 */
public class TagManager {
    private final JSONObject tags = new JSONObject();

    /**
     * A repeated key replaces the earlier value. A null key makes put fail, and that failure is
     * ignored.
     */
    public synchronized void setUserTag(String key, String value) {
        try {
            tags.put(key, value);
        } catch (Exception ignored) {
        }
    }

    /**
     * A new JSON text on each call, "{}" when no tag is set.
     */
    public synchronized String getUserTag() {
        return tags.toString();
    }
}

package com.xiaomi.onetrack.api;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.context.EventDispatcher;

/**
 * Takes back the records flushed from the event file cache: each becomes a tracked event again,
 * named by its file, with the record's key as channel and its value as the params JSON.
 */
public class EventUploader {
    private static final EventUploader INSTANCE = new EventUploader();

    private EventUploader() {
    }

    public static EventUploader getInstance() {
        return INSTANCE;
    }

    /**
     * The key becomes the channel and the value the params. The app id is whatever AppContext
     * holds now, which is empty if none was configured.
     */
    public void record(String eventName, String key, String value) {
        EventDispatcher.trackEvent(eventName, AppContext.getAppId(), key, value);
    }
}

package com.xiaomi.onetrack.api;

import com.xiaomi.onetrack.context.OneTrackEvent;

/**
 * An event as the host tracked it. Advertising ids are not read, so an event carries none.
 */
public class TrackEvent extends OneTrackEvent {
    public String getAdId() {
        return "";
    }

    public String getAdKey() {
        return "";
    }
}

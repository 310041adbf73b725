package com.xiaomi.onetrack.event2;

import com.xiaomi.onetrack.context.OneTrackEvent;

/**
 * Builds the stored record of a tracked event; ad events are stored the same way under the ad
 * app id their caller gives.
 */
public final class EventFactory {
    private EventFactory() {
    }

    public static OneTrackEvent createEvent(String eventName, String appId, String channel, String params) {
        return new EventRecord(eventName, appId, channel, params);
    }

    public static OneTrackEvent createAdEvent(String eventName, String appId, String channel, String params) {
        return new EventRecord(eventName, appId, channel, params);
    }
}

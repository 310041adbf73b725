/*
 * Runnable that holds the four strings of a regular event until run, when EventFactory.createEvent
 * turns them into a OneTrackEvent and EventStore's shared instance receives it through saveAsync;
 * the final fields fix one event per task.
 */
package com.xiaomi.onetrack.context;

import com.xiaomi.onetrack.event2.EventFactory;
import com.xiaomi.onetrack.storage2.EventStore;

public final class BuildEventTask implements Runnable {

    public final String eventName;
    public final String appId;
    public final String channel;
    public final String params;

    public BuildEventTask(String eventName, String appId, String channel, String params) {
        this.eventName = eventName;
        this.appId = appId;
        this.channel = channel;
        this.params = params;
    }

    @Override
    public void run() {
        OneTrackEvent eventRecord = EventFactory.createEvent(eventName, appId, channel, params);
        EventStore.getInstance().saveAsync(eventRecord);
    }
}

package com.xiaomi.onetrack.storage;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.context.OneTrackEvent;
import com.xiaomi.onetrack.storage.model.EventRow;

/**
 * Stores a tracked event as a row of the event database, on the OneTrack thread.
 */
final class InsertTask implements Runnable {
    private final EventDatabase database;
    private final OneTrackEvent event;

    InsertTask(EventDatabase database, OneTrackEvent event) {
        this.database = database;
        this.event = event;
    }

    @Override
    public void run() {
        if (event == null) {
            return;
        }
        EventRow row = new EventRow();
        row.setAppId(event.getAppId());
        row.setPackageName(AppContext.getPackageName());
        row.setEventName(event.getEventName());
        row.setTimestamp(event.getCreateTime() > 0 ? event.getCreateTime() : System.currentTimeMillis());
        row.setData(event.getParams() == null ? null : event.getParams().toString());
        EventDatabase.insertEvent(database, row);
    }
}

/*
 * Runs as a task that inserts each event row of a batch into the given event database, one row at
 * a time, and then asks the upload scheduler to upload right away.
 */
package com.xiaomi.onetrack.a;

import com.xiaomi.onetrack.schedule.UploadScheduler;
import com.xiaomi.onetrack.storage.EventDatabase;
import com.xiaomi.onetrack.storage.batch.EventBatch;
import com.xiaomi.onetrack.storage.model.EventRow;

import java.util.List;

public class b_2 implements Runnable {
    public final EventDatabase b_4;
    public final EventBatch a;

    public b_2(EventDatabase eventDatabase, EventBatch data) {
        this.b_4 = eventDatabase;
        this.a = data;
    }


    @Override
    public void run() {
        EventBatch data = this.a;
        if (data != null) {
            List<EventRow> events = data.events;
            if (events != null && events.size() > 0) {
                for (EventRow event : events) {
                    EventDatabase.insertEvent(b_4, event);
                }
            }
        }
        // This runs even when the batch is null or has no rows, so every run triggers an upload.
        UploadScheduler.getInstance().triggerNow();
    }
}

package com.xiaomi.onetrack.storage.batch;

import com.xiaomi.onetrack.storage.model.EventRow;

import java.util.List;

/**
 * A batch of stored events read for sending; isLast when no more rows wait after it.
 */
public class EventBatch {
    public final int count;
    public final List<EventRow> events;
    public final boolean isLast;

    public EventBatch(int count, List<EventRow> events, boolean isLast) {
        this.count = count;
        this.events = events;
        this.isLast = isLast;
    }
}

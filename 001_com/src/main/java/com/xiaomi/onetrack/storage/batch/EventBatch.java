package com.xiaomi.onetrack.storage.batch;

import com.xiaomi.onetrack.storage.model.Event2;

import java.util.List;

/**
 * A batch of stored events read for sending; isLast when no more rows wait after it.
 */
public class EventBatch {
    /**
     * count goes with events. isLast false means rows remain, so another batch should be read.
     */
    public final int count;
    public final List<Event2> events;
    public final boolean isLast;

    public EventBatch(int count, List<Event2> events, boolean isLast) {
        this.count = count;
        this.events = events;
        this.isLast = isLast;
    }
}

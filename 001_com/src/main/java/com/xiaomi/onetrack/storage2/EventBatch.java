package com.xiaomi.onetrack.storage2;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Events read from the store for one upload: their JSON, how many, their row ids, and whether no
 * more rows wait after them.
 */
public class EventBatch {
    public final JSONArray events;
    public final int count;
    /**
     * count is the number of events, and eventIds holds their row ids.
     */
    public final ArrayList<Long> eventIds;
    public final boolean isLast;

    public EventBatch(JSONArray events, int count, ArrayList<Long> eventIds, boolean isLast) {
        this.events = events;
        this.count = count;
        this.eventIds = eventIds;
        this.isLast = isLast;
    }
}

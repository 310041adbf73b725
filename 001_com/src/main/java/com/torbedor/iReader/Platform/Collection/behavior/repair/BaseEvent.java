package com.torbedor.iReader.Platform.Collection.behavior.repair;

import org.json.JSONObject;

/**
 * One behaviour event as it is queued: written to the log file as {@link #toLogLine()}, one line
 * each, and sent in real time as {@link #toJsonString()}.
 */
public abstract class BaseEvent {

    protected final String id;
    protected final long createTime;

    public BaseEvent(String id) {
        this.id = id;
        // Stamped at construction, so it records when the event was made, not when it was written
        // or sent.
        this.createTime = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** The line written to the log file; the JSON form unless a subclass has its own. */
    public String toLogLine() {
        return toJsonString();
    }

    public String toJsonString() {
        JSONObject json = toJson();
        // A subclass that builds no JSON yields "" rather than null, and toLogLine returns the
        // same.
        return json == null ? "" : json.toString();
    }

    JSONObject toJson() {
        return buildEventJson();
    }

    JSONObject buildEventJson() {
        return null;
    }
}

package com.xiaomi.onetrack.storage.model;

import android.text.TextUtils;

/**
 * One row of the event database: the event's JSON data with its app, package, name, type, time,
 * row id and how often sending it was retried.
 */
public class EventRow {
    private int id;
    private String appId;
    private String packageName;
    private String eventName;
    private int type;
    private long timestamp;
    private String data;
    private int retryCount;

    /** An event is stored only with a name and data. */
    public boolean isValid() {
        return !TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(data);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}

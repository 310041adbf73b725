/*
 * Holds one event record (name, content, category, session id, type, timestamp and a delivery
 * status), filled through setters and checked for completeness by isValid.
 */
package com.xiaomi.onetrack.event;

import android.text.TextUtils;

import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

public class BatchEvent {
    private static final String logTag;
    static{
        logTag = StringDecoder.decode(new byte[]{}, "");
    }


    private String eventName;
    private int type;
    private long timestamp;
    /**
     * content, category and sessionId start as empty strings while eventName starts as null, so a
     * freshly built instance fails isValid until the three checked fields are set.
     */
    private String content = "";
    private String category = "";
    private String sessionId = "";

    /**
     * Status values run from 0 to 2 and every new instance starts at STATUS_PENDING; setStatus
     * stores whatever int it is given.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_FAILED = 2;

    private int status = STATUS_PENDING;


    public String getSessionId() {
        return sessionId;
    }

    public int getType() {
        return type;
    }

    public String getEventName() {
        return eventName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }

    public String getCategory() {
        return category;
    }

    public int getStatus() {
        return status;
    }

    /**
     * An event is valid only when eventName, content and category are all non-empty; sessionId,
     * type, timestamp and status are not consulted. Any exception yields false after a debug log.
     */
    public boolean isValid() {
        try {
            return !TextUtils.isEmpty(eventName)
                    && !TextUtils.isEmpty(content)
                    && !TextUtils.isEmpty(category);
        } catch (Exception e) {
            OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, "") + e.getMessage());
        }
        return false;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

/*
 * Builds a OneTrackEvent from a JSON string and splits one array inside it into BatchEvent
 * records. The constructor sets name, app id, channel and creation time, reads a nested object
 * from the root, stores the root as params and looks up a priority from ConfigStore. It then
 * parses the array into events and removes it from the nested object.
 */
package com.xiaomi.onetrack.event;

import android.text.TextUtils;

import com.xiaomi.onetrack.cache.ConfigStore;
import com.xiaomi.onetrack.context.OneTrackEvent;
import com.xiaomi.onetrack.util.OneTrackLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventBatch extends OneTrackEvent {
    private static final String logTag;
    static {
        logTag = StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Stays null when the JSON has no usable array or parsing fails, so callers of getEvents must
     * handle null as well as a list.
     */
    private List<BatchEvent> events = null;

    public EventBatch(String eventName, String channel, String category, String json) {
        try {
            this.setEventName(eventName);
            this.setAppId(category);
            this.setChannel(channel);
            this.setCreateTime(System.currentTimeMillis());

            JSONObject root = new JSONObject(json);
            JSONObject content = root.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            this.setParams(root);

            int priority = ConfigStore.getInstance().getIntOr(eventName, category, StringDecoder.decode(new byte[]{}, ""), 0);
            this.setPriority(priority);

            // Parsing must run before stripEventArray, since stripping removes the very array that
            // parseEvents reads; in the other order events would stay null.
            this.parseEvents(content);
            this.stripEventArray(content);
        } catch (Exception e) {
            OneTrackLogger.error(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + e.toString());
        }
    }


    private void stripEventArray(JSONObject content) {
        if (content == null) {
            return;
        }

        if (content.has(Keys.extra)) {
            content.remove(Keys.extra);
        }
    }

    public List<BatchEvent> getEvents() {
        return events;
    }

    /**
     * Each record takes the batch's event name as content, its channel as sessionId, its app id as
     * category and its creation time as timestamp; only the array entry becomes the record's
     * eventName.
     */
    public void parseEvents(JSONObject content) {
        if (content == null) {
            return;
        }

        try {
            JSONArray array = content.optJSONArray(Keys.extra);
            if (array == null || array.length() <= 0) {
                return;
            }
            ArrayList<BatchEvent> eventsList = new ArrayList<BatchEvent>();
            for (int i = 0; i < array.length(); i++) {
                String name = array.optString(i);
                // Empty or missing entries are skipped, so an array of three strings with one
                // empty yields two records.
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // Entries that pass these contains checks get a separator and a fresh random UUID
                // appended, so identical entries become distinct names.
                if (name.contains(StringDecoder.decode(new byte[]{}, ""))) {
                    if (!name.contains(StringDecoder.decode(new byte[]{}, ""))) {
                        if (name.contains(StringDecoder.decode(new byte[]{}, ""))) {
                            name = name + StringDecoder.decode(new byte[]{}, "") + UUID.randomUUID().toString();
                        } else {
                            name = name + StringDecoder.decode(new byte[]{}, "") + UUID.randomUUID().toString();
                        }
                    }
                }
                BatchEvent event = new BatchEvent();
                event.setContent(getEventName());
                event.setSessionId(getChannel());
                event.setTimestamp(getCreateTime());
                event.setCategory(getAppId());
                event.setEventName(name);
                eventsList.add(event);
            }
            // The list is assigned only after the whole loop finishes; a throw partway through
            // leaves events unchanged.
            events = eventsList;
        } catch (Throwable e) {
            OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, "") + e.getMessage());
        }
    }
}

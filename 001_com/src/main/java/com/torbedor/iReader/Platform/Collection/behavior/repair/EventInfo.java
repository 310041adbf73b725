package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * An event of the default queue: topic, event id and its fields (a map, or a text kept as given).
 * Its log line is date, topic, event id and the fields as JSON, tab separated.
 */
public class EventInfo extends BaseEvent {

    private final String topic;
    private final String content;

    public EventInfo(String topic, String eventId, Map<String, String> segmentation) {
        super(eventId);
        this.topic = topic;
        JSONObject json = new JSONObject();
        if (segmentation != null) {
            for (Map.Entry<String, String> e : segmentation.entrySet()) {
                if (!TextUtils.isEmpty(e.getKey()) && e.getValue() != null) {
                    try {
                        json.put(e.getKey(), e.getValue());
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        this.content = json.toString();
    }

    public EventInfo(String topic, String eventId, String content) {
        super(eventId);
        this.topic = topic;
        this.content = content == null ? "" : content;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public String toLogLine() {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(createTime));
        return date + "\t" + topic + "\t" + id + "\t" + content;
    }

    @Override
    JSONObject buildEventJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("topic", topic);
            json.put("event_id", id);
            json.put("time", createTime);
            json.put("params", content);
        } catch (Exception ignore) {
        }
        return json;
    }
}

/*
 * OneTrackEvent built from raw strings: the constructor sets name, channel and app id, stamps the
 * creation time with the current clock, parses params as JSON and asks ConfigStore for the
 * priority, passing 1 as the fallback.
 */
package com.xiaomi.onetrack.event2;

import com.xiaomi.onetrack.cache.ConfigStore;
import com.xiaomi.onetrack.context.OneTrackEvent;
import com.xiaomi.onetrack.util.OneTrackLogger;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONObject;

public class EventRecord extends OneTrackEvent {

    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    public EventRecord(String eventName, String appId, String channel, String params) {
        // Any failure, such as params not being valid JSON, is logged and skips the later setters,
        // leaving params null and priority zero, so isValid then returns false.
        try {
            setEventName(eventName);
            setChannel(channel);
            setAppId(appId);
            setCreateTime(System.currentTimeMillis());
            setParams(new JSONObject(params));
            setPriority(ConfigStore.getInstance().getIntOr(eventName, channel, StringDecoder.decode(new byte[]{}, ""), 1));
        } catch (Exception e) {
            String message = StringDecoder.decode(new byte[]{}, "") + e.toString();
            OneTrackLogger.error(StringDecoder.decode(new byte[]{}, ""), message);
        }
    }
}

/*
 * Static entry points that wrap the event fields in a BuildEventTask or BuildAdEventTask and post
 * it to TaskExecutor, so building and saving happen when that task runs, not inside these methods.
 */
package com.xiaomi.onetrack.context;

import com.xiaomi.onetrack.async.TaskExecutor;

import mimo_1011.strings.codec.StringDecoder;

public class EventDispatcher {

    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    public static void trackEvent(String eventName, String appId, String channel, String params) {
        BuildEventTask task = new BuildEventTask(eventName, appId, channel, params);
        TaskExecutor.post(task);
    }

    public static void trackAdEvent(String eventName, String appId, String channel, String params) {
        BuildAdEventTask task = new BuildAdEventTask(eventName, appId, channel, params);
        TaskExecutor.post(task);
    }
}

// Stand-in for the APM app-log SDK (not served by a registry). Nothing is registered with a server here: an
// instance has no device id (empty) and its listeners are kept but never told of one; events are dropped.
package com.apm.applog;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
    private static final Map<String, a_2> INSTANCES = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<b> listeners = new CopyOnWriteArrayList<>();

    /** Starts the SDK with these settings: here it only makes the instance of the aid. */
    public static void I(Context context, d config) {
        t(config.getAid());
    }

    /** The instance of this aid. */
    public static a_2 t(String aid) {
        String key = aid == null ? "" : aid;
        a_2 instance = INSTANCES.get(key);
        if (instance == null) {
            instance = new a_2();
            a_2 old = INSTANCES.putIfAbsent(key, instance);
            if (old != null) {
                instance = old;
            }
        }
        return instance;
    }

    /** Records a page session event: dropped. */
    public static void p0(Object event) {
    }

    /** Adds a device-id listener. */
    public void a(b listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** The device id: none. */
    public String l() {
        return "";
    }
}

package com.ap.android.trunk.sdk.core.report;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the AP SDK's event reports (session or slot, event code, JSON payload, time) and hands
 * them on in batches. No report server is configured in this build, so a flushed batch goes to
 * the SDK log and is dropped. At most MAX_PENDING reports wait; older ones give way.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    /**
     * Cap on waiting reports. At the cap the oldest is removed before the new one is added.
     */
    private static final int MAX_PENDING = 100;
    private static final EventTracker INSTANCE = new EventTracker();

    private final List<JSONObject> pending = new ArrayList<>();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Queues one report; with immediately set, the queue is flushed at once.
     */
    public void track(String id, String code, String payload, long time, boolean immediately) {
        JSONObject report = new JSONObject();
        // A report that cannot be built is logged and dropped, never queued.
        try {
            report.put("id", id);
            report.put("code", code);
            report.put("payload", payload);
            report.put("time", time);
        } catch (Exception e) {
            LogUtils.w(TAG, "report not built", e);
            return;
        }
        // pending is the lock for every read and write of the queue, since track and flush may run
        // on different threads.
        synchronized (pending) {
            // Example: with 100 waiting, the 101st report drops the first, so the queue stays at
            // 100.
            if (pending.size() >= MAX_PENDING) {
                pending.remove(0);
            }
            pending.add(report);
        }
        if (immediately) {
            flush();
        }
    }

    public void flush() {
        List<JSONObject> batch;
        synchronized (pending) {
            // An empty queue writes no log line.
            if (pending.isEmpty()) {
                return;
            }
            // Copy, then clear, under the lock. Reports added during the log call go to the next
            // batch, and logging happens outside the lock.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        LogUtils.i(TAG, "reports not sent (no report server): " + batch);
    }
}

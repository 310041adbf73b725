package com.ap.android.trunk.sdk.core.report;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Reports an SDK event with its parameters through the EventTracker, at once.
 */
public final class ReportSender {
    private ReportSender() {
    }

    public static void report(AdEvent event, Map<String, Object> params) {
        // A null map sends an empty payload object.
        JSONObject payload = params == null ? new JSONObject() : new JSONObject(params);
        // Each report gets a fresh random id and is flushed at once.
        EventTracker.getInstance().track(UUID.randomUUID().toString(), event.code, payload.toString(),
                System.currentTimeMillis(), true);
    }
}

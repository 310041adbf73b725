package com.dorbetor.store;

import android.util.Base64;

import org.json.JSONObject;

/** Turns an encoded message into the JSON text it is logged and cached as: {"pb": base64}. */
public final class ReportParams {
    private static final ReportParams INSTANCE = new ReportParams();

    private ReportParams() {
    }

    public static ReportParams getInstance() {
        return INSTANCE;
    }

    public String toJson(byte[] message) {
        try {
            JSONObject json = new JSONObject();
            // NO_WRAP keeps the base64 on one line. A null message gives an empty "pb" value, not
            // a missing key.
            json.put("pb", message == null ? "" : Base64.encodeToString(message, Base64.NO_WRAP));
            return json.toString();
        } catch (Exception e) {
            // Any failure yields an empty JSON object, never null.
            return "{}";
        }
    }
}

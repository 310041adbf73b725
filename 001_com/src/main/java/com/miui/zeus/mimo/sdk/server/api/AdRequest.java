package com.miui.zeus.mimo.sdk.server.api;

import com.miui.zeus.mimo.sdk.AdCallback;
import com.miui.zeus.mimo.sdk.server.http.URLParser;

import java.util.UUID;

/** One ad request for a slot: its id, type, slot config, callback and start time. */
public class AdRequest {
    private final String requestId;
    private final String positionId;
    private final String type;
    private final URLParser.AdConfig adConfig;
    private final AdCallback callback;
    private final long startTime;

    public AdRequest(String positionId, String type, URLParser.AdConfig adConfig, AdCallback callback) {
        // Each instance gets a fresh random id, so two requests for the same slot never share one.
        this.requestId = UUID.randomUUID().toString();
        this.positionId = positionId;
        this.type = type;
        this.adConfig = adConfig;
        this.callback = callback;
        // The time is taken when the request is built, not when it is sent.
        this.startTime = System.currentTimeMillis();
    }

    public String getRequestId() {
        return requestId;
    }

    public String getPositionId() {
        return positionId;
    }

    /** The network type, "0" or "1". */
    public String getType() {
        return type;
    }

    public URLParser.AdConfig getAdConfig() {
        return adConfig;
    }

    public AdCallback getCallback() {
        return callback;
    }

    public long getStartTime() {
        return startTime;
    }
}

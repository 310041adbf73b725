package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.http.URLParser;

import java.util.HashMap;
import java.util.Map;

/** A resource to cache for an ad: the ad's id and slot config, the headers to send, and whether it is kept. */
public class LoadRequest {
    private final String adId;
    private final URLParser.AdConfig adConfig;
    private final boolean persistent;
    /**
     * Starts empty. Callers add headers through the map getHeaders returns, which is this same
     * map.
     */
    private final Map<String, String> headers = new HashMap<>();

    public LoadRequest(String adId, URLParser.AdConfig adConfig, boolean persistent) {
        this.adId = adId;
        this.adConfig = adConfig;
        this.persistent = persistent;
    }

    public String getAdId() {
        return adId;
    }

    public URLParser.AdConfig getAdConfig() {
        return adConfig;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

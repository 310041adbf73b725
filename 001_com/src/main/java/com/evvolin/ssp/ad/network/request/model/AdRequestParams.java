package com.evvolin.ssp.ad.network.request.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The fields of an ad request (slot, size, count, ...), sent as a JSON body. */
public class AdRequestParams {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public AdRequestParams put(String key, Object value) {
        // Putting a key again replaces its value. Returns this so puts can be chained.
        params.put(key, value);
        return this;
    }

    public String toJson() {
        return new JSONObject(params).toString();
    }
}

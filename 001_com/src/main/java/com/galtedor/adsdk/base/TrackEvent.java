package com.galtedor.adsdk.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One event of an ad to tell its tracking links about, with the values of the links' macros
 * (such as __DOWN_X__) already known.
 */
public class TrackEvent {
    public final String name;
    public final List<String> urls;

    public TrackEvent(String name, List<String> urls, Map<String, String> macros) {
        this.name = name;
        this.urls = new ArrayList<>();
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (url == null || url.isEmpty()) {
                continue;
            }
            String filled = url;
            if (macros != null) {
                for (Map.Entry<String, String> e : macros.entrySet()) {
                    filled = filled.replace(e.getKey(), e.getValue());
                }
            }
            this.urls.add(filled);
        }
    }
}

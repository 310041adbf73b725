package com.torbedor.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page that names itself for page-view events: its url and extra properties.
 */
public interface ScreenAutoTracker {

    String getScreenUrl();

    /**
     * A JSONException thrown while building the properties passes to the caller.
     */
    JSONObject getTrackProperties() throws JSONException;
}

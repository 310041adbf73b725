package com.torbedor.iReader.idea.bean;

import org.json.JSONObject;

/** Something sent to the cloud as a JSON object. */
public interface JsonConvertible {
    /**
     * The JSON object the cloud receives for this item.
     */
    JSONObject getJSONObject();
}

package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * The "extension" object of a task config, kept as given.
 */
public class Extension {

    /**
     * Empty rather than null, so the opt methods work on an instance made without parseJSON.
     */
    private JSONObject json = new JSONObject();

    public static Extension parseJSON(JSONObject object) {
        if (object == null) {
            return null;
        }
        Extension extension = new Extension();
        // The object is kept by reference, so later changes to it show through this extension.
        extension.json = object;
        return extension;
    }

    public String optString(String key) {
        return json.optString(key, "");
    }

    public int optInt(String key) {
        return json.optInt(key);
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

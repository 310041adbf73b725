package com.telrono.advlib.__remote__.framework.config;

import org.json.JSONObject;

/**
 * The SDK's remote switches and settings by key. They are empty until a config is fetched; no
 * config server is set, so every switch reads off.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile JSONObject config = new JSONObject();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Takes a fetched config. */
    public void update(JSONObject config) {
        // null resets the config to empty, so the getters never see a null config.
        this.config = config == null ? new JSONObject() : config;
    }

    /** The setting as a JSON object, or null when there is none. */
    public JSONObject getJson(String key) {
        return config.optJSONObject(key);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return config.optBoolean(key, false);
    }
}

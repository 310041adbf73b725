package com.xiaomi.onetrack.util;

import org.json.JSONObject;

/**
 * The server addresses of OneTrack, as the remote config gives them. Until a config has set them
 * they are empty, and requests to them fail.
 */
public class ConfigCenter {
    private static final ConfigCenter INSTANCE = new ConfigCenter();

    /**
     * Empty, not null, until a config sets them. Volatile so a sender on another thread sees the
     * update.
     */
    private volatile String configUrl = "";
    private volatile String uploadUrl = "";

    private ConfigCenter() {
    }

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /** Takes the addresses the config names ("config_url", "upload_url"); absent ones stay. */
    public void updateConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        // An absent key keeps the current address. A present key replaces it with its value as
        // text.
        configUrl = config.optString("config_url", configUrl);
        uploadUrl = config.optString("upload_url", uploadUrl);
    }
}

package com.ap.android.trunk.sdk.core.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's remote config as fetched: its version, the whole config object, the list of server
 * config entries, and the deeplink settings (switch, whitelisted ad sources, browser package).
 * An empty config (nothing fetched) has an empty version and no entries.
 */
public class AppLinkConfig {
    private final JSONObject config;

    public AppLinkConfig(JSONObject config) {
        // A null config becomes an empty object, so every getter below works without null checks.
        this.config = config == null ? new JSONObject() : config;
    }

    public String getVersion() {
        return config.optString("version", "");
    }

    public boolean isNotEmpty() {
        // False for an empty config. Any key at all counts as not empty.
        return config.length() > 0;
    }

    /**
     * Returns the held object itself, so changes made through it are seen by this config.
     */
    public JSONObject getConfigObject() {
        return config;
    }

    public JSONArray getList() {
        JSONArray list = config.optJSONArray("list");
        // A missing or non-array "list" gives a new empty array, which is not stored back.
        return list == null ? new JSONArray() : list;
    }

    private JSONObject deeplink() {
        JSONObject deeplink = config.optJSONObject("deeplink");
        return deeplink == null ? new JSONObject() : deeplink;
    }

    /** Empty when the deeplink switch is off. */
    public String getDeeplinkSwitch() {
        return deeplink().optString("switch", "");
    }

    public List<String> getWhitelist() {
        List<String> list = new ArrayList<>();
        JSONArray array = deeplink().optJSONArray("whitelist");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each entry is taken as text, so numbers become their text form.
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public String getBrowserPackage() {
        return deeplink().optString("browser_package", "");
    }
}

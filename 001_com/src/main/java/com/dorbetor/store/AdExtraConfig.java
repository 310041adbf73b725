package com.dorbetor.store;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Extra settings of an ad source, from its "ext" JSON. {@link #apply} takes the app-wide defaults
 * from the start-up config; a source's own values win over them.
 */
public class AdExtraConfig {
    /**
     * Volatile and replaced whole, so readers see the old or the new defaults, never a mix.
     */
    private static volatile JSONObject defaults = new JSONObject();

    private final JSONObject values;

    public AdExtraConfig() {
        this(new JSONObject());
    }

    private AdExtraConfig(JSONObject values) {
        this.values = values;
    }

    /** The settings of a source's ext JSON (empty when it is missing or not JSON). */
    public static AdExtraConfig create(String extJson) {
        if (TextUtils.isEmpty(extJson)) {
            return new AdExtraConfig();
        }
        try {
            return new AdExtraConfig(new JSONObject(extJson));
        } catch (Exception e) {
            AdLog.log("AdExtraConfig", "bad ext: " + e.getMessage());
            return new AdExtraConfig();
        }
    }

    /** Takes the app-wide defaults from the start-up config's JSON. */
    public static void apply(String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            // A config that does not parse keeps the previous defaults.
            defaults = new JSONObject(configJson);
        } catch (Exception e) {
            AdLog.log("AdExtraConfig", "bad config: " + e.getMessage());
        }
    }

    public String getString(String key, String defValue) {
        // A key present in the source's ext wins, even with an empty value; defaults apply only
        // when it is absent.
        if (values.has(key)) {
            return values.optString(key, defValue);
        }
        return defaults.optString(key, defValue);
    }
}

package com.ap.android.trunk.sdk.core.config;

import org.json.JSONObject;

/**
 * The ad part of the remote config: the publisher id ("ad" → "publisher_id"), empty until a
 * config has been fetched. Reached as getConfig(INSTANCE).
 */
public class SdkConfigManager {
    public static final SdkConfigManager INSTANCE = new SdkConfigManager();

    private SdkConfigManager() {
    }

    public static SdkConfigManager getConfig(SdkConfigManager manager) {
        return manager;
    }

    public AdConfig getAdConfig() {
        // Built fresh from the current remote config on every call, so it follows the latest
        // successful fetch.
        JSONObject config = RemoteConfigManager.Holder.INSTANCE.getAppLinkConfig().getConfigObject();
        return new AdConfig(config.optJSONObject("ad"));
    }

    public static final class AdConfig {
        private final JSONObject ad;

        AdConfig(JSONObject ad) {
            // A missing "ad" object becomes an empty one, so getPublisherId falls back to its
            // default instead of throwing.
            this.ad = ad == null ? new JSONObject() : ad;
        }

        public String getPublisherId() {
            return ad.optString("publisher_id", "");
        }
    }
}

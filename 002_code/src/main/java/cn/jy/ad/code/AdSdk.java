package cn.jy.ad.code;

import android.content.Context;

import org.json.JSONObject;

/** Entry points shared by the SDK's classes. */
public final class AdSdk {
    private static AdConfigManager configManager;

    private AdSdk() {
    }

    /**
     * Synchronized so concurrent first calls share one manager; the cache store is attached before
     * the manager is returned.
     */
    public static synchronized AdConfigManager getConfigManager() {
        if (configManager == null) {
            configManager = new AdConfigManager();
            configManager.cacheStore = new CacheStore();
        }
        return configManager;
    }

    /**
     * A null object gives "" instead of null.
     */
    public static String getJsonString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    /** The extra request fields that the host stored with {@link ExtraConfig}, or null. */
    public static String loadCachedExtra(Context context) {
        return new SdkPrefs(context).getString("extra");
    }
}

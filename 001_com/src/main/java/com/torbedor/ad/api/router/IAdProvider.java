package com.torbedor.ad.api.router;

/**
 * The ad module's entry: init names the plugin that brings the ad SDKs. The SDKs load their ads
 * through the ad proxy; without a plugin nothing is shown.
 */
public class IAdProvider {

    /**
     * The field is volatile so that a value set by init on one thread is seen by getPluginId on
     * others. It stays null until init.
     */
    private static volatile String pluginId;

    public static void init(String adPluginId) {
        pluginId = adPluginId;
    }

    public static String getPluginId() {
        return pluginId;
    }
}

/*
 * Registers an id only: never matches a URL and returns no plugin info, so createHolder yields
 * null.
 */
package plugin.route;

import android.net.Uri;

public class ConfigRoute extends PluginRoute {
    public static final String PLUGIN_ID = "pluginwebdiff_config";


    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }

    @Override
    public String[] getPluginInfo(String url, Uri uri, int matchType) {
        return null;
    }

    @Override
    public int getMatchLevel(String url, Uri uri) {
        return 0;
    }
}

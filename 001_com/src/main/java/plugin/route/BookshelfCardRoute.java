/*
 * Never matches a URL, since getMatchLevel always returns 0; if asked directly it still names the
 * DigestFragment page with an empty extra and the base version.
 */
package plugin.route;

import android.net.Uri;

public class BookshelfCardRoute extends PluginRoute {

    public static final String PLUGIN_ID = "pluginwebdiff_bookshelfcard";

    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }

    @Override
    public String[] getPluginInfo(String url, Uri uri, int matchType) {
        String extra = "";
        String clsName = "DigestFragment";
        return new String[]{PLUGIN_ID, getVersion(), clsName, extra};

    }

    @Override
    public int getMatchLevel(String url, Uri uri) {
        return 0;
    }


}

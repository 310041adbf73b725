/*
 * Routes group detail URLs to the CircleDetailFragment page, while isEnabled reports false for
 * this route.
 */
package plugin.route;

import android.net.Uri;

import com.torbedor.iReader.plugin.dync.PluginUriResolver;

public class DjGroupRoute extends PluginRoute {

    public static final String PLUGIN_ID = "pluginwebdiff_djgroup";

    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }

    @Override
    public String[] getPluginInfo(String url, Uri uri, int matchType) {
        // matchType is ignored, so every match gets the same page and an empty extra.
        return new String[]{PLUGIN_ID, getVersion(), "CircleDetailFragment", ""};
    }

    @Override
    public int getMatchLevel(String url, Uri uri) {
        int match = 0;
        // All tests are case-sensitive substring checks on the raw URL: app version code at least
        // 650, a Group.Show or Sns_Group.Show action, no assn_ id in either spelling, and no
        // from=dtopic.
        if (PluginUriResolver.getAppVersionCode() >= 650
                && (url.contains("ca=Group.Show") || url.contains("ca=Sns_Group.Show")) && (!url.contains("id=assn_") && !url.contains("Id=assn_")) && !url.contains("from=dtopic")) {
            match = 1;
        }
        return match;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}

/*
 * Routes under the id main to a web page shown without a title. For matchType 1, getPluginInfo
 * names WebFragment and buildBundle fills the page arguments; other types get null from both.
 */
package plugin.route;

import android.net.Uri;
import android.os.Bundle;

public class MainRoute extends PluginRoute {

    @Override
    public Bundle buildBundle(String url, Uri uri, Bundle extras, int matchType) {
        // A null extras is replaced so type 1 always returns a bundle; any other type returns null
        // instead of the caller's extras.
        if (extras == null) {
            extras = new Bundle();
        }
        switch (matchType) {
            case 1:
                extras.putString("url", "http://www.baidu.com");
                extras.putBoolean("isShowTitle", false);
                break;
            default:
                return null;
        }
        return extras;
    }

    @Override
    public int getMatchLevel(String url, Uri uri) {
        int match = 0;
        // Drops the first character, the leading slash, before comparing with a class name; the
        // result is 0 whatever the path.
        String path = uri.getPath();
        if (path.length() > 0) {
            path = path.substring(1, path.length());
        }
        if (path.equals("com.torbedor.iReader.ui.fragment.DiscoverFragment")) {
        }
        return match;
    }

    @Override
    public String getPluginId() {
        return "main";
    }

    @Override
    public String[] getPluginInfo(String url, Uri uri, int matchType) {
        switch (matchType) {
            case 1:
                return new String[]{"main", getVersion(), "com.torbedor.iReader.ui.fragment.WebFragment", ""};
            default:
                return null;
        }
    }

}

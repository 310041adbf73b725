/*
 * Base for URL routes: a caller gets a level from getMatchLevel, then createHolder passes it as
 * matchType to getPluginInfo and buildBundle to fill a PluginHolder.
 */
package plugin.route;

import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginHolder;
import com.torbedor.iReader.plugin.dync.PluginUriResolver;

public abstract class PluginRoute {

    public abstract String getPluginId();

    /**
     * Expected to return id, version, page name and extra, in that order, or null for no page.
     */
    public abstract String[] getPluginInfo(String paramString, Uri paramUri, int paramInt);

    public abstract int getMatchLevel(String paramString, Uri paramUri);

    public boolean isEnabled() {
        return true;
    }

    public Bundle buildBundle(String url, Uri uri, Bundle extras, int matchType) {
        return extras;
    }


    /**
     * Gives Integer.MAX_VALUE as text from app version code 700 on, and 0 below it.
     */
    public String getVersion() {
        String version = "";
        if (PluginUriResolver.getAppVersionCode() >= 700) {
            version = String.valueOf(Integer.MAX_VALUE);
        } else {
            version = String.valueOf(0);
        }
        return version;
    }


    /**
     * Any result other than a four-element array gives null; values[1] must be numeric text, since
     * Double.parseDouble throws on anything else, such as an empty string.
     */
    public PluginHolder createHolder(String uriString, Uri uri, Bundle extras, int matchLevel) {
        PluginHolder holder = null;
        String[] values = getPluginInfo(uriString, uri, matchLevel);
        if (values != null && values.length == 4) {
            holder = new PluginHolder();
            holder.mPluginId = values[0];
            holder.mPluginVersion = Double.parseDouble(values[1]);
            holder.mPageName = values[2];
            holder.mExtra = values[3];
            holder.bundle = buildBundle(uriString, uri, extras, matchLevel);
        }
        return holder;
    }

}

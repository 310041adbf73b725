package com.torbedor.iReader.plugin.dync;

import android.os.Bundle;

/**
 * A page of a web plugin that an url names: the plugin, the version it needs, the page's class
 * name, the url's extra data, the page's arguments, and whether the plugin is installed.
 */
public class PluginHolder {
    /**
     * A plain holder: nothing here checks the fields, and a version of 0 is the unset value.
     */
    public String mPluginId;
    public double mPluginVersion;
    public String mPageName;
    public String mExtra;
    public Bundle bundle;
    public boolean mIsInstalled;
}

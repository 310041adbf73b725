package com.torbedor.router.api;

/** How the router reaches the classes of plugins. */
public interface RouterPluginCallBack {

    /** The class loader of the plugin; null for the app's own. */
    ClassLoader fetchClassLoaderByName(String pluginName);

    /** A page of a plugin was opened by its class name. */
    void onSavePluginPage(String pluginName, String className);
}

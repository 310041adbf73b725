// Stand-in for the Pangle plugin framework "Zeus" (not served by a registry): an installed plugin. None is ever loaded.
package com.bytedance.pangle.plugin;

import android.content.pm.ActivityInfo;

import java.util.HashMap;

public class Plugin {
    public ClassLoader mClassLoader;
    public final HashMap<String, ActivityInfo> pluginActivities = new HashMap<>();
    private volatile boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }
}

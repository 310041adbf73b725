package com.torbedor.iReader.plugin;

import dalvik.system.DexClassLoader;

/**
 * The class loader of one installed plugin's dex. loadClass answers null instead of throwing
 * when the plugin has no such class, so a caller can ask the host next.
 */
public class PluginDexClassLoader extends DexClassLoader {

    private final String pluginId;
    private final String pathInfo;

    public PluginDexClassLoader(String pluginId, String dexPath, String optimizedDirectory, String librarySearchPath,
                              String pathInfo, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
        this.pluginId = pluginId;
        this.pathInfo = pathInfo;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPathInfo() {
        return pathInfo;
    }

    @Override
    public Class<?> loadClass(String name) {
        try {
            return super.loadClass(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}

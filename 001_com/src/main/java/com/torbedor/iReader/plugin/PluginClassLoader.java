package com.torbedor.iReader.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application's class loader once plugins run: classes come from the app first, then from
 * the dex of the plugins added to it (the TTS engine, the web plugins).
 */
public class PluginClassLoader extends ClassLoader {

    private final List<PluginDexClassLoader> dexLoaders = new CopyOnWriteArrayList<>();

    public PluginClassLoader(ClassLoader parent) {
        super(parent);
    }

    public void addDexLoader(PluginDexClassLoader loader) {
        if (loader == null) {
            return;
        }
        clearPlugin(loader.getPluginId());
        dexLoaders.add(loader);
    }

    /** Forgets the plugin's dex, e.g. before it is installed again. */
    public void clearPlugin(String pluginId) {
        for (PluginDexClassLoader loader : dexLoaders) {
            if (pluginId != null && pluginId.equals(loader.getPluginId())) {
                dexLoaders.remove(loader);
            }
        }
    }

    public boolean hasPlugin(String pluginId) {
        for (PluginDexClassLoader loader : dexLoaders) {
            if (pluginId != null && pluginId.equals(loader.getPluginId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        for (PluginDexClassLoader loader : dexLoaders) {
            Class<?> c = loader.loadClass(name);
            if (c != null) {
                return c;
            }
        }
        throw new ClassNotFoundException(name);
    }
}

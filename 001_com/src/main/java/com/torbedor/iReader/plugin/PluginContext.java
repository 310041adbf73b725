/*
 * A context wrapper that serves one plugin's classes, assets, resources and theme from its own
 * package file and delegates everything else to the host context. initPlugin must run first,
 * because it fills the plugin id, package path, library path and path info that the loaders use.
 * Class loading goes to a plugin dex loader first and the host loader second. Assets come from an
 * AssetManager built on the plugin's file, and resources and theme are layered on those assets
 * with the host's display metrics, configuration and theme.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.hotfix.Plug_Manifest;

import java.lang.reflect.Method;

public class PluginContext extends ContextWrapper {
    /**
     * Host context. It supplies the class loader, the private lib directory and display settings,
     * and its resources are the fallback when plugin resources fail.
     */
    private Context context;
    private String apkPath;
    private String libPath;
    public String pathInfo;
    private AssetManager assets = null;
    private Resources resources = null;
    private Resources.Theme theme = null;
    private ClassLoader classLoader = null;
    public String pluginId;

    public Plug_Manifest manifest;

    public PluginContext(Context base) {
        super(base);
        context = base;
    }

    /**
     * Builds a new pair of loaders on every call and replaces the cached ones, unlike
     * getClassLoader, which builds them once.
     */
    public ClassLoader createClassLoader() {
        Context context = this.context;
        try {
            String PATH_SEPERATOR = System.getProperty("path.separator", ":");
            // The plugin's library path comes first, then the app's private lib directory, joined
            // by the platform path separator (":" by default).
            String mLibPath = libPath + PATH_SEPERATOR + context.getDir("lib", Context.MODE_PRIVATE);
            dexLoader = new PluginDexClassLoader(pluginId, apkPath, PluginUtil.getDexCacheParentDirectPath(pluginId), mLibPath, this.pathInfo,
                    context.getClassLoader());
            classLoader = new ClassLoader(context.getClassLoader()) {

                @Override
                public Class<?> loadClass(String className) throws ClassNotFoundException {
                    Class<?> clasz = dexLoader.loadClass(className);
                    if (clasz == null) {
                        clasz = getParent().loadClass(className);
                    }
                    if (clasz == null) {
                        throw new ClassNotFoundException(className);
                    }
                    return clasz;
                }
            };
            return classLoader;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared by both loader builders. The anonymous loaders read this field at each lookup, so a
     * later rebuild also changes what earlier loaders use.
     */
    private PluginDexClassLoader dexLoader = null;

    public void initPlugin(String pluginId) {
        this.pluginId = pluginId;
        apkPath = PluginUtil.getAPKPath(pluginId);
        libPath = PluginUtil.getLibFileInside(pluginId);
        pathInfo = PluginUtil.getPathInfo(pluginId);
        // The manifest is read from disk through a fresh plugin object for this id.
        Plug_Manifest metaInfo = ((PluginBase) PluginFactory.createPlugin(pluginId)).getPluginMeta();
        manifest = metaInfo;
    }

    @Override
    public AssetManager getAssets() {
        if (assets == null) {
            try {
                // AssetManager is built by reflection and given the plugin file through
                // addAssetPath. On failure the host assets are returned and nothing is cached, so
                // the next call retries.
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assetManager, apkPath);
                assets = assetManager;
            } catch (Exception e) {
                e.printStackTrace();
                return context.getAssets();
            }
        }
        return assets;
    }

    @Override
    public ClassLoader getClassLoader() {
        Context context = this.context;

        if (classLoader == null) {
            try {
                String PATH_SEPERATOR = System.getProperty("path.separator", ":");
                String mLibPath = libPath + PATH_SEPERATOR + context.getDir("lib", Context.MODE_PRIVATE);
                dexLoader = new PluginDexClassLoader(pluginId, apkPath, PluginUtil.getDexCacheParentDirectPath(pluginId), mLibPath, this.pathInfo,
                        context.getClassLoader());
                classLoader = new ClassLoader(context.getClassLoader()) {

                    @Override
                    public Class<?> loadClass(String className) throws ClassNotFoundException {
                        Class<?> clasz = dexLoader.loadClass(className);
                        if (clasz == null) {
                            clasz = getParent().loadClass(className);
                        }
                        if (clasz == null) {
                            throw new ClassNotFoundException(className);
                        }
                        return clasz;
                    }
                };
                // For plugin_tts, the dex loader is also handed to the application's class loader
                // when that loader is a PluginClassLoader.
                if ("plugin_tts".equals(pluginId)) {
                    ClassLoader loader = IreaderApplication.getInstance().getClassLoader();
                    if (loader instanceof PluginClassLoader) {
                        PluginClassLoader loader2 = (PluginClassLoader) loader;
                        loader2.addDexLoader(dexLoader);
                    }

                }
                return classLoader;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        return classLoader;
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            try {
                resources = new Resources(getAssets(), context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
            } catch (Exception e) {
                e.printStackTrace();
                return context.getResources();
            }
        } else if (context.getResources().getConfiguration() != null && !context.getResources().getConfiguration().equals(resources.getConfiguration())) {
            try {
                resources.updateConfiguration(context.getResources().getConfiguration(), context.getResources().getDisplayMetrics());
            } catch (Exception e) {
                e.printStackTrace();
                return context.getResources();
            }
        }
        return resources;
    }

    @Override
    public Resources.Theme getTheme() {
        if (theme == null) {
            // Resources are obtained through getResources, which builds them if needed. The host
            // theme is copied only once.
            theme = getResources().newTheme();
            theme.setTo(context.getTheme());
        }
        return theme;
    }
}

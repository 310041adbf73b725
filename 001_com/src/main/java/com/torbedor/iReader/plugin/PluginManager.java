package com.torbedor.iReader.plugin;

import android.content.res.AssetManager;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Which plugins the app has: the ones bundled in its assets ([id].apk, with the version of their
 * manifest), the ones installed, and the web plugins whose dex is loaded into the app's class
 * loader.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";
    private static final String MANIFEST_ENTRY = "assets/plugin.meta";

    private static final ConcurrentHashMap<String, Plug_Manifest> installed = new ConcurrentHashMap<>();
    /** Loaded web plugins and the path info of the loaded install. */
    private static final ConcurrentHashMap<String, String> loadedDiff = new ConcurrentHashMap<>();
    private static volatile HashMap<String, Double> defaultPlugins;

    // ---- bundled ----

    /** The plugins bundled in the assets, with their versions. */
    public static HashMap<String, Double> getDefaultPlugin() {
        HashMap<String, Double> result = defaultPlugins;
        if (result == null) {
            synchronized (PluginManager.class) {
                if (defaultPlugins == null) {
                    defaultPlugins = readDefaultPlugins();
                }
                result = defaultPlugins;
            }
        }
        return result;
    }

    public static JSONObject getDefaultPluginJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Double> e : getDefaultPlugin().entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return json;
    }

    private static HashMap<String, Double> readDefaultPlugins() {
        HashMap<String, Double> map = new HashMap<>();
        IreaderApplication app = IreaderApplication.getInstance();
        if (app == null) {
            return map;
        }
        try {
            AssetManager am = app.getAssets();
            String[] names = am.list("");
            if (names == null) {
                return map;
            }
            for (String name : names) {
                if (!name.endsWith(".apk")) {
                    continue;
                }
                String id = name.substring(0, name.length() - 4);
                Plug_Manifest manifest = readAssetManifest(am, name);
                map.put(id, manifest == null ? 0d : manifest.getVersion());
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return map;
    }

    private static Plug_Manifest readAssetManifest(AssetManager am, String asset) {
        try (InputStream in = am.open(asset); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (MANIFEST_ENTRY.equals(entry.getName())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = zip.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    return new Plug_Manifest(new String(out.toByteArray(), StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return null;
    }

    // ---- installed ----

    public static ConcurrentHashMap<String, Plug_Manifest> getInstalledPlugin() {
        return installed;
    }

    public static void addInstalledPlugin(String pluginId, Plug_Manifest manifest) {
        if (pluginId != null && manifest != null) {
            installed.put(pluginId, manifest);
        }
    }

    public static void unInstalledPlugin(String pluginId) {
        if (pluginId != null) {
            installed.remove(pluginId);
            loadedDiff.remove(pluginId);
        }
    }

    public static boolean isInstall(String pluginId) {
        AbsPlugin plugin = PluginFactory.createPlugin(pluginId);
        return plugin != null && plugin.isInstall(0, false);
    }

    /** The installed version, else the bundled one, else 0. */
    public static double getPluginVersion(String pluginId) {
        Plug_Manifest manifest = installed.get(pluginId);
        if (manifest == null) {
            AbsPlugin plugin = PluginFactory.createPlugin(pluginId);
            if (plugin != null && plugin.isInstall(0, false)) {
                manifest = plugin.getPluginMeta();
                addInstalledPlugin(pluginId, manifest);
            }
        }
        if (manifest != null) {
            return manifest.getVersion();
        }
        Double bundled = getDefaultPlugin().get(pluginId);
        return bundled == null ? 0 : bundled;
    }

    public static int getBookStoreVersion() {
        return (int) getPluginVersion(PluginUtil.EXP_BOOKSTORE);
    }

    /** Installs the bundled copy of the plugin when it is not installed. */
    public static boolean installAssetPlugin(String pluginId) {
        AbsPlugin plugin = PluginFactory.createPlugin(pluginId);
        if (!(plugin instanceof AssetPlugin)) {
            return false;
        }
        return ((AssetPlugin) plugin).installFromAssets();
    }

    /** Installs the bundled ad plugin; the tag names the start (cold or warm) in the log. */
    public static boolean installAdPlugin(String tag) {
        AbsPlugin plugin = PluginFactory.createPlugin(PluginUtil.EXP_AD);
        if (!(plugin instanceof AssetPlugin)) {
            return false;
        }
        return ((AssetPlugin) plugin).installAssetAdPlugin(tag);
    }

    // ---- loaded web plugins ----

    public static ConcurrentHashMap<String, String> getLoadedDiffPlugin() {
        return loadedDiff;
    }

    public static String getLoadedDiffPluginPathinfo(String pluginId) {
        return pluginId == null ? null : loadedDiff.get(pluginId);
    }

    public static boolean isLoaded(String pluginId) {
        return pluginId != null && loadedDiff.containsKey(pluginId);
    }

    /**
     * Puts the installed web plugin's dex into the app's class loader (once per install); false
     * when it is not installed.
     */
    public static synchronized boolean loadDiffPlugin(String pluginId) {
        if (pluginId == null) {
            return false;
        }
        String pathInfo = PluginUtil.getPathInfo(pluginId);
        if (pathInfo != null && pathInfo.equals(loadedDiff.get(pluginId))) {
            return true;
        }
        if (!isInstall(pluginId)) {
            return false;
        }
        IreaderApplication app = IreaderApplication.getInstance();
        ClassLoader appLoader = app == null ? null : app.pluginClassLoader;
        if (!(appLoader instanceof PluginClassLoader)) {
            return false;
        }
        try {
            String apkPath = PluginBase.getPluginFilePath(pluginId, pathInfo);
            String libPath = PluginUtil.getLibFileInside(pluginId);
            PluginDexClassLoader dex = new PluginDexClassLoader(pluginId, apkPath,
                    PluginUtil.getDexCacheParentDirectPath(pluginId), libPath, pathInfo,
                    appLoader.getParent());
            ((PluginClassLoader) appLoader).addDexLoader(dex);
            loadedDiff.put(pluginId, pathInfo);
            return true;
        } catch (Throwable e) {
            LOG.E(TAG, "load " + pluginId + " failed", e);
            return false;
        }
    }

    /** Loads the plugin's newest install, replacing an older one that is loaded. */
    public static boolean loadLastVersionDiffPlugin(String pluginId) {
        if (pluginId != null) {
            String loaded = loadedDiff.get(pluginId);
            if (loaded != null && !loaded.equals(PluginUtil.getPathInfo(pluginId))) {
                loadedDiff.remove(pluginId);
            }
        }
        return loadDiffPlugin(pluginId);
    }

    /** Loads the plugin's dex ahead of its first page. */
    public static boolean preLoadDexFile(String pluginId) {
        return loadDiffPlugin(pluginId);
    }
}

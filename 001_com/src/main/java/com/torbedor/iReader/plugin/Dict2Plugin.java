/*
 * Manages the second dictionary plugin: it loads the dictionary class named in the plugin
 * manifest, initializes it and points the native core at the plugin's data file. loadDictPlugin
 * creates and caches the instance, initDict also initializes it, and getDict uses the cache first.
 * isAvailable reinstalls from scratch and removes the older plugin_dict. uninstall clears the
 * cached manifest and instance so that the next getDict reloads them.
 */
package com.torbedor.iReader.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dict2Plugin extends AssetPlugin {
    /**
     * File name of the dictionary data inside the plugin directory, handed to the native core by
     * initDict.
     */
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";

    /**
     * Cached instance; it is null until loaded, and isAvailable and uninstall reset it.
     */
    private PluginRely.IDict dict;

    public Dict2Plugin(String name) {
        super(name);
    }

    /**
     * Creates the manifest's main class through the class loader of a plugin_dict2 platform
     * context, using its no-argument constructor. Load and instantiation errors are printed and
     * give null, which is not cached.
     */
    public PluginRely.IDict loadDictPlugin() {
        if (null != dict) {
            return dict;
        }
        PluginRely.IDict dict_temp = null;
        try {
            PlatForm platForm = new PlatForm("plugin_dict2");
            Plug_Manifest manifest = this.getPluginMeta();
            if (manifest != null) {
                Class<?> cls;
                cls = platForm.getAPPContext().getClassLoader().loadClass(manifest.mainClass);
                dict_temp = (PluginRely.IDict) cls.newInstance();
                this.dict = dict_temp;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return dict_temp;
    }

    /**
     * Initializes on every call, even with a cached instance, so getDict checks the field first to
     * avoid repeating it.
     */
    public PluginRely.IDict initDict() {
        PluginRely.IDict dict = loadDictPlugin();
        if (dict != null) {
            dict.initDict(APP.getAppContext(), PluginUtil.getPlugDir("plugin_dict2"));
            core.setDictPath(PluginUtil.getPlugDir("plugin_dict2") + DICT_FILE_NAME);
        }
        return dict;
    }

    /** The dictionary, loaded and pointed at its files on first use; null when it cannot load. */
    public PluginRely.IDict getDict() {
        if (dict != null) {
            return dict;
        }
        return initDict();
    }

    /** Whether the newest version is newer than the installed one (same as hasUpdate). */
    public boolean needUpdate(double newestVersion) {
        return hasUpdate(newestVersion);
    }

    @Override
    public boolean isAvailable() {
        try {
            // Wipes earlier files: a path that is not a directory is deleted as a file, otherwise
            // as a tree. The plugin context is cleared even if deletion throws.
            String path = PATH.getInsidePluginPath() + pluginName + "/";
            File binDir = new File(path);
            if (!binDir.isDirectory()) {
                PluginUtil.deleteFile(binDir);
            } else {
                PluginUtil.deleteDirectory(binDir);
            }

            File dir = new File(PluginUtil.getPlugDir(pluginName));
            if (!dir.isDirectory()) {
                PluginUtil.deleteFile(dir);
            } else {
                PluginUtil.deleteDirectory(dir);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PlatForm.clearPluginContext(pluginName);
        }

        boolean result = super.isAvailable();
        if (result == false) {
            return false;
        }

        result = extractAssets(pluginName, cachedPathInfo);
        if (result == false) {
            return false;
        }

        // Dropped so initDict loads the class from the new files instead of returning the old
        // object.
        dict = null;

        // 安装新版词典
        initDict();

        // 卸载旧版词典
        AbsPlugin dict1 = PluginFactory.createPlugin("plugin_dict");
        // The old plugin is removed when it passes the install check (any version, no MD5) or when
        // its download file remains.
        String dictPath = FileDownloadConfig.getDownloadFullPath("plugin_dict");
        if (dict1.isInstall(0,false) || FILE.isExist(dictPath)) {
            dict1.uninstall();
        }
        return true;
    }

    @Override
    public synchronized Plug_Manifest getPluginMeta() {
        if (pluginManifest != null) {
            return pluginManifest;
        }
        return pluginManifest = super.getPluginMeta();
    }

    @Override
    protected boolean moveZipToPlugin() {
        String cacheZip = PluginUtil.getZipPath(pluginName);
        String plugin = getPluginFile(pluginName);
        // FILE.copy signals failure with -1.
        int result = FILE.copy(cacheZip, plugin);
        if (result == -1) return false;
        return true;
    }

    @Override
    public boolean uninstall() {
        try {
            FILE.delete(PluginUtil.getZipPath(pluginName));
            PluginManager.unInstalledPlugin(pluginName);
            String path = PATH.getInsidePluginPath() + pluginName + "/";
            File binDir = new File(path);
            PluginUtil.deleteDirectory(binDir);
            setPluginManifest(null);
            dict = null;
            File dir = new File(PluginUtil.getPlugDir(pluginName));
            PluginUtil.deleteDirectory(dir);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PlatForm.clearPluginContext(pluginName);
        }
        return false;
    }

    /**
     * An empty or null word gives the bare site. A word with any character from U+4E00 to U+9FA5
     * uses the Chinese query form, and any other word uses the English one. The trimmed word is
     * URI-encoded, so "apple " becomes q=apple.
     */
    public static String getDictSearchUrl(String word) {
        String fmt = "http://m.youdao.com/";
        String url = "http://m.youdao.com/";

        if (TextUtils.isEmpty(word)) {
            return fmt;
        }

        try {
            Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
            Matcher m = p.matcher(word);
            if (m.find()) {
                fmt = "http://m.youdao.com/dict?le=chn&q=%s";
            } else {
                fmt = "http://m.youdao.com/dict?le=eng&q=%s";
            }
        } catch (NullPointerException e) {
        }

        url = String.format(fmt, Uri.encode(word.trim()));
        return url;
    }

}

/*
 * Reinstalls the first dictionary plugin from its downloaded zip whenever availability is checked,
 * then initializes the dictionary and the native dictionary path.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

public class DictPlugin extends PluginBase {

    public DictPlugin(String pluginName) {
        super(pluginName);

    }

    @Override
    public boolean isAvailable() {
        // The parent's result is ignored; this method decides availability itself.
        super.isAvailable();

        try {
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

        PluginUtil.createDir(PluginUtil.getPlugDir(pluginName));
        // Each install gets a fresh path-info value from the current time. It names the jar that
        // extractAssets reads and the native-library folder for this install.
        cachedPathInfo = String.valueOf(System.currentTimeMillis());

        // Without a downloaded zip nothing is installed and the result is false, though the old
        // files have already been deleted.
        String zipPath = PluginUtil.getZipPath(pluginName);
        if (FILE.isExist(zipPath)) {
            boolean result = PluginUtil.unZipPlugin(pluginName, cachedPathInfo);
            if (result == false) {
                return false;
            }

            result = extractNativeLibs(cachedPathInfo, PluginUtil.getCpuArchitecture());
            if (result == false) {
                return false;
            }

            result = extractAssets(pluginName, cachedPathInfo);
            if (result == false) {
                return false;
            }

            // Written before the install check, because that check resolves native-library paths
            // through the stored path info.
            PluginUtil.writePathInfo(pluginName, cachedPathInfo);

            if (isInstall(0,false) == false) {
                return false;
            }
            // The plugin file is deleted once its contents are extracted and the check has passed.
            FILE.delete(getPluginFile(pluginName));

            DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
            core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb");
            return true;
        }
        return false;
    }
}

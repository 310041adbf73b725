/*
 * Installs an APK-packaged plugin by wiping and recreating its plugin directory, saving a
 * timestamp as path info and passing the downloaded zip to PackageUtil.installApk. Whether it is
 * installed, and removing it, depend only on the package named by OfficeHelper, not on plugin
 * files.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.office.OfficeHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.PackageUtil;

import java.io.File;

public class ApkPlugin extends AbsPlugin {
    public ApkPlugin(String pluginName) {
        super(pluginName);
    }

    @Override
    protected boolean isAvailable() {
        // The old directory, or a file at that path, is removed first; a failure is only logged,
        // and the plugin context is cleared either way.
        try {
            File srcDir = new File(PluginUtil.getPlugDir(pluginName));
            if (srcDir.isDirectory()) {
                PluginUtil.deleteDirectory(srcDir);
            } else {
                PluginUtil.deleteFile(srcDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PlatForm.clearPluginContext(pluginName);
        }

        String dir = PluginUtil.getPlugDir(pluginName);
        PluginUtil.createDir(dir);

        String outputFile = dir + pluginName + ".apk";
        // store install time
        cachedPathInfo = String.valueOf(System.currentTimeMillis());

        String src = PluginUtil.getZipPath(pluginName);
        // Without the zip it returns false, and the old directory is already gone by then; with
        // it, the path info is written and true returns once the installer call returns.
        if (FILE.isExist(src)) {
            PluginUtil.writePathInfo(pluginName, cachedPathInfo);
            PackageUtil.installApk(APP.getAppContext(), src, false);
            return true;
        }

        return false;

    }

    @Override
    public String getPluginName() {
        return null;
    }

    @Override
    public double getCurrVersion() {
        return 0;
    }

    @Override
    public boolean hasUpdate(double pluginNewestVersion) {
        return false;
    }

    @Override
    public boolean isInstall(double pluginNewestVersion, boolean isUpdate) {
        // Both arguments are ignored; only the package's presence on the device counts.
        return PackageUtil.isAppInstalled(APP.getAppContext(), OfficeHelper.getPackageName());
    }

    @Override
    public boolean uninstall() {
        // Any exception makes the result false; the context is still cleared in finally.
        try {
            PackageUtil.uninstallApp(APP.getAppContext(), OfficeHelper.getPackageName());
            FILE.delete(PluginUtil.getZipPath(pluginName));
            PluginUtil.deleteDirectory(new File(
                    PluginUtil.getPlugDir(pluginName)));
            PlatForm.clearPluginContext(pluginName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            PlatForm.clearPluginContext(pluginName);
        }

        return true;
    }

    public boolean hasApkFile() {
        // The path is built by plain concatenation, so the plugin directory string must end with a
        // separator.
        String output = PluginUtil.getPlugDir(pluginName) + pluginName
                + ".apk";
        File out = new File(output);
        if (out.exists()) {
            return true;
        }
        return false;
    }
}

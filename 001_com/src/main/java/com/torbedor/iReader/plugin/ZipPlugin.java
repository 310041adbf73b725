/*
 * Installs, checks and loads a plugin that ships as a zip archive. install wipes the plugin's old
 * folders and class-loader state, unpacks the zip into a new folder named by the current time in
 * milliseconds, extracts native libraries and assets there, records that folder name as the path
 * info, and for "plugin_tts" copies TTS settings from the manifest. isVersionSupported checks the
 * host app's versionName against the manifest's minimum and maximum versions. load runs on a
 * worker thread, goes through the download, install and compatibility checks, then loads the
 * manifest's main class, posting every callback to the application's handler. The loading field
 * links a load run to the callbacks it posts.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.read.TtsNew.TTSManager;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipPlugin extends PluginBase {

    /**
     * Reset to false at the start of each load run and set to true only when the platform was not
     * ready and the install checks started; the callbacks posted by loadPluginClass read it when
     * they run, so onPluginLoadFinish goes out only in runs that also sent onPluginIsLoading.
     */
    private boolean loading = false;

    /** The folder name of the current install (a time stamp), and of the install under way. */
    protected String pathInfo;
    protected String installVersion;
    /** The manifest of the last install. */
    protected Plug_Manifest pluginInfo;

    public ZipPlugin(String name) {
        super(name);
        // Read once, when the object is built; getApkPath uses this value.
        pathInfo = PluginUtil.getPathInfo(name);
    }

    /** The manifest of the installed plugin. */
    public Plug_Manifest getInstalledMeta() {
        return getPluginMeta();
    }

    /** The plugin's archive of the install with the path info. */
    protected String getApkPath(String pluginId) {
        return getPluginFilePath(pluginId, pathInfo);
    }

    /** Unpacks the native libraries of the architecture into the install's folder. */
    protected boolean copySoFiles(String pathInfo, int cpuArchitecture) {
        return extractNativeLibs(pathInfo, cpuArchitecture);
    }

    /** Unpacks the native libraries and the assets of the install. */
    protected boolean extractPlugin(String version, int cpuArchitecture) {
        // The && means assets are extracted only after the native libraries were unpacked without
        // error.
        return extractNativeLibs(version, cpuArchitecture) && extractAssets(pluginName, version);
    }

    /**
     * Returns null when the package info can't be read; the split in isVersionSupported then
     * throws, and its catch turns that into false.
     */
    private String getVersionName() {
        try {
            return APP.getAppContext().getPackageManager().getPackageInfo(APP.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A version bound counts as absent when it is null, empty or every part is empty or zero:
     * "0.0" gives true and "0.1" gives false. A non-numeric part throws NumberFormatException out
     * of here.
     */
    private boolean allZero(String[] s) {
        if (s == null || s.length == 0) return true;
        for (String el : s) {
            if (!TextUtils.isEmpty(el) && Integer.valueOf(el) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as the class is found, before the posted callback has run; the caller
     * learns the outcome through onSuccess or onPluginFailed.
     */
    private boolean loadPluginClass(PlatForm platform, final PluginCallback callback) {
        try {
            Context mContext = platform.getAPPContext();
            ClassLoader loader = mContext.getClassLoader();
            // The class is looked up through the platform's app context class loader, so it has to
            // be reachable from that loader.
            final Class<?> cls = loader.loadClass(getPluginMeta().mainClass);
            if (callback != null) {
                IreaderApplication.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // 通知插件加载完成
                        if (loading) {
                            callback.onPluginLoadFinish();
                        }
                        callback.onSuccess(cls);
                    }
                });
            }

            //加载成功后
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                IreaderApplication.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // 通知插件加载完成
                        if (loading) {
                            callback.onPluginLoadFinish();
                        }
                        callback.onPluginFailed();
                    }
                });
            }
            return false;
        }
    }

    @Override
    public boolean install() {
        // The base install runs first, then both the inner plugin folder and the plugin dir are
        // deleted; a path that is not a directory, including one that does not exist, goes to
        // deleteFile.
        super.install();
        boolean b = false;
        try {

            String pluginPathInside = PATH.getInsidePluginPath() + pluginName + "/";
            File file = new File(pluginPathInside);
            if (!file.isDirectory()) {
                PluginUtil.deleteFile(file);
            } else {
                PluginUtil.deleteDirectory(file);
            }
            File file2 = new File(PluginUtil.getPlugDir(pluginName));
            if (!file2.isDirectory()) {
                PluginUtil.deleteFile(file2);
            } else {
                PluginUtil.deleteDirectory(file2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            /* 清空ClassLoad查找类的范围*/
            if ("plugin_tts".equals(pluginName)) {
                // Runs in finally, so for "plugin_tts" the app class loader drops the plugin even
                // when deleting the folders threw.
                ClassLoader defaultLoader = IreaderApplication.getInstance().getClassLoader();
                if (defaultLoader instanceof PluginClassLoader) {
                    PluginClassLoader pluginLoader = (PluginClassLoader) defaultLoader;
                    pluginLoader.clearPlugin(pluginName);
                }
            }
            // Every install clears the platform's cached context for this plugin, whichever plugin
            // it is.
            PlatForm.clearPluginContext(pluginName);
        }


        // The plugin dir is created again empty after the wipe above.
        PluginUtil.createDir(PluginUtil.getPlugDir(pluginName));
        long currentTimeMillis = System.currentTimeMillis();
        // The folder name is the clock in milliseconds as text; a clock of 1234 gives the folder
        // "1234".
        installVersion = String.valueOf(currentTimeMillis);
        // Without a zip the method returns false, and the old folders are already deleted.
        boolean isFileExistFlag = FILE.isExist(PluginUtil.getZipPath(pluginName));
        if (isFileExistFlag) {
            // Each failing step returns false before writePathInfo, so the path info is written
            // only when unzip and extraction both succeed.
            if (!PluginUtil.unZipPlugin(pluginName, installVersion)) {
                return b;
            }
            if (!extractPlugin(installVersion, PluginUtil.getCpuArchitecture())) {
                return b;
            }
            PluginUtil.writePathInfo(pluginName, installVersion);
            b = isInstall(0, true);
            pluginInfo = getPluginMeta();
            if (pluginInfo != null && "plugin_tts".equals(pluginName)) {
                // The TTS type is set before the JSON is read, and set again in the catch, so it
                // holds whatever happens to otherInfo.
                TTSManager.setTtsType(TTSManager.getSupplierEventDesc(1));
                try {

                    JSONObject jsonObject = new JSONObject(pluginInfo.otherInfo);
                    String datUrl = jsonObject.optString("KEY_TTS_DATURL");
                    int datVersion = jsonObject.optInt("KEY_TTS_DAT_VERSION");
                    String resourceName = jsonObject.optString("KEY_TTS_SLIENT_RESOURCE");
                    // optString returns "" and optInt returns 0 for missing keys, so all three
                    // values must be present and the version positive; otherwise the download
                    // settings are reset to null, -1 and null.
                    if (!TextUtils.isEmpty(datUrl) && datVersion > 0 && !TextUtils.isEmpty(resourceName)) {
                        TTSilentSDownloadManager.getInstance().setDatUrl(datUrl);
                        TTSilentSDownloadManager.getInstance().setDatVersion(datVersion);
                        TTSilentSDownloadManager.getInstance().setResourceName(resourceName);
                    } else {
                        TTSilentSDownloadManager.getInstance().setDatUrl(null);
                        TTSilentSDownloadManager.getInstance().setDatVersion(-1);
                        TTSilentSDownloadManager.getInstance().setResourceName(null);
                    }

                } catch (JSONException e) {
                    TTSManager.setTtsType(TTSManager.getSupplierEventDesc(1));
                    TTSilentSDownloadManager.getInstance().setDatUrl(null);
                    TTSilentSDownloadManager.getInstance().setDatVersion(-1);
                    TTSilentSDownloadManager.getInstance().setResourceName(null);
                }


                // Reached after the JSON parse has either worked or been caught, so the plugin
                // version is stored in both cases.
                TTSManager.setTtsPluginVersion(pluginInfo.version);
            }
        }
        return b;
    }

    /***
     * 是否支持，根据插件版本和当前APP版本比较得到结论
     * @return true: 不需要升级插件都不需要升级宿主程序，或者可以适应当前版本的插件
     * false:插件和当前宿主程序不对应，插件所对应的版本宿主程序还不支持，还需要更新客户端程序
     */
    protected boolean isCompatible() {
        return isVersionSupported(getPluginMeta());
    }

    /***
     * 判断当前程序是否在插件所需版本范围
     * @param plugin_manifest 插件信息
     * @return true：当前版本在插件要求版本范围内，false 不在要求版本范围内
     */
    protected boolean isVersionSupported(Plug_Manifest plugin_manifest) {

        // With no manifest the plugin counts as unsupported.
        if (plugin_manifest == null) {
            return false;
        }
        try {
            String minVersion_str = plugin_manifest.minVersion;
            // The dot is escaped because split takes a regular expression.
            String[] minVersion_array = minVersion_str.split("\\.");

            String maxVersion_str = plugin_manifest.maxVersion;
            String[] maxVersion_array = maxVersion_str.split("\\.");

            // The host version compared against is the installed package's versionName.
            String[] appVersion_array = getVersionName().split("\\.");

            // Parts are compared from the left up to the shorter length: a larger minimum part
            // fails and a smaller one passes at once. If all shared parts are equal, a longer
            // minimum fails. Minimum "7.2" with app "7.2.1" passes, minimum "7.2.1" with app "7.2"
            // fails, and so does minimum "7.2.0" with app "7.2".
            if (!allZero(minVersion_array)) {
                int len = 0;
                if (minVersion_array.length < appVersion_array.length) {
                    len = minVersion_array.length;
                } else {
                    len = appVersion_array.length;
                }
                int k = 0;
                for (int i = 0; i < len; i++) {
                    if (Integer.valueOf(minVersion_array[i]) > Integer.valueOf(appVersion_array[i])) {
                        return false;
                    }
                    if (Integer.valueOf(minVersion_array[i]).intValue() < Integer.valueOf(appVersion_array[i]).intValue()) {
                        k = 1;
                        break;
                    }
                }
                if (k == 0 && minVersion_array.length > appVersion_array.length) {
                    return false;
                }
            }

            // This mirrors the minimum check. Maximum "7.3" with app "7.2.5" passes because 3 > 2
            // ends the loop. Maximum "7.2" with app "7.2.1" fails because the parts match and the
            // maximum is shorter.
            if (!allZero(maxVersion_array)) {
                int len = 0;
                if (maxVersion_array.length < appVersion_array.length) {
                    len = maxVersion_array.length;
                } else {
                    len = appVersion_array.length;
                }
                int k = 0;
                for (int i = 0; i < len; i++) {
                    if (Integer.valueOf(maxVersion_array[i]) < Integer.valueOf(appVersion_array[i])) {
                        return false;
                    }
                    if (Integer.valueOf(maxVersion_array[i]).intValue() > Integer.valueOf(appVersion_array[i]).intValue()) {
                        k = 1;
                        break;
                    }
                }
                if (k == 0 && maxVersion_array.length < appVersion_array.length) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 加载插件
     *
     * @param platform
     * @param callback
     */
    public void load(final PlatForm platform, final PluginCallback callback) {
        // Each call starts a new thread, and the checks below run off the handler's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                loading = false;

                Plug_Manifest plug_manifest = getPluginMeta();
                if (plug_manifest != null && plug_manifest.cfgName != null) {
                    // The check applies only when the manifest names a cfgName and a download task
                    // with download info exists for its full path; otherwise it is skipped.
                    FileDownload task = FileDownloadManager.getInstance().getTask(FileDownloadConfig.getDownloadFullPath(plug_manifest.cfgName));
                    if (task != null) {
                        DOWNLOAD_INFO downloadInfo = task.mFileProperty.mDownload_INFO;
                        if (downloadInfo != null) {
                            int downloadStatus = downloadInfo.downloadStatus;
                            // 下载任务处于其他状态时，按未安装处理
                            if (downloadStatus != 4 &&
                                    downloadStatus != 0 &&
                                    downloadStatus != 3) {
                                if (callback != null) {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            callback.onPlugingNotInstalled();
                                        }
                                    });
                                }
                                return;
                            }
                        }
                    }
                }

                // When the platform is already ready to load, the install and compatibility checks
                // are skipped and loading stays false, so the class callback sends no
                // onPluginLoadFinish.
                if (!platform.isReadyLoad()) {
                    // Set before onPluginIsLoading is posted, so the callbacks that follow in this
                    // run also send onPluginLoadFinish.
                    loading = true;

                    if (callback != null) {
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                // 通知正在加载
                                callback.onPluginIsLoading();
                            }
                        });
                    }


                    // 是否安装
                    boolean installed = isInstall(0, true);
                    // This failure posts onPluginLoadFinish directly, without going through the
                    // loading field, and then onPlugingNotInstalled.
                    if (!installed) {
                        if (callback != null) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    // 通知插件加载完成
                                    callback.onPluginLoadFinish();
                                    callback.onPlugingNotInstalled();
                                }
                            });
                        }
                        return;
                    }

                    // 该插件版本是否兼容
                    boolean compatible = isCompatible();
                    // An installed plugin whose manifest range excludes the host version, or whose
                    // versions can't be parsed, ends the run here.
                    if (!compatible) {
                        if (callback != null) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    // 通知插件加载完成
                                    callback.onPluginLoadFinish();
                                    callback.onPluginNotSupport();
                                }
                            });
                        }
                        return;
                    }
                }
                // 进行加载
                boolean loadResult = loadPluginClass(platform, callback);
                if (!loadResult) {
                }
            }
        }).start();
    }

    @Override
    public boolean uninstall() {
        // The base result is returned unchanged. The TTS type and version are cleared for
        // "plugin_tts" whatever the result, and the event is tracked only on success, with any
        // tracking error ignored.
        boolean b = super.uninstall();
        if ("plugin_tts".equals(pluginName)) {
            TTSManager.setTtsType("");
            TTSManager.setTtsPluginVersion("");
            if (b) {
                try {
                    JSONObject ev = new JSONObject();
                    ev.put("position", "卸载");
                    ev.put("result", "success");
                    SensorsDataHelper.trackEvent("tts_Install", ev);
                } catch (Exception e) {

                }
            }
        }
        return b;
    }

}

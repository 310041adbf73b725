/*
 * Installs a plugin package, either by moving a downloaded zip into place or by copying the copy
 * bundled in the app assets, and then loads its main class. Each install writes the package to a
 * location named by a new millisecond timestamp held in pathInfo. Only when manifest reading,
 * native library copying and path info saving all succeed is that timestamp persisted and the
 * plugin registered with PluginManager. On any failure, pathInfo is reloaded from the stored
 * value. The updating, installing and checking flags, together with the object lock, keep
 * cleanOldVersions and prepareAsync from overlapping work in progress.
 */
package com.torbedor.iReader.plugin;

import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.GzipUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetPlugin extends ZipPlugin {
    /**
     * Cached manifest of the installed version. It is set after a successful install and cleared
     * by uninstall, and getPluginMeta prefers it over rereading the archive. It is volatile
     * because getPluginManifest and the posted broadcast runnables read it without the lock.
     */
    protected volatile Plug_Manifest pluginManifest;
    /**
     * 是否正在install
     */
    private boolean updating = false;
    /**
     * 是否正在从assets安装
     */
    private boolean installing = false;
    /**
     * 是否正在prepareAsync 检查更新
     */
    private boolean checking = false;

    public AssetPlugin(String pluginName) {
        super(pluginName);
    }

    /**
     * Synchronized on the same lock as install and getPluginMeta, so a reader never sees the cache
     * change partway through an install step.
     */
    public synchronized void setPluginManifest(Plug_Manifest manifest) {
        this.pluginManifest = manifest;
    }

    /**
     * Returns true only when a downloaded zip is present, is moved into place, has a readable
     * manifest, gets its native libraries copied and has its path info saved. Each failure path
     * clears updating and reloads pathInfo from storage, so the in-memory path points back at the
     * previously stored version.
     */
    @Override
    public synchronized boolean install() {
        // cleanOldVersions skips its work while this flag is true.
        updating = true;
        PluginUtil.createDir(PluginUtil.getPlugDir(pluginId));
        // The new path info is the current time in milliseconds, so later installs get larger
        // numbers; cleanOldVersions relies on this ordering to decide which files are older.
        pathInfo = String.valueOf(System.currentTimeMillis());
        PluginBase.getPluginFilePath(pluginId, pathInfo);
        String apkPath = PluginUtil.getZipPath(pluginId);
        // A zip at this path means a finished download is waiting to be installed.
        if (FILE.isExist(apkPath)) {
            boolean isMoved = moveZipToPlugin();
            // 取消断点下载信息, 保留文件
            FileDownloadManager.getInstance().cancel(PluginUtil.getZipPath(pluginId), true, false);
            // The diff zip's download record is cancelled as well, so neither download resumes
            // over the file that was just moved.
            FileDownloadManager.getInstance().cancel(PluginUtil.getDiffZipPath(pluginId), true, false);
            if (isMoved) {
                // Reads from the superclass to bypass the cached pluginManifest, which may still
                // describe the version installed before this move.
                Plug_Manifest plug_Manifest = super.getPluginMeta();
                if (plug_Manifest != null) {
                    // A web plugin whose manifest lists the light package is deleted and reported
                    // through a custom crash. The install then stops and the stored path info is
                    // restored.
                    if (plug_Manifest.name.startsWith("pluginweb")) {
                        if (!plug_Manifest.getPackageNames().isEmpty() && plug_Manifest.getPackageNames().contains("com.vellelor.iReader.djLight")) {
                            FILE.deleteFileSafe(new File(getApkPath(pluginId))); // plugin不属于本项目,删除plugin
                            updating = false;
                            CrashHandler.getInstance().throwCustomCrash(new Throwable("Plugin configuration error, the plugin does not belong to this project!!!___" + this.pluginId + "___com.dorvadex.ddRead___pg:" + plug_Manifest.getPackageNames() + "___isLight:false"));
                            pathInfo = PluginUtil.getPathInfo(pluginId);
                            return false;
                        }
                    }
                    // Native libraries for the device CPU architecture are copied under the new
                    // path info. Without them the new version is not recorded and the old stored
                    // path stays in effect.
                    if (!copySoFiles(pathInfo, PluginUtil.getCpuArchitecture())) {
                        updating = false;
                        pathInfo = PluginUtil.getPathInfo(pluginId);
                        return false;
                    }

                    // The new timestamp becomes the stored version only once it is persisted here.
                    // If the write fails, storage still names the old version.
                    if (!savePathInfo(pathInfo)) {
                        updating = false;
                        pathInfo = PluginUtil.getPathInfo(pluginId);
                        return false;
                    } else {
                        // The plugin is registered before the manifest is cached, so isInstall,
                        // which checks the registry, sees it as installed from this point.
                        PluginManager.addInstalledPlugin(pluginId, plug_Manifest);
                        updating = false;
                        setPluginManifest(plug_Manifest);
                        return true;
                    }
                } else {
                    // A package without a readable manifest is deleted. Control then falls through
                    // to the shared failure return below.
                    FILE.deleteFileSafe(new File(getApkPath(pluginId))); // 读取不到配置,删除不完整plugin
                }
            }
            // Reached when the rename failed or the manifest could not be read.
            updating = false;
            pathInfo = PluginUtil.getPathInfo(pluginId);
            return false;
        } else {
            // APK不存在, 取消过程中的下载
            FileDownloadManager.getInstance().cancel(PluginUtil.getZipPath(pluginId), true);
            FileDownloadManager.getInstance().cancel(PluginUtil.getDiffZipPath(pluginId), true);
        }
        // With no pending download, web plugins have nothing to fall back on. Other plugins are
        // installed from the bundled assets, with updating cleared first so that only installing
        // is set during that call.
        if (PluginUtil.isWebPlugin(pluginId)) {
            updating = false;
            pathInfo = PluginUtil.getPathInfo(pluginId);
            return false;
        } else {
            updating = false;
            return installFromAssets();
        }
    }

    /**
     * Returns the cached manifest when one is present. Otherwise the superclass reads it from the
     * installed archive.
     */
    @Override
    public synchronized Plug_Manifest getPluginMeta() {
        if (pluginManifest != null) {
            return pluginManifest;
        }
        return super.getPluginMeta();
    }

    /**
     * Counts as installed only if PluginManager has the plugin registered and the superclass
     * version check passes. Files on disk that were never registered therefore count as not
     * installed.
     */
    @Override
    public boolean isInstall(double minVer, boolean isUpdate) {
        return PluginManager.getInstalledPlugin().get(pluginId) != null && super.isInstall(minVer, isUpdate);
    }

    /**
     * Returns the text of the archive entry assets/plugin.meta, read through GzipUtil from the
     * file that getApkPath gives for the argument.
     */
    @Override
    protected String readManifest(String filePath) {
        return GzipUtil.readZipEntry(getApkPath(filePath), "assets/plugin.meta");
    }

    /**
     * onPluginIsLoading is posted first. On success only onSuccess is posted; each failure path
     * posts onPluginLoadFinish followed by its specific failure callback.
     */
    @Override
    public void load(PlatForm platForm, PluginCallback callback) {
        // The work runs on a new thread, and every callback is posted to the main handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPluginIsLoading();
                        }
                    }
                });
                // 拿到本地的版本号
                Double currentLocalVersion = PluginManager.getDefaultPlugin().get(pluginId);
                // A bundled default version means the assets hold a copy. If isInstall reports
                // false for that version, installFromAssets runs, and loading continues to the
                // compatibility check whatever it returns.
                if (currentLocalVersion != null) {
                    if (!isInstall(currentLocalVersion, false)) {
                        installFromAssets();
                    }
                } else {
                    // With no bundled copy, any installed version is accepted (minimum 0). If none
                    // exists, the load finishes as not installed and stops.
                    if (!isInstall(0, false)) {
                        if (callback != null) {
                            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onPluginLoadFinish();
                                    callback.onPlugingNotInstalled();
                                }
                            });
                        }
                        return;
                    }
                }

                // An incompatible plugin stops here, before any class loading is tried.
                if (!isCompatible()) {
                    if (callback != null) {
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPluginLoadFinish();
                                callback.onPluginNotSupport();
                            }
                        });
                    }
                    return;
                }

                try {
                    // The main class named in the manifest is loaded through the platform's app
                    // context class loader. getPluginMeta may return the cached manifest here
                    // instead of rereading the file.
                    final Class clazz = platForm.getAPPContext()
                            .getClassLoader().loadClass(getPluginMeta().mainClass);
                    if (callback != null) {
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(clazz);
                            }
                        });
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPluginLoadFinish();
                                callback.onPluginFailed();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 将下载的插件包移动到安装路径
     *
     * @return 移动是否成功
     */
    protected boolean moveZipToPlugin() {
        // Renames the downloaded zip to the install path that getApkPath returns, and returns
        // whether the rename succeeded; install stops when it is false.
        return FILE.rename(PluginUtil.getZipPath(pluginId), getApkPath(pluginId));
    }

    @Override
    public boolean uninstall() {
        // The plugin is unregistered before its directory is deleted, so isInstall reports false
        // even if the deletion throws. The finally block clears the platform context on both the
        // success and failure paths.
        try {
            PluginManager.unInstalledPlugin(pluginId);
            PluginUtil.deleteDirectory(new File(PluginUtil.getPlugDir(pluginId)));
            setPluginManifest(null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            PlatForm.clearPluginContext(pluginId);
        }
        return true;
    }

    /**
     * 清理本插件的旧版本文件
     */
    public synchronized void cleanOldVersions() {
        // Runs only when pathInfo is set and no install is in progress. Because the method is
        // synchronized, it also waits for any install step that holds the lock.
        if (getPathInfo() != null && !installing && !updating) {// 当前记录的插件有可用下载文件
            File pluginDir = new File(PluginUtil.getPlugDir(pluginId));
            // 获取当前插件的版本
            String pluginPathInfo = getStoredPathInfo();
            // curPluginVersion is the stored path info as a number, or 0 if it is not numeric. A 0
            // means that bound does not limit deletion below.
            long curPluginVersion = parseLongOrZero(pluginPathInfo);
            // 如果获取不到当前版本号, 则直接返回
            if (TextUtils.isEmpty(pluginPathInfo)) {
                return;
            }
            // 如果保存当前插件的路径是目录
            if (pluginDir.exists() && pluginDir.isDirectory()) {
                // listFiles returns null when the directory cannot be read, and then nothing is
                // cleaned.
                File[] files = pluginDir.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    String fileName = file.getName();
                    // Only package files are examined. Each version's library directory and dex
                    // caches are removed together with its package file.
                    if (!fileName.endsWith(".jar") && !fileName.endsWith(".apk")) {
                        continue;
                    }
                    // The version is the file name without its extension; for example, 2000.apk
                    // gives 2000.
                    String version = fileName.substring(0, fileName.lastIndexOf("."));
                    // 如果是当前的插件路径版本号, 则直接跳过, 不删除
                    if (version.equalsIgnoreCase(pluginPathInfo)) {
                        continue;
                    }
                    // 获取当前正在加载的插件包对应版本, 避免删除正在使用jar包和相应的配置文件
                    boolean canDelete = true;
                    // Path info of the diff plugin currently loaded, which may be null. Its file
                    // is never deleted, because it may be in use.
                    String loadingDiffPluginVersion = PluginManager.getLoadedDiffPluginPathinfo(pluginId);
                    if (version.equals(loadingDiffPluginVersion)) {
                        canDelete = false;
                    }
                    // A file is deleted only if it is older than both the loaded and the stored
                    // version; a bound of 0 is ignored. Example: with stored 3000 and loaded 2000,
                    // file 1000 is deleted, while file 2500 is kept because it is not older than
                    // 2000.
                    if (canDelete) {
                        // 解析插件版本号
                        long pluginVersion = parseLongOrZero(version);
                        // 获取正在使用的插件Jar包的版本号
                        long loadingPluginVersion = parseLongOrZero(loadingDiffPluginVersion);
                        // 比正在加载的版本和当前版本都旧时才删除
                        if ((loadingPluginVersion <= 0 || pluginVersion < loadingPluginVersion)
                                && (curPluginVersion <= 0 || pluginVersion < curPluginVersion)) {
                            // 删除插件文件
                            file.delete();
                            // 删除插件包内的依赖文件lib
                            FILE.deleteDirectory(new File(file.getParent() + "/" + version));
                            // 删除缓存依赖文件
                            // 获取插件apk生成的odex文件
                            File odex = new File(PluginUtil.getDexCacheFilePath(pluginId, version));
                            // Removes the dex cache generated for this plugin's package at that
                            // version.
                            if (odex.exists()) {
                                odex.delete();
                            }
                            // 获取插件除去提取的插件apk,剩余部分所生成的odex文件
                            odex = new File(PluginUtil.getDexCacheFilePath("", version));
                            // Removes the dex cache that is keyed by version with an empty plugin
                            // id.
                            if (odex.exists()) {
                                odex.delete();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unsynchronized read that relies on the volatile field. It returns null before the first
     * successful install and after uninstall.
     */
    public Plug_Manifest getPluginManifest() {
        return pluginManifest;
    }

    /**
     * 获取当前插件现在所在的路径信息
     *
     * @return 路径信息
     */
    public synchronized String getStoredPathInfo() {
        // Returns the persisted path info, which can differ from the in-memory pathInfo while an
        // install is in progress.
        return PluginUtil.getPathInfo(pluginId);
    }

    /**
     * 从assets安装广告插件, 并输出APM日志
     *
     * @param tag 日志前缀
     *
     * @return 安装是否成功
     */
    public boolean installAssetAdPlugin(String tag) {
        // Follows the same steps as installFromAssets, but logs the reason for each failure with
        // the given tag. Registration, caching and the broadcast happen after the lock is
        // released.
        LOG.APM_I(LOG.APM_SCREEN_TAG, tag + " begin installAssetAdPlugin ");
        // With no bundled default version, there is nothing in the assets to install.
        if (PluginManager.getDefaultPlugin().get(pluginId) == null) {
            LOG.APM_E(LOG.APM_SCREEN_TAG, tag + " install error  because getDefaultPlugin null ");
            return false;
        }
        Plug_Manifest manifest;
        // Shares the object lock with install and installFromAssets, so only one of them writes
        // the plugin directory and pathInfo at a time.
        synchronized (this) {
            installing = true;
            String apkPath = PATH.getWorkDir() + pluginId + ".apk";
            Double currentLocalVersion = PluginManager.getDefaultPlugin().get(pluginId);
            // isInstall runs after installing is set to true, so the early return here clears
            // installing again before leaving.
            if (isInstall(currentLocalVersion, false)) {
                installing = false;
                LOG.APM_I(LOG.APM_SCREEN_TAG, tag + " end installAssetAdPlugin because isInstall ");
                return true;
            }
            // 创建插件文件夹
            PluginUtil.createDir(PluginUtil.getPlugDir(pluginId));
            // 利用当前时间作为插件PathInfo,实质上该值为路径
            pathInfo = String.valueOf(System.currentTimeMillis());
            // 插件apk的目标路径
            String odexPath = PluginBase.getPluginFilePath(pluginId, pathInfo);

            // Collects the names of the steps reached, so the error log shows where an exception
            // was thrown; a failure opening the asset, for example, logs " getAssets  am.open ".
            StringBuilder log = new StringBuilder();
            InputStream in = null;
            FileOutputStream out = null;
            try {
                log.append(" getAssets ");
                AssetManager am = IreaderApplication.getInstance().getAssets();
                log.append(" am.open ");
                in = am.open(pluginId + ".apk");
                log.append(" createDirWithFile ");
                FILE.createDirWithFile(odexPath);
                log.append(" new FileOutputStream ");
                out = new FileOutputStream(odexPath, false);
                log.append(" in.read ");
                // Copies in 2 KB chunks. The loop ends when read returns 0 or -1.
                byte buf[] = new byte[2 * 1024];
                int len;
                log.append(" read ");
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On a failed copy, pathInfo goes back to the stored value, so the half-written
                // timestamp is never used as the current version.
                installing = false;
                pathInfo = PluginUtil.getPathInfo(pluginId);
                LOG.APM_E(LOG.APM_SCREEN_TAG, tag + " install error  because " + log.toString() + " \n " + e.getMessage());
                return false;
            } finally {
                // Both streams are closed whether the copy succeeded or failed.
                Util.close(in);
                Util.close(out);
            }

            // 不需要copy so的直接跳过, 需要copy so的到此copy so
            if (!"pluginwebdiff_djbookdetail".equals(pluginId)
                    && !"pluginwebdiff_movie".equals(pluginId)
                    && !"pluginweb_djsearch".equals(pluginId)
                    && !"pluginwebdiff_zxing".equals(pluginId)
                    && !"pluginwebdiff_djconfig".equals(pluginId)
                    && !copySoFiles(pathInfo, PluginUtil.getCpuArchitecture())) {
                // Each plugin id not in the list above must have its native libraries copied
                // successfully; otherwise the install fails.
                installing = false;
                pathInfo = PluginUtil.getPathInfo(pluginId);
                LOG.APM_E(LOG.APM_SCREEN_TAG, tag + " install error  because copySoFile fail ");
                return false;
            }
            // The manifest is read from the file just copied, not from the cache, which may hold
            // an older version.
            manifest = super.getPluginMeta();
            if (manifest == null) {
                // A copy without a readable manifest is deleted, and the stored version stays in
                // effect.
                FILE.deleteFileSafe(new File(odexPath)); // plugin拷贝失败,删除不完整plugin
                pathInfo = PluginUtil.getPathInfo(pluginId);
                installing = false;
                LOG.APM_E(LOG.APM_SCREEN_TAG, tag + " install error  because getPluginMeta is null ");
                return false;
            }
            if (!savePathInfo(pathInfo)) {
                installing = false;
                pathInfo = PluginUtil.getPathInfo(pluginId);
                LOG.APM_E(LOG.APM_SCREEN_TAG, tag + " install error  because writePathInfo fail ");
                return false;
            }
            // installing is cleared before the lock is released on this success path as well.
            installing = false;
        }
        PluginManager.addInstalledPlugin(pluginId, manifest);
        setPluginManifest(manifest);
        // Posted to the front of the main queue. The runnable reads pluginManifest when it runs,
        // so it reports the version cached at that moment.
        IreaderApplication.getInstance().getMainHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("action_plugin_install");
                intent.putExtra("pluginId", pluginId);
                intent.putExtra("pluginVersion", pluginManifest.getVersion());
                intent.putExtra("actionSuccess", true);
                ActionManager.sendBroadcast(intent);
            }
        });
        LOG.APM_I(LOG.APM_SCREEN_TAG, tag + " install success  and sendBroadcast ACTION_PLUGIN_INSTALL ");
        return true;
    }

    /**
     * 安装插件
     *
     * @return 安装是否成功
     */
    public boolean installFromAssets() {
        // Returns true at once if isInstall accepts the bundled version. Otherwise it copies the
        // asset pluginId.apk to a file named by a new timestamp, copies native libraries where
        // needed and records the install through saveSucc.
        if (PluginManager.getDefaultPlugin().get(pluginId) == null) {
            return false;
        } else {
            synchronized (this) {
                installing = true;
                String apkPath = PATH.getWorkDir() + pluginId + ".apk";
                Double currentLocalVersion = PluginManager.getDefaultPlugin().get(pluginId);
                if (isInstall(currentLocalVersion, false)) {
                    installing = false;
                    return true;
                }
                // 创建插件文件夹
                PluginUtil.createDir(PluginUtil.getPlugDir(pluginId));
                // 利用当前时间作为插件PathInfo,实质上该值为路径
                pathInfo = String.valueOf(System.currentTimeMillis());
                // 插件apk的目标路径
                String odexPath = PluginBase.getPluginFilePath(pluginId, pathInfo);

                StringBuilder log = new StringBuilder();
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    log.append(" getAssets ");
                    AssetManager am = IreaderApplication.getInstance().getAssets();
                    log.append(" am.open ");
                    in = am.open(pluginId + ".apk");
                    log.append(" createDirWithFile ");
                    FILE.createDirWithFile(odexPath);
                    log.append(" new FileOutputStream ");
                    out = new FileOutputStream(odexPath, false);
                    log.append(" in.read ");
                    byte buf[] = new byte[2 * 1024];
                    int len;
                    log.append(" read ");
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    installing = false;
                    pathInfo = PluginUtil.getPathInfo(pluginId);
                    return false;
                } finally {
                    Util.close(in);
                    Util.close(out);
                }

                // The listed plugin ids skip the native library copy. Every other id must copy
                // successfully before the manifest is read.
                if ("pluginwebdiff_djbookdetail".equals(pluginId)
                        || "pluginwebdiff_movie".equals(pluginId)
                        || "pluginweb_djsearch".equals(pluginId)
                        || "pluginwebdiff_zxing".equals(pluginId)
                        || "pluginwebdiff_djconfig".equals(pluginId)
                        || copySoFiles(pathInfo, PluginUtil.getCpuArchitecture())) {// 不需要copy so的, 需要copy so的到此copy so
                    Plug_Manifest manifest = super.getPluginMeta();
                    if (manifest != null) {
                        return saveSucc(manifest);
                    } else {
                        FILE.deleteFileSafe(new File(odexPath)); // plugin拷贝失败,删除不完整plugin
                        pathInfo = PluginUtil.getPathInfo(pluginId);
                        installing = false;
                        return false;
                    }
                } else {
                    installing = false;
                    pathInfo = PluginUtil.getPathInfo(pluginId);
                    return false;
                }
            }
        }
    }

    /**
     * Runs inside installFromAssets' synchronized block, so it holds the lock. It persists path
     * info, clears installing, registers the plugin, caches the manifest and posts the install
     * broadcast. If the write fails, pathInfo goes back to the stored value.
     */
    private boolean saveSucc(Plug_Manifest manifest) {
        if (savePathInfo(pathInfo)) {
            installing = false;
            PluginManager.addInstalledPlugin(pluginId, manifest);
            setPluginManifest(manifest);
            IreaderApplication.getInstance().getMainHandler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("action_plugin_install");
                    intent.putExtra("pluginId", pluginId);
                    intent.putExtra("pluginVersion", pluginManifest.getVersion());
                    intent.putExtra("actionSuccess", true);
                    ActionManager.sendBroadcast(intent);
                }
            });
            return true;
        } else {
            installing = false;
            pathInfo = PluginUtil.getPathInfo(pluginId);
            return false;
        }

    }

    /**
     * Returns 0 for null or non-numeric text and logs the parse error; for example, "abc" and null
     * both give 0, while "2000" gives 2000.
     */
    private static long parseLongOrZero(String text) {
        long result = 0;
        try {
            result = Long.parseLong(text);
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
        return result;
    }

    /**
     * 保存当前位置
     *
     * @param path 路径信息
     *
     * @return 保存是否成功
     */
    private synchronized boolean savePathInfo(String path) {
        // Rejects an empty plugin id or path without writing anything, and otherwise returns the
        // result of the write.
        if (StringUtil.isEmpty(pluginId) || StringUtil.isEmpty(path)) {
            return false;
        }
        return PluginUtil.writePathInfo(pluginId, path);
    }

    /**
     * 异步检测并准备插件
     *
     * @param callback 结果回调, 可为null
     */
    public void prepareAsync(final PluginCallback callback) {
        // checking is read and set without the lock. A call made while a check is running returns
        // without invoking its callback.
        if (checking) {
            return;
        }
        checking = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A plugin the platform already reports as ready to load skips every check and
                // goes straight to onSuccess.
                if (PlatForm.isReadyLoad(pluginId)) {
                    // do nothing
                } else {
                    // 拿到本地的版本号
                    Double currentLocalVersion = PluginManager.getDefaultPlugin().get(pluginId);
                    if (currentLocalVersion != null) {
                        if (!isInstall(currentLocalVersion, false)) {
                            installFromAssets();
                        }
                    } else {
                        // Unlike load, a missing install with no bundled copy is reported as
                        // onPluginFailed, and the callback is called on the worker thread rather
                        // than posted to the main handler.
                        if (!isInstall(0, false)) {
                            if (callback != null) {
                                callback.onPluginFailed();
                            }
                            checking = false;
                            return;
                        }
                    }
                    if (!isCompatible()) {
                        if (callback != null) {
                            callback.onPluginNotSupport();
                        }
                        // checking is reset on every exit, so later calls run the check again.
                        checking = false;
                        return;
                    }
                }
                if (callback != null) {
                    // onSuccess receives null here, because no class is loaded during preparation.
                    callback.onSuccess(null);
                }
                checking = false;
            }
        }).start();
    }
}

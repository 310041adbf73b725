/*
 * Tracks installed plugin versions, asks the server which plugins have newer packages, and turns
 * each answer into a download record that it then downloads, verifies and installs, or reports
 * through broadcasts. There are two entry points. checkUpdate queries one plugin by URL, and
 * requestUpdates posts a batch built from the force-update list. Both parse entries with
 * parseDownloadInfo, store the newer ones in downloadInfos keyed by plugin id, and call
 * processDownload, which compares versions and either installs, cancels or starts the download.
 * All callers share one instance from getInstance, whose constructor registers the install
 * receiver that updates versions and downloadInfos.
 */
package com.torbedor.iReader.plugin.dync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.DownloadRequestParams;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.AutoDownloadManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.DefaultJsonListener;
import com.torbedor.iReader.idea.IdeaResponse;
import com.torbedor.iReader.idea.JsonHttpChannel;
import com.torbedor.iReader.plugin.AssetPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件信息、下载更新管理类
 *
 * 用于检测插件更新及插下载件等操作
 */
public class PluginUpdater
{
    // 版本号范围：[0, MAX_VERSION]
    public static int MAX_VERSION = Integer.MAX_VALUE;
    // 不存在对应插件
    public static int FAIL_NOT_FOUND = 1;
    /**
     * Created lazily by getInstance, so every caller shares the versions, downloadInfos and
     * pendingIds maps held by this one object.
     */
    private static PluginUpdater instance;
    // 待检查的插件
    private HashSet<String> pendingIds = new HashSet<String>();
    // 保存下载信息，或者下载完成等待安装完成
    private ConcurrentHashMap<String, FileDownloadInfor> downloadInfos = new ConcurrentHashMap<String, FileDownloadInfor>();
    // 已经安装的插件版本号
    private ConcurrentHashMap<String, Double> versions = new ConcurrentHashMap<String, Double>();
    //插件安装回调，清除冗余数据
    private ActionObservable.ActionReceiver installReceiver = new ActionObservable.ActionReceiver()
    {
        // On an install broadcast the plugin's version is set to MAX_VERSION. A later non-forced
        // checkUpdate then returns early for any lower requested version, and isVersionAtLeast
        // returns true. Removing the download record keeps checkUpdate from reprocessing a
        // finished download.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The plugin id is read from the extras, so a broadcast without extras can't be
            // matched to a plugin and is dropped.
            if(intent.getExtras() == null)
            {
                return;
            }
            if("action_plugin_install".equalsIgnoreCase(intent.getAction()))
            {
                String id = intent.getExtras().getString("pluginId");
                versions.put(id, new Double(MAX_VERSION));
                downloadInfos.remove(id);
            }
        }
    };

    /**
     * Both actions are registered, but onReceive acts only on action_plugin_install.
     */
    private PluginUpdater()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_plugin_install");
        intentFilter.addAction("action_plugin_download");
        ActionManager.registerBroadcastReceiver(installReceiver, intentFilter);
    }

    /**
     * 构建插件信息查询数据包
     *
     * @param versionMap 插件id-版本号对应Map
     */
    private byte[] buildCheckRequest(HashMap<String, Double> versionMap)
    {
        // 插件id-版本号对应Map非空条件判断
        if (versionMap != null && versionMap.size() > 0)
        {
            // Builds a form body in which task 26 appears both as the JSON key and as the tasks
            // parameter. For example, {a=2.0} becomes
            // tasks=26&versions=0&data={"26":[{"id":"a","version":2.0}]}, encoded as UTF-8.
            JSONObject all = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // 遍历Map(插件id-版本号)，构建jsonArray
            for (String pluginId : versionMap.keySet())
            {
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("id", pluginId);
                    jsonObject.put("version", versionMap.get(pluginId));
                }
                catch (JSONException e)
                {
                    // A failed put is only logged, and the object is still appended to the array,
                    // possibly without its version.
                    e.printStackTrace();
                }

                jsonArray.put(jsonObject);
            }

            try
            {
                // 可获取更新的插件Json数据
                all.put(String.valueOf(26), jsonArray);

                String dataBuilder = "tasks=" + "26" + "&versions=" + "0" + "&data=" + all.toString();

                return dataBuilder.getBytes("UTF-8");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        // Null is returned for a null or empty map or a failed encoding, and requestUpdates then
        // sends no request and no broadcast.
        return null;
    }

    /**
     * Decides what to do with a stored download record: install the finished file, report the
     * plugin as current, or (re)start the download. Callers must put the record into downloadInfos
     * first. A missing record, or one whose download status is 1, does nothing.
     */
    private void processDownload(String pluginId)
    {
        FileDownloadInfor downInfo = downloadInfos.get(pluginId);
        if (downInfo != null && downInfo.mDownload_INFO.downloadStatus != 1)
        {
            FileDownloadManager.getInstance().add(downInfo);
            // 下载后路径
            String downPath = downInfo.getFilePath();//tts.apk或者tts.diff
            // -1 stands for "not installed" or "not bundled", so any real version compares greater
            // than it.
            Double currentVersion = -1.0;
            Double defaultVersion = -1.0;
            boolean handled = false;

            // 已经安装插件信息中插件版本信息
            if(PluginManager.getInstalledPlugin().containsKey(downInfo.mFileName))
            {
                currentVersion = PluginManager.getInstalledPlugin().get(downInfo.mFileName).getVersion();
            }

            // APK包中插件版本信息
            if(PluginManager.getDefaultPlugin().containsKey(downInfo.mFileName))
            {
                defaultVersion = PluginManager.getDefaultPlugin().get(downInfo.mFileName);
            }

            // 反射检查插件下载版本信息
            if(FILE.isExist(downPath))
            {
                // Only parseDownloadInfo's diff branch puts the isDiffUpdate key, so an empty
                // value means the file is a full package.
                boolean isFullDownload = TextUtils.isEmpty(downInfo.mFileInforExt.get("isDiffUpdate"));
                if(isFullDownload)
                {
                    double pluginVersion = 0;
                    AssetPlugin plugin = (AssetPlugin) PluginFactory.createPlugin(downInfo.mFileName);
                    Plug_Manifest meta = plugin.getPluginMeta();
                    if(meta != null)
                    {
                        pluginVersion = meta.getVersion();
                    }

                    // Install requires the package to be at least the advertised version and
                    // strictly newer than both the bundled and the installed versions. Example:
                    // advertised 3, package 3, installed 2, bundled 1 installs. A package of
                    // version 2 fails, and the file is deleted. A missing manifest leaves the
                    // package version at 0.
                    if(pluginVersion >= downInfo.mVersion&& pluginVersion > defaultVersion && pluginVersion > currentVersion)
                    {
                        PluginInstaller.getInstance().install(plugin, downInfo);
                        handled = true;
                    }
                    else
                    {
                        FILE.deleteFileSafe(new File(downPath));
                    }
                }
                else
                {
                    // PatchUtil is given the plugin's APK path, its zip path and the downloaded
                    // diff, and the zip path is checked afterwards as the patch result.
                    PatchUtil.patch(PluginUtil.getAPKPath(downInfo.mFileName), PluginUtil.getZipPath(downInfo.mFileName), downPath);

                    // 删除diff文件
                    FILE.deleteFileSafe(new File(downInfo.getFilePath()));

                    if(FILE.isExist(PluginUtil.getZipPath(downInfo.mFileName)))
                    {
                        // The patched zip counts as usable only if PackageManager can read it as
                        // an archive with application info.
                        PackageInfo info = IreaderApplication.getInstance().getPackageManager().getPackageArchiveInfo(PluginUtil.getZipPath(downInfo.mFileName), PackageManager.GET_META_DATA);
                        if(info != null && info.applicationInfo != null)
                        {
                            double pluginVersion = 0;
                            AssetPlugin plugin = (AssetPlugin) PluginFactory.createPlugin(downInfo.mFileName);
                            Plug_Manifest meta = plugin.getPluginMeta();
                            if(meta != null)
                            {
                                pluginVersion = meta.getVersion();
                            }
                            if(pluginVersion >= downInfo.mVersion&& pluginVersion > defaultVersion && pluginVersion > currentVersion)
                            {
                                PluginInstaller.getInstance().install(plugin, downInfo);
                                handled = true;
                            }
                            else
                            {
                                FILE.deleteFileSafe(new File(downPath));
                            }
                        }
                        else
                        {
                            // 删除下载的zip文件
                            FILE.deleteFileSafe(new File(PluginUtil.getZipPath(downInfo.mFileName)));
                            // An unreadable patch result is deleted and a new download is
                            // requested. Returning here skips the cancel/start step below.
                            AutoDownloadManager.redownloadPlugin(downInfo);
                            return;
                        }

                    }
                    else
                    {
                        // patch操作过程已经删除下载文件，这里可以重试下载一次
                        AutoDownloadManager.redownloadPlugin(downInfo);
                        return;
                    }
                }
            }
            // This runs whether or not a file existed. If the advertised version is not newer than
            // the installed or bundled one, the plugin is reported with its installed version.
            // Example: installed 5, advertised 4 sends 5. If the plugin is not installed but is
            // bundled at 4, it sends -1.
            if(downInfo.mVersion <= currentVersion || downInfo.mVersion <= defaultVersion)
            {
                sendInstallBroadcast(pluginId, currentVersion);
                handled = true;
            }
            // Handled records have their download entry cancelled. Otherwise the download is
            // started, which covers a missing file as well as a file that failed the version check
            // and was deleted.
            if(handled)
            {
                FileDownloadManager.getInstance().cancel(downInfo.getFilePath(), true);
            }
            else
            {
                FileDownloadManager.getInstance().start(downInfo.mDownload_INFO.filePathName);
            }
        }
    }

    /**
     * Double-checked locking, so the constructor and its receiver registration run once even if
     * the first calls race.
     */
    public static PluginUpdater getInstance()
    {
        if (instance == null)
        {
            synchronized (PluginUpdater.class)
            {
                if (null == instance)
                {
                    // 构建单例
                    instance = new PluginUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * 加载插件信息表
     */
    private void loadVersions()
    {
        // Copies installed versions into the map and overwrites existing entries, including
        // MAX_VERSION marks set by the receiver. Entries with a null manifest are skipped, and a
        // null installed map leaves the map unchanged.
        ConcurrentHashMap<String, Plug_Manifest> installed = PluginManager.getInstalledPlugin();
        if (installed == null)
            return;

        // 遍历已安装插件Map
        for (String pluginId : installed.keySet()) {
            // 获取单个插件Meta信息
            Plug_Manifest meta = installed.get(pluginId);

            if (meta != null) {
                double version = meta.getVersion();
                versions.put(pluginId, version);
            }
        }
    }

    /**
     * 解析插件下载信息JSONObject，转换为FileDownloadInfor对象
     */
    private FileDownloadInfor parseDownloadInfo(JSONObject jsonObj) {
        // The server's type field is used as the plugin id. The version must parse as a number,
        // because Double.valueOf on a missing version (empty string) throws NumberFormatException
        // to the caller.
        String pluginId = jsonObj.optString("type");
        String version = jsonObj.optString("version");
        String downType = jsonObj.optString("downloadType", "1");
        String downUrl = jsonObj.optString("downloadUrl", "");

        DownloadRequestParams params = new DownloadRequestParams();
        params.put("downloadtype", downType);
        // type为4对应TTS插件
        if("4".equals(pluginId))
        {
            pluginId = "plugin_tts";
        }

        String filePathName = PluginUtil.getZipPath(pluginId);
        String diffUrl = jsonObj.optString("diffUrl", "");
        // For a diff update, the download comes from diffUrl into the diff path, the full URL is
        // kept as updateURL, and isDiffUpdate is set under the same key processDownload tests.
        if(!TextUtils.isEmpty(diffUrl))// 差分下载
        {
            params.put("updateURL", downUrl);
            downUrl = diffUrl;
            filePathName = PluginUtil.getDiffZipPath(pluginId);
            params.put("isDiffUpdate", "true");
        }

        // 创建downloaddir
        FILE.createDir(PluginUtil.getPlugDir(pluginId));

        // 构造对象
        FileDownloadInfor downInfo = new FileDownloadInfor(
                8, filePathName, 0, downUrl, "", pluginId,
                "", "",
                "", "",
                Double.valueOf(version), "",
                true, params);

        downInfo.mAutoDownload = true;
        return downInfo;
    }

    /**
     * Sends one failure info broadcast per requested id, with noPlugin false, so listeners waiting
     * on any of them are released.
     */
    private void sendInfoBroadcasts(final HashMap<String, Double> versionMap)
    {
        for(String pluginId : versionMap.keySet())
        {
            Intent info = new Intent("action_plugin_info");
            info.putExtra("actionSuccess", false);
            info.putExtra("pluginId", pluginId);
            info.putExtra("noPlugin", false);
            ActionManager.sendBroadcast(info);
        }
    }

    /**
     * Used both for real installs and to say "already up to date", so the version sent is whatever
     * the caller passes.
     */
    private void sendInstallBroadcast(final String pluginId, final double version)
    {
        // 分发插件安装成功Broadcast
        Intent intent = new Intent("action_plugin_install");
        intent.putExtra("pluginId", pluginId);
        intent.putExtra("pluginVersion", version);
        intent.putExtra("actionSuccess", true);
        ActionManager.sendBroadcast(intent);
    }

    //检测单个插件更新
    public void checkUpdate(final String pluginId, final Double version, final boolean isForce)
    {

        //空字符串判断
        if(StringUtil.isEmpty(pluginId))
        {
            return;
        }

        // 加载已安装插件信息
        if(versions.size() == 0)
        {
            // Versions are loaded only while the map is empty. After the first load, later
            // installs reach it through the receiver or markChecked.
            loadVersions();
        }

        //已安装版本大于请求版本，避免重复信息请求
        Double current = versions.get(pluginId);
        // Only a strictly newer installed version short-circuits, and the broadcast carries the
        // requested version, not the installed one. Example: installed 3, requested 2 returns
        // early; requested 3 continues to the server.
        if (!isForce && current != null && current > version)
        {
            // 分发插件安装成功Broadcast
            sendInstallBroadcast(pluginId, version);
            return;
        }

        // 插件已存在下载主表
        if (downloadInfos.containsKey(pluginId))
        {
            // A plugin with a stored record is reprocessed instead of queried again.
            processDownload(pluginId);
            return;
        }

        // 待检查的插件Set
        if (pendingIds.contains(pluginId))
        {
            // A request already in flight for this id is not repeated. Both callbacks remove the
            // id, which allows the next check.
            return;
        }
        pendingIds.add(pluginId);

        // 构建插件信息Channel
        JsonHttpChannel<FileDownloadInfor> channel = new JsonHttpChannel<FileDownloadInfor>()
        {
            @Override
            protected FileDownloadInfor parseBody(String body) throws JSONException
            {
                // Malformed JSON or a missing version throws here and does not reach onSuccess.
                JSONObject jsonObj = new JSONObject(body);
                return parseDownloadInfo(jsonObj);
            }
        };

        // 设置Listener接口
        channel.setListener(new DefaultJsonListener<FileDownloadInfor>()
        {
            @Override
            public void onSuccess(IdeaResponse<FileDownloadInfor> resp)
            {
                // 从后台获取到插件信息
                FileDownloadInfor info = resp.body;
                // Only a version newer than the local one is stored and processed. A null body or
                // an equal or older version is reported as installed.
                if(info != null && PluginManager.getPluginVersion(info.mFileName) < info.mVersion)
                {
                    downloadInfos.put(info.mFileName, info);
                    processDownload(info.mFileName);
                }
                else
                {
                    //后台没有返回信息或者返回的插件版本不大于本地的，不更新
                    sendInstallBroadcast(pluginId, version);
                }
                pendingIds.remove(pluginId);
            }

            @Override
            public void onFail(int code, String msg)
            {

                // Code 1 means the server has no such plugin, which is treated as nothing to
                // update. For other codes, noPlugin is false only when the code is 0.
                if(code == FAIL_NOT_FOUND)
                {
                    sendInstallBroadcast(pluginId, version);
                }
                else
                {
                    Intent info = new Intent("action_plugin_info");
                    info.putExtra("actionSuccess", false);
                    info.putExtra("pluginId", pluginId);
                    info.putExtra("noPlugin", code == 0 ? false : true);
                    ActionManager.sendBroadcast(info);
                }
                pendingIds.remove(pluginId);
            }
        });

        // 传递参数插件ID
        StringBuilder url = new StringBuilder(URL.URL_CLIENT_PLUGIN).append("?plugin_id=").append(pluginId)
                .append("&plugin_version=").append((int) PluginManager.getPluginVersion(pluginId)).append("&refresh=").append("1");
        // The local version is sent cast to int, so 2.7 is sent as 2.
        url.append("&package=").append(APP.getPackageName());// 包名

        // 触发请求
        channel.getUrlString(URL.appendURLParam(url.toString()));
    }

    /**
     * Resets the plugin's state to PluginManager's current version and drops any pending request
     * or download record. It then sends a failure info broadcast without a noPlugin extra.
     */
    public void markChecked(String pluginId)
    {
        versions.put(pluginId, PluginManager.getPluginVersion(pluginId));
        pendingIds.remove(pluginId);
        downloadInfos.remove(pluginId);

        // 分发插件安装信息Broadcast
        Intent info = new Intent("action_plugin_info");
        info.putExtra("actionSuccess", false);// 信息失败
        info.putExtra("pluginId", pluginId);// 插件Id
        ActionManager.sendBroadcast(info);
    }

    // 获取插件版本信息表
    public HashMap<String, Double> getForceUpdateMap()
    {
        ArrayList<String> forceList = null;
        HashMap<String, Double> updateMap = new HashMap<String, Double>();

        try
        {
            // The force list is read only if the config plugin loads. Any failure in loading or in
            // the reflective call is logged and leaves forceList null.
            if (PluginManager.loadDiffPlugin("pluginwebdiff_djconfig"))
            {
                //"强制更新插件"配置读取
                Class configs = null;
                Method getForceUpdateList = null;
                ClassLoader classLoader = IreaderApplication.getInstance().getClassLoader();
                configs = classLoader.loadClass("com.torbedor.iReader.plugin.config.PluginConfig");
                Object object = null;
                getForceUpdateList = configs.getDeclaredMethod("getForceUpdatePlugins");
                // The method is invoked with a null receiver, which works only for a static
                // method.
                forceList = (ArrayList<String>) getForceUpdateList.invoke(object);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only ids that are both in versions and in the force list are included, each with its
        // local version.
        for (String pluginId : versions.keySet())
        {
            if(forceList != null && forceList.contains(pluginId))
            {
                updateMap.put(pluginId, versions.get(pluginId));
            }
        }

        // These two plugins are requested at version 0 whenever no local version is known, even
        // when the force list is unavailable.
        if (versions.get("pluginweb_djsearch") == null)
        {
            updateMap.put("pluginweb_djsearch", (double) 0);
        }

        if (versions.get("pluginwebdiff_djbookdetail") == null)
        {
            updateMap.put("pluginwebdiff_djbookdetail", (double) 0);
        }
        return updateMap;
    }

    /**
     * 检查已安装插件是否不低于特定版本
     */
    public boolean isVersionAtLeast(String pluginId, double targetVersion)
    {
        // An unknown plugin returns false.
        Double version = versions.get(pluginId);
        return version != null && version >= targetVersion;
    }

    public double getLocalVersion(String pluginId)
    {
        double pluginVersion = 1;
        return pluginVersion;
    }

    public void requestUpdates()
    {
        // 加载已安装插件信息
        loadVersions();

        // 获取待检查插件信息表
        final HashMap<String, Double> versionMap = getForceUpdateMap();
        // 构建发送数据流
        final byte[] data = buildCheckRequest(versionMap);
        // With no data there is no request, so listeners get no broadcast from this call.
        if (data != null)
        {
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new OnHttpEventListener()
            {
                @Override
                public void onHttpEvent(final AbsHttpChannel abstractChannel, final int event, final Object data)
                {
                    switch (event)
                    {
                        // Event 6 delivers the response bytes in data, event 0 sends failure
                        // broadcasts, and every other event is ignored.
                        case 6:
                        {
                            try
                            {
                                // 接收数据流
                                byte[] result = (byte[]) data;
                                String content = new String(result, "UTF-8");
                                LOG.D("sssss", "result:" + content);

                                JSONObject jsonObj = new JSONObject(content);
                                JSONArray jsonArray = jsonObj.optJSONArray("data");
                                // The response holds a data array of groups. A missing array is
                                // treated as empty, so every requested plugin falls through to the
                                // up-to-date loop.
                                int length = jsonArray == null ? 0 : jsonArray.length();
                                for (int i = 0; i < length; i++)
                                {
                                    JSONObject group = jsonArray.getJSONObject(i);
                                    // Each group's data field is JSON array text that is parsed a
                                    // second time. A missing field yields an empty string, which
                                    // throws and triggers the failure broadcasts.
                                    JSONArray element = new JSONArray(group.optString("data"));
                                    for (int j = 0; j < element.length(); j++)
                                    {
                                        JSONObject json = element.optJSONObject(j);
                                        FileDownloadInfor fileDownloadInfor = parseDownloadInfo(json);
                                        // Only entries newer than the local version are stored and
                                        // processed.
                                        if(fileDownloadInfor != null && PluginManager.getPluginVersion(fileDownloadInfor.mFileName)<fileDownloadInfor.mVersion)
                                        {
                                            downloadInfos.put(fileDownloadInfor.mFileName, fileDownloadInfor);
                                            processDownload(fileDownloadInfor.mFileName);
                                        }
                                    }
                                }

                                //如果没有返回信息...表示即是最新的
                                for(String pluginId : versionMap.keySet())
                                {
                                    // Ids without a download record but with a known local version
                                    // are reported as current. Ids never installed, such as the
                                    // default version-0 entries, get no broadcast here.
                                    if(!downloadInfos.containsKey(pluginId) && versions.get(pluginId) != null)
                                    {
                                        sendInstallBroadcast(pluginId, versions.get(pluginId));
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                // Any parse failure sends failure broadcasts for every requested
                                // id, including ones whose downloads already started.
                                sendInfoBroadcasts(versionMap);
                            }

                        }
                        break;
                        case 0:
                        {
                            sendInfoBroadcasts(versionMap);
                        }
                        break;
                    }
                }
            });


            StringBuilder url = new StringBuilder(URL.URL_INIT_MSG_TASK);
            String packageName = APP.getAppContext().getPackageName();
            // A null package name still sends an empty package parameter.
            if (packageName != null)
            {
                url.append("?package=" + packageName);
            }
            else
            {
                url.append("?package=");
            }

            String fullurl = URL.appendURLParam(url.toString());
            // Passing the body bytes sends the batch query built by buildCheckRequest.
            channel.getUrlByteArray(fullurl, data);
        }
    }
}

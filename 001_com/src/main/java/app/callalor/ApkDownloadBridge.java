/*
 * Serves a web view's JavaScript bridge for app packages: it starts downloads, installs or
 * launches apps and opens links in response to JSON requests, then reports each app's status back
 * to page callbacks as JSON. Requests arrive through dispatchAction, handleApkAction, openPage and
 * openUrl, and status updates go out through onDownloadBroadcast, sendPackageStatus and
 * queryAppStatus. Pages must first register a callback with the web view (the
 * RegisterProgressCallback actions) before broadcasts and package changes are reported to them.
 * AppStatus turns the download manager's record and the installed package info into the Status
 * codes the page receives, and a shared timestamp in JsBridgeActions throttles change broadcasts.
 */
package app.callalor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.AutoDownloadManager;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js中使用APK或APP相关的操作
 *
 */
public class ApkDownloadBridge {
    /**
     * Matched case-insensitively against the action argument of handleApkAction; uninstall is
     * accepted there but triggers nothing.
     */
    private String downloadAction = "download";
    private String openAction = "open";
    private String installAction = "install";
    private String pauseAction = "pause";
    private String uninstallAction = "uninstall";

    /**
     * Builds the download record from the whole request object and hands it to
     * AutoDownloadManager, so "addSoft" and the "download" action of handleApkAction share the
     * same download path.
     */
    private void installApk(Activity activity, JSONObject jsonObject) {
        final FileDownloadInfor downInfo = DownloadHelper.createInfoFromJson(jsonObject);
        AutoDownloadManager.download(activity, downInfo);
    }

    /**
     * Routes on the AppAction field; unknown values and RegisterDownloadedCallback do nothing, and
     * any exception is printed and swallowed so a bad request never reaches the page as an error.
     */
    private void handleUseApp(Activity activity, AbsDownloadWebView webView, JSONObject jsonObject) {
        try {
            String url = jsonObject.optString("Url", "");
            String appAction = jsonObject.optString("AppAction", "");
            if (appAction.equalsIgnoreCase("apkDown")) {
                // AppData may be missing, in which case optJSONObject gives null and the record is
                // built from the Url alone.
                downloadApk(activity, url, jsonObject.optJSONObject("AppData"));
            } else if (appAction.equalsIgnoreCase("apkPage")) {
                EntranceHelper.openLink(activity, url);
            } else if (appAction.equalsIgnoreCase("CheckAppStatus")) {
                // Passes the whole request, which must carry Callback and AppList, so the reply
                // goes to the page's named callback.
                queryAppStatus(activity, webView, jsonObject);
            } else if (appAction.equalsIgnoreCase("RegisterDownloadedCallback")) {
                // 不做处理
            } else if (appAction.equalsIgnoreCase("BeginHtmlGame")) {
                EntranceHelper.openLink(activity, url);
            } else if (appAction.equalsIgnoreCase("OpenApp")) {
                String packageName = jsonObject.optString("packName");
                ApkPackageUtil.launchApp(activity, packageName);
            } else if (appAction.equalsIgnoreCase("RegisterProgressCallbackSingle")) {
                // The Single and Batch variants are parsed and registered identically;
                // onDownloadBroadcast and sendPackageStatus later read this registration back
                // through getRegisterApkMethod.
                AbsDownloadWebView.ApkMethod methodObj = new AbsDownloadWebView.ApkMethod();
                methodObj.parse(jsonObject);
                webView.registerApkMethod(methodObj);
            } else if (appAction.equalsIgnoreCase("RegisterProgressCallbackBatch")) {
                AbsDownloadWebView.ApkMethod methodObj = new AbsDownloadWebView.ApkMethod();
                methodObj.parse(jsonObject);
                webView.registerApkMethod(methodObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The explicit url overrides whatever address the AppData object would supply.
     */
    private void downloadApk(Activity activity, String url, JSONObject obj) {
        final FileDownloadInfor downInfo = DownloadHelper.createInfoFromJsonWithUrl(obj, url);
        AutoDownloadManager.download(activity, downInfo);
    }

    public void checkNetwork(final AbsDownloadWebView webView) {
        // Any network type other than -1 is reported to the page as true.
        final boolean isOk = Device.getNetworkType() != -1;
        // Posting runs the script on the web view's own thread, since this method may be called
        // from elsewhere.
        webView.post(new Runnable() {
            @Override
            public void run() {
                String js = "javascript:netWorkCheck(" + isOk + ")";
                webView.loadUrl(js);
                SensorsDataAutoTrackHelper.loadUrl2(webView, js);
            }
        });
    }

    /**
     * Forwards download broadcasts to the page's registered callback; broadcasts without a
     * FileName, an action or a registered valid callback are dropped.
     */
    protected void onDownloadBroadcast(CustomWebView webView, String action, Bundle data) {
        if (webView == null || data == null) {
            return;
        }
        String url = data.getString("FileName");
        if (StringUtil.isEmpty(url)) {
            // 没有下载地址，不需要进行回调
            return;
        }
        long timeNow = SystemClock.uptimeMillis();
        if (StringUtil.isEmpty(action)) {
            return;
        }
        // Only change broadcasts are throttled and only they update the shared timestamp: with
        // lastActionTime at 1000, a change at 1400 is dropped (1400 <= 1500) and one at 1501 is
        // sent and stored.
        if (action.equals("com.torbedor.iReader.download.Change")) { // 下载状态改变了
            if (timeNow <= JsBridgeActions.lastActionTime + 500) {
                // 回调过于频繁，不再调用js
                return;
            }
            JsBridgeActions.lastActionTime = timeNow;
        }
        // On cancel the package name comes from the broadcast extras rather than the download
        // record, and an absent name becomes an empty string.
        if (action.equals("com.torbedor.iReader.download.Cancel")) { // 取消下载了
            String packageName = data.getString("PackageName");
            if (StringUtil.isEmpty(packageName)) {
                packageName = "";
            }
            AppStatus appStatus = new AppStatus(packageName, "", url, "");
            AbsDownloadWebView.ApkMethod methodObj = webView.getRegisterApkMethod();
            if (methodObj != null && methodObj.isValid()) {
                // 通知有消息【单个】
                if (!StringUtil.isEmpty(methodObj.packageName) && !methodObj.packageName.equals(packageName)) { // 发生回调的app不是本次下载的app，不回调
                    return;
                }
                // 找到了正在监听下载的回调，且包名相同或者监听了所有应用则触发回调
                JsBridgeActions.invokeJsCallbackWithText(webView, methodObj.callback, appStatus.toJson(webView.getContext()).toString());
            }
        } else {
            // Every other action looks up the download record by the full download path of
            // FileName; without a record or its extension nothing is sent.
            String filePath = FileDownloadConfig.getDownloadFullPath(url);
            FileDownloadInfor downInfo = FileDownloadManager.getInstance().getProperty(filePath);
            if (downInfo != null && downInfo.mFileInforExt != null) {
                AppStatus as = new AppStatus(downInfo.mFileInforExt.getPackageName(), "", url, "");
                AbsDownloadWebView.ApkMethod methodObj = webView.getRegisterApkMethod();
                if (methodObj != null && methodObj.isValid()) {
                    // 通知有消息【单个】
                    if (!StringUtil.isEmpty(methodObj.packageName) && !methodObj.packageName.equals(downInfo.mFileInforExt.getPackageName())) { // 发生回调的app不是本次下载的app，不回调
                        return;
                    }
                    // 找到了正在监听下载的回调，且包名相同或者监听了所有应用则触发回调
                    JsBridgeActions.invokeJsCallbackWithText(webView, methodObj.callback, as.toJson(webView.getContext()).toString());
                }
            }
        }
    }

    /**
     * 包状态改变回调
     */
    public void sendPackageStatus(CustomWebView webView, String packageName) {
        // Unlike onDownloadBroadcast, the registration is neither checked with isValid nor
        // filtered by package name.
        if (StringUtil.isEmpty(packageName) || webView == null) {
            return;
        }
        // With no file name, toJson finds the download record by package name instead.
        AppStatus appStatus = new AppStatus(packageName, "", "", "");
        AbsDownloadWebView.ApkMethod methodObj = webView.getRegisterApkMethod();
        if (methodObj == null) {
            return;
        }
        JsBridgeActions.invokeJsCallbackWithText(webView, methodObj.callback, appStatus.toJson(webView.getContext()).toString());
    }

    /**
     * 分发JS调用的APK相关动作
     */
    public void dispatchAction(Activity activity, AbsDownloadWebView webView, String action, JSONObject jsonObject) {
        // Only "addSoft" and "UseApp" are handled here; any other action, or a missing body, is
        // ignored.
        if (StringUtil.isEmpty(action) || jsonObject == null) {
            return;
        }
        if (action.equalsIgnoreCase("addSoft")) {
            installApk(activity, jsonObject);
        } else if (action.equalsIgnoreCase("UseApp")) {
            handleUseApp(activity, webView, jsonObject);
        }
    }

    public void startScan(JSONObject msg) {
        IPlatform platform = new PlatForm();
        HashMap<String, String> map = new HashMap<>();
        map.put("pos", "2");
        // Sends event "sd05" with pos=2 before opening the capture screen on whichever activity
        // APP reports as current.
        platform.event("sd05", map);
        platform.startCaptureActivity(APP.getCurrActivity());
    }

    /**
     * Replies to the page with {"result": [...]}, one AppStatus object per listed app; a
     * JSONException anywhere, such as an entry without PackageName or Id, abandons the whole query
     * and no callback is made.
     */
    public void queryAppStatus(Activity activity, WebView webView, JSONObject jsonObject) {
        try {
            final String callback = jsonObject.optString("Callback", "");
            // 查询应用状态
            JSONArray arr = jsonObject.getJSONArray("AppList");
            int length = arr == null ? 0 : arr.length();
            final JSONObject result = new JSONObject();
            JSONArray apps = new JSONArray();
            for (int i = 0; i < length; i++) {
                JSONObject obj = arr.getJSONObject(i);
                final String id = obj.getString("PackageName");
                final String appId = obj.getString("Id");
                String apkName = obj.optString("ApkName","");
                // The InstallSource value is passed as AppStatus's version argument, so it feeds
                // the update-available check in toJson.
                String installSource = obj.optString("InstallSource");
                // Entries with an empty package name are skipped instead of aborting the query.
                if (StringUtil.isEmpty(id)) {
                    continue;
                }
                AppStatus as = new AppStatus(id, appId, apkName, installSource);
                JSONObject asJson = as.toJson(activity);
                if (asJson != null) {
                    apps.put(asJson);
                }
            }
            result.put("result", apps);
            final String resultJson = result.toString();
            // The callback runs a script in the WebView, which Android requires on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsBridgeActions.invokeJsCallbackWithText(webView, callback, resultJson);
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * 打开一个远程地址
     */
    public void openPage(Activity activity, JSONObject jsonObject) {
        String url = "";
        if (jsonObject != null) {
            url = jsonObject.optString("Data", "");
        }
        if (!StringUtil.isEmpty(url)) {
            // Differs from openUrl only in opening through openLinkWithFlag with true; both ignore
            // an empty or missing Data field.
            EntranceHelper.openLinkWithFlag(activity, url, true);
        }
    }

    /**
     * 打开一个远程地址
     */
    public void openUrl(Activity activity, JSONObject jsonObject) {
        String url = "";
        if (jsonObject != null) {
            url = jsonObject.optString("Data", "");
        }
        if (!StringUtil.isEmpty(url)) {
            EntranceHelper.openLink(activity, url);
        }
    }

    public void handleApkAction(Activity activity, String action, String jsonstr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            // The record is built from ApkUrl before the action is checked, and every branch below
            // acts on this same record.
            final FileDownloadInfor downInfo = DownloadHelper.createInfoFromJsonWithUrl(jsonObject, jsonObject.optString("ApkUrl", ""));
            if (StringUtil.isEmpty(action) || StringUtil.isEmpty(jsonstr)) {
                return;
            }
            if (action.equalsIgnoreCase(downloadAction)) {// 执行下载
                AutoDownloadManager.download(activity, downInfo);
            } else if (action.equalsIgnoreCase(openAction)) {// 判断是否安装了可操作的APK则打开，否则执行下载
                // Launches the app when its package is installed; with no extension or no
                // installed package the APK is downloaded.
                if (downInfo.mFileInforExt != null && ApkPackageUtil.isInstalled(activity, downInfo.mFileInforExt.getPackageName())) {
                    String packageName = downInfo.mFileInforExt.getPackageName();
                    ApkPackageUtil.launchApp(activity, packageName);
                } else {
                    AutoDownloadManager.download(activity, downInfo);
                }
            } else if (action.equalsIgnoreCase(installAction)) {// 安装已下载的文件，否则执行下载
                // Installs the already downloaded file when it exists at the record's path,
                // otherwise starts the download.
                String filePath = downInfo.getFilePath();
                if (FILE.isExist(filePath)) {
                    ApkPackageUtil.installFromFile(activity, filePath);
                } else {
                    AutoDownloadManager.download(activity, downInfo);
                }
            } else if (action.equalsIgnoreCase(pauseAction)) {// 暂停
                // toggleDownload is given the same record, so repeated "pause" requests go back to
                // AutoDownloadManager each time.
                AutoDownloadManager.toggleDownload(activity, downInfo);
            } else if (action.equalsIgnoreCase(uninstallAction)) {// 卸载
                // 暂时不支持卸载APK功能
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapshot of one app that toJson turns into the JSON the page reads; version holds the text
     * compared against the installed version name, not a version number.
     */
    public static final class AppStatus {

        /**
         * Sent to the page as Status; 301 is only ever reported for an app that would otherwise
         * count as installed.
         */
        public static final int STATUS_NOT_DOWNLOADED = 100; // 未下载
        public static final int STATUS_PAUSED = 200; // 暂停
        public static final int STATUS_INSTALLED = 300; // 安装
        public static final int STATUS_DOWNLOADED = 400; // 未安装
        public static final int STATUS_WAITING = 500; // 等待下载
        public static final int STATUS_CANCELLED = 600; // 用户删除
        public static final int STATUS_UPDATE_AVAILABLE = 301; // 可升级

        public String packageName;
        public String appId;
        public String fileName;
        public String version;

        private static final String KEY_PACKAGE_NAME = "PackageName";
        private static final String KEY_ID = "Id";
        private static final String KEY_STATUS = "Status";
        private static final String KEY_VERSION = "Version";
        private static final String KEY_PROGRESS = "Progress";
        private static final String KEY_APK_NAME = "ApkName";
        private static final String KEY_INSTALL_SOURCE = "InstallSource";

        /**
         * Chooses the status by checking the download record first and the installed package
         * second; on a JSONException the partly filled object is returned.
         */
        protected JSONObject toJson(Context context) {
            JSONObject object = new JSONObject();
            try {
                int status = STATUS_NOT_DOWNLOADED;
                int version = -1;
                String filePath = FileDownloadConfig.getDownloadFullPath(fileName);
                FileDownloadInfor downInfo = null;
                if (StringUtil.isEmpty(fileName)) {
                    // 没有传文件名，就根据包名寻找
                    ArrayList<FileDownloadInfor> list = FileDownloadManager.getInstance().getFilePropertys(6);
                    int length = list == null ? 0 : list.size();
                    for (int i = 0; i < length; i++) {
                        FileDownloadInfor info = list.get(i);
                        if (info.mFileInforExt == null) {
                            continue;
                        }
                        if (!StringUtil.isEmpty(packageName) && !StringUtil.isEmpty(info.mFileInforExt.getPackageName())) {
                            if (info.mFileInforExt.getPackageName().equals(packageName)) {
                                // 找到匹配的下载项
                                downInfo = info;
                                break;
                            }
                        }
                    }
                } else {
                    downInfo = FileDownloadManager.getInstance().getProperty(filePath);
                }
                double percentage = 0;
                if (downInfo != null) {
                    percentage = downInfo.mDownload_INFO.mPercentage;
                    // Auto downloads report not downloaded for states 2 and 1; any state not
                    // listed keeps status 100.
                    switch (downInfo.mDownload_INFO.downloadStatus) {
                        case 2:
                            if (downInfo.mAutoDownload) {
                                status = STATUS_NOT_DOWNLOADED;
                            } else {
                                status = STATUS_WAITING;
                            }
                            break;
                        case 1:
                            if (downInfo.mAutoDownload) {
                                status = STATUS_NOT_DOWNLOADED;
                            } else {
                                status = STATUS_PAUSED;
                            }
                            break;
                        case 4:
                            if (FILE.isExist(downInfo.getFilePath())) {
                                status = STATUS_DOWNLOADED;
                            } else {
                                status = STATUS_NOT_DOWNLOADED;
                            }
                            break;
                    }
                }
                // Package info is only consulted for 100 and 400, so paused or waiting apps keep
                // version -1.
                if (status == STATUS_NOT_DOWNLOADED || status == STATUS_DOWNLOADED) {
                    PackageInfo packageInfo = ApkPackageUtil.getPackageInfo(context, packageName);
                    if (packageInfo != null) {
                        version = packageInfo.versionCode;
                        // Example: a record in state 4 with its file present gives 400, and if the
                        // installed versionCode equals the record's versionCode the status becomes
                        // 300; with no record, any installed package gives 300.
                        if (downInfo == null || (downInfo.mFileInforExt != null
                                && downInfo.mFileInforExt.getVersionCode() == packageInfo.versionCode)) {
                            status = STATUS_INSTALLED;
                        }
                        // Example: installed versionName "2.1beta" and version "beta" turn 300
                        // into 301.
                        if (status == STATUS_INSTALLED && !StringUtil.isEmptyOrNull(this.version) && !StringUtil.isEmptyOrNull(packageInfo.versionName) && packageInfo.versionName.endsWith(this.version)) {
                            status = STATUS_UPDATE_AVAILABLE;
                        }
                    } else {
                        // When the package is not installed, a file at the download path still
                        // counts as 400 even without a download record.
                        if (FILE.isExist(filePath)) {
                            status = STATUS_DOWNLOADED;
                        }
                    }
                }
                object.put(KEY_PACKAGE_NAME, packageName);
                object.put(KEY_ID, appId);
                object.put(KEY_STATUS, status);
                object.put(KEY_VERSION, version);
                object.put(KEY_PROGRESS, percentage);
            } catch (JSONException e) {
                return object;
            }
            return object;
        }

        /**
         * Private, so only this bridge creates statuses; the last argument is stored as version.
         */
        private AppStatus(String packageName, String id, String apkName, String version) {
            this.packageName = packageName;
            this.appId = id;
            this.fileName = apkName;
            this.version = version;
        }
    }
}

/*
 * Implements the main binder interface as a stateless bridge: it has no fields, and each method
 * forwards to app-wide singletons and static helpers for analytics events, night-mode config, the
 * two preference stores, file and APK downloads, ad-wall reporting and launching a WeChat mini
 * program. Callers pass plain values, Bundles or Callback objects and get results either as return
 * values or later through Callback.onReply. The transact method is a string-command dispatcher:
 * some commands answer at once with a Bundle, while the ad-wall reward command answers only
 * through the callback after a network reply.
 */
package com.torbedor.iReader.module.driver.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.AutoDownloadManager;
import com.torbedor.iReader.fileDownload.DownloadRequestParams;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.main.IMainBinder;
import com.torbedor.iReader.module.idriver.main.bean.DownloadInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.gold2.listener.IFetcher;
import com.torbedor.iReader.thirdAuthor.WeChatApiHelper;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.ads.ExemptAdTimeManager;
import reader.statusbar.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainBinderImpl implements IMainBinder {

    @Override
    public void event(String eventId) {
        BEvent.event(eventId);
    }

    @Override
    public boolean enableNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    @Override
    public Handler getCurrentHandler() {
        return APP.getCurrHandler();
    }

    @Override
    public int getSpInt(String sp, String key, int defaultValue) {
        switch (sp) {
            // Only two store names are recognised; any other name falls through to return
            // defaultValue, and a null sp throws NullPointerException because a String switch
            // dereferences it.
            case "com.torbedor.iReader.SharedPreferences":
                return SPHelper.getInstance().getInt(key, defaultValue);
            case "com.torbedor.iReader.SharedPreferences.temp":
                return SPHelperTemp.getInstance().getInt(key, defaultValue);
            default:
                break;
        }
        return defaultValue;
    }

    @Override
    public String getSpString(String sp, String key, String defaultValue) {
        // Same routing as getSpInt: the main store, the temp store, or defaultValue for any other
        // name.
        switch (sp) {
            case "com.torbedor.iReader.SharedPreferences":
                return SPHelper.getInstance().getString(key, defaultValue);
            case "com.torbedor.iReader.SharedPreferences.temp":
                return SPHelperTemp.getInstance().getString(key, defaultValue);
            default:
                break;
        }
        return defaultValue;
    }

    @Override
    public long getSpLong(String sp, String key, long defaultValue) {
        // Same routing as getSpInt; an unknown store name yields defaultValue without touching
        // either store.
        switch (sp) {
            case "com.torbedor.iReader.SharedPreferences":
                return SPHelper.getInstance().getLong(key, defaultValue);
            case "com.torbedor.iReader.SharedPreferences.temp":
                return SPHelperTemp.getInstance().getLong(key, defaultValue);
            default:
                break;
        }
        return defaultValue;
    }

    @Override
    public boolean getSpBoolean(String sp, String key, boolean defaultValue) {
        // Same routing as getSpInt; an unknown store name yields defaultValue.
        switch (sp) {
            case "com.torbedor.iReader.SharedPreferences":
                return SPHelper.getInstance().getBoolean(key, defaultValue);
            case "com.torbedor.iReader.SharedPreferences.temp":
                return SPHelperTemp.getInstance().getBoolean(key, defaultValue);
            default:
                break;
        }
        return defaultValue;
    }

    @Override
    public void setSpInt(String sp, String key, int value) {
        // Writes go to the store whose name matches exactly; any other name makes the write a
        // silent no-op.
        switch (sp) {
            case "com.torbedor.iReader.SharedPreferences":
                SPHelper.getInstance().setInt(key, value);
                break;
            case "com.torbedor.iReader.SharedPreferences.temp":
                SPHelperTemp.getInstance().setInt(key, value);
                break;
            default:
                break;
        }
    }

    @Override
    public void setSpString(String sp, String key, String value) {
        // Same routing as setSpInt; an unknown store name drops the value.
        switch (sp) {
            case "com.torbedor.iReader.SharedPreferences":
                SPHelper.getInstance().setString(key, value);
                break;
            case "com.torbedor.iReader.SharedPreferences.temp":
                SPHelperTemp.getInstance().setString(key, value);
                break;
            default:
                break;
        }
    }

    @Override
    public void setSpLong(String sp, String key, long value) {
        // Same routing as setSpInt; an unknown store name drops the value.
        switch (sp) {
            case "com.torbedor.iReader.SharedPreferences":
                SPHelper.getInstance().setLong(key, value);
                break;
            case "com.torbedor.iReader.SharedPreferences.temp":
                SPHelperTemp.getInstance().setLong(key, value);
                break;
            default:
                break;
        }
    }

    @Override
    public void setSpBoolean(String sp, String key, boolean value) {
        // Same routing as setSpInt; an unknown store name drops the value.
        switch (sp) {
            case "com.torbedor.iReader.SharedPreferences":
                SPHelper.getInstance().setBoolean(key, value);
                break;
            case "com.torbedor.iReader.SharedPreferences.temp":
                SPHelperTemp.getInstance().setBoolean(key, value);
                break;
            default:
                break;
        }
    }

    @Override
    public void showToast(String msg) {
        APP.showToast(msg);
    }


    @Override
    public boolean isWelcomeStop() {
        // Reads a static flag on the welcome activity directly.
        return WelcomeActivity.isPaused;
    }

    @Override
    public boolean startActivityOrFragment(Activity activity, String page, Bundle bundle) {
        return PageRouter.startPage(activity, page, bundle);
    }

    @Override
    public String getCacheDir() {
        return PATH.getCacheDir();
    }

    @Override
    public void bEvent(boolean isClick, Map data, boolean isDc) {
        // The flag picks click versus show reporting; the third argument to both is always null
        // here.
        if (isClick) {
            BEvent.clickEvent(data, isDc, null);
        } else {
            BEvent.showEvent(data, isDc, null);
        }
    }

    @Override
    public void bEvent1(String eventId, Object data) {
        // A HashMap is copied into an ArrayMap before reporting; a String goes through as a single
        // value; null reports the bare event id. Any other type, including other Map
        // implementations, matches no branch and nothing is reported.
        if (data instanceof HashMap) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.putAll((HashMap<String, String>) data);
            BEvent.event(eventId, map);
        } else if (data instanceof String) {
            BEvent.event(eventId, (String) data);
        } else if (data == null) {
            BEvent.event(eventId);
        }
    }

    @Override
    public void bEventExt(boolean isClick, EventMapData data) {
        // The flag picks click versus show reporting for the structured event data.
        if (isClick) {
            Util.clickEvent(data);
        } else {
            Util.showEvent(data);
        }
    }

    @Override
    public long getServerTimeOrPhoneTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    @Override
    public void showDialog(
            String msg, String url, IDefaultFooterListener defaultFooterListener, Object extraData) {
        APP.showDialog(msg, url, defaultFooterListener, extraData);
    }

    @Override
    public Object transactObject(int transactId, Object var, Callback callback) {
        // Returns null for every transactId and never invokes the callback.
        return null;
    }

    @Override
    public String getReadingPendantDir() {
        return PATH.getReadingPendantDir();
    }

    @Override
    public boolean isInMultiWindowMode() {
        return APP.isInMultiWindowMode;
    }

    @Override
    public DownloadInfo getDownloadInfo(String key) {
        // A blank DownloadInfo is returned when no task exists for the key or the task has no
        // info, so callers always get a non-null object.
        DownloadInfo info = new DownloadInfo();
        Download download = FileDownloadManager.getInstance().getTask(key);
        if (download == null || download.mDownloadInfo == null){
            return info;
        }

        info = new DownloadInfo();
        DOWNLOAD_INFO downloadInfo = download.mDownloadInfo;
        info.mStatus = downloadInfo.downloadStatus;
        info.mCurrSize = downloadInfo.fileCurrSize;
        info.mTotalSize = downloadInfo.fileTotalSize;
        // The stored percentage is scaled to a fraction, so 45 becomes 0.45; multiplying by 1.0
        // forces floating-point division.
        info.mPercentage = downloadInfo.mPercentage * 1.0 / 100;
        return info;
    }

    @Override
    public int getDownloadStatus(String key) {
        FileDownloadInfor info = FileDownloadManager.getInstance().getProperty(key);
        // Yields 0 when the manager has no entry for the key or the entry has no download info.
        return info == null || info.mDownload_INFO == null ? 0 : info.mDownload_INFO.downloadStatus;
    }

    @Override
    public Bundle transact(Bundle data, Callback callback) {

        if (data == null) {
            return null;
        }

        // The command defaults to an empty string, so a Bundle without a command matches no branch
        // and the method returns null.
        String action = data.getString("transact_command", "");
        if ("acquire_user_read_status".equals(action)) {

            Bundle result = new Bundle();
            // Answers synchronously with the ad-time manager's destroyed flag for the reading
            // screen.
            boolean isDestroyed = ExemptAdTimeManager.getInstance().isReadBookDestroyed();
            result.putBoolean("acquire_user_read_status", isDestroyed);

            return result;

        } else if ("param_get_status_bar_height".equals(action)) {

            Bundle result = new Bundle();
            // Height is reported only when the status bar mode is 2 or higher; lower modes report
            // 0.
            int statusBarHeight = StatusBarUtil.currentMode >= 2 ? PluginRely.getStatusBarHeight() : 0;
            result.putInt("param_get_status_bar_height", statusBarHeight);

            //需要同步返回
            if (callback != null) {
                // The same Bundle is both passed to the callback and returned, so callers can take
                // either path.
                callback.onReply(result);
            }
            return result;

        } else if ("listen_ad_wall_report_reward_video_counts_command".equals(action)) {

            // Fire-and-forget: nothing is returned or sent to the callback for this command.
            AdUtil.reportAdWallVideoCount();

        } else if ("listen_ad_wall_report_ad_wall_counts_command".equals(action)) {

            String wallType = data.getString("wallType");
            String position = data.getString("position");

            String adWallIncId = data.getString("param_ad_wall_inc_id");
            String adWallCfgId = data.getString("param_ad_wall_cfg_id");

            // The increment id is used unless a config id is present, in which case the id comes
            // from position, increment id and config id together.
            String id = adWallIncId;
            if (!TextUtils.isEmpty(adWallCfgId)){
                id = AdUtil.getAdWallCountPosition(position, adWallIncId, adWallCfgId);
            }

            // The report answers asynchronously; this branch itself falls through to return null
            // and never calls the callback.
            AdUtil.reportAdWall(wallType, id, new IFetcher() {
                @Override
                public void onFail(int code, String msg) {
                    // Failures here are only logged, and only in debuggable builds.
                    if (PluginRely.isDebuggable()) {
                        LOG.D("ad_wall", "畅听广告墙#广告墙浏览上报 code " + code + " msg " + msg);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject root = new JSONObject(response);
                        int code = root.optInt("code");
                        String msg = root.optString("msg");
                        if (PluginRely.isDebuggable()) {
                            LOG.D("ad_wall", "畅听广告墙#广告墙浏览上报 code " + code + " msg " + msg);
                        }
                        // Only a response code of 0 counts as success; it bumps the temp-store
                        // counter by one, so a stored 2 becomes 3.
                        if (code == 0) {
                            //记录进入广告墙的次数

                            int count = SPHelperTemp.getInstance().getInt("alreadyIntoAdWallCounts", 0);
                            SPHelperTemp.getInstance().setInt("alreadyIntoAdWallCounts", count + 1);

                        }
                    } catch (Exception e) {
                        // A response that is not valid JSON is routed to onFail with code -3,
                        // which only logs.
                        onFail(-3, "数据解析异常");
                    }
                }
            });


        } else if ("listen_ad_wall_gain_ad_wall_reward_command".equals(action)) {

            // The reward result reaches the caller only through the callback; the method itself
            // returns null for this command.
            AdUtil.gainReward(data, new IFetcher() {
                @Override
                public void onFail(int code, String msg) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("ad_wall", "畅听广告墙#获取奖励 code " + code + " msg " + msg);
                    }
                    // The failure reply carries false plus the code and message, and is sent on
                    // whatever thread onFail runs on, not posted to the UI thread.
                    if (callback != null) {
                        Bundle result = new Bundle();
                        result.putBoolean("listen_ad_wall_gain_ad_wall_reward_command", false);
                        result.putInt("code", code);
                        result.putString("msg", msg);
                        callback.onReply(result);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject root = new JSONObject(response);
                        int code = root.optInt("code");
                        String msg = root.optString("msg");
                        if (PluginRely.isDebuggable()) {
                            LOG.D("ad_wall", "畅听广告墙#获取奖励 code " + code + " msg " + msg);
                        }
                        if (code == 0) {
                            //领取奖励成功
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //奖励领取成功
                                    if (callback != null) {
                                        Bundle result = new Bundle();
                                        result.putBoolean("listen_ad_wall_gain_ad_wall_reward_command", true);
                                        callback.onReply(result);
                                    }
                                }
                            });
                        } else {
                            // A non-zero server code reuses the failure path, so the caller gets
                            // false with the server's code and message.
                            onFail(code, msg);
                        }
                    } catch (Exception e) {
                        LOG.e("畅听广告墙#获取奖励", e);
                        // A parse error is logged and then reported as code -3 through the same
                        // failure reply.
                        onFail(-3, "数据解析异常");
                    }
                }
            });

        } else if ("fetch_book_browser_scene_info".equals(action)) {
            // Returns the helper's Bundle directly; the callback is not used.
            return AdUtil.getBookBrowserSceneInfo();
        } else if ("init_ad_sdk".equals(action)) {
            // Fire-and-forget initialisation; the method then returns null.
            AdUtil.initAdSdk();
        }
        return null;
    }

    @Override
    public void changeDownloadStatus(String key) {
        // Delegates the status change for this key entirely to the download manager.
        FileDownloadManager.getInstance().changeStatus(key);
    }

    @Override
    public void downloadApk(String channelID
            , String fileName
            , String folderName
            , String title
            , String apkUrl
            , String type
            , boolean sendDownLoadEvent
            , boolean sendOpenAPKEvent) {
        DownloadRequestParams params = new DownloadRequestParams();
        // The version string and numeric flags are fixed literals here; only the name, channel and
        // the two event flags come from the caller.
        params.setDownloadInfo(fileName, channelID, "1.0", 1, false, sendDownLoadEvent, sendOpenAPKEvent);
        // The first numeric argument and the empty strings are fixed for every APK request; caller
        // values supply type, file, folder, URL and title.
        FileDownloadInfor fileDownloadInfor = new FileDownloadInfor(
                6, type, 0, fileName, null, folderName,
                apkUrl, "", "", "", 1.0, title, true, params);
        // Uses the application instance rather than any activity, so the download does not hold a
        // screen context.
        AutoDownloadManager.startDownload(IreaderApplication.getInstance(), fileDownloadInfor, true);
    }

    @Override
    public boolean isApkInstalled(String packageName) {
        // Checks installation through the application instance, not a caller-supplied context.
        return ApkPackageUtil.isPackageInstalled(IreaderApplication.getInstance(), packageName);
    }

    @Override
    public void launchMiniProgram(
            final Context context, String appId, String extra, String userName, String path, int miniprogramType,
            Callback callback) {
        Bundle result = new Bundle();
        IWXAPI wxapi;
        // An empty appId falls back to the helper's default API; otherwise a new API is created
        // for that id.
        if (TextUtils.isEmpty(appId)) {
            wxapi = WeChatApiHelper.getDefaultApi(context);
        } else {
            wxapi = WXAPIFactory.createWXAPI(context, appId);
        }
        boolean success;
        //向微信注册本APP
        success = WeChatApiHelper.registerApi(context, wxapi);

        //检查微信的安装状态
        if (!WeChatApiHelper.isSupported(context, wxapi)) {
            success = false;
        }

        // A mini program cannot be addressed without a userName, so an empty one also forces
        // failure.
        if (TextUtils.isEmpty(userName)) {
            success = false;
        }

        LOG.E("wx", " launchMiniProgram " + success);

        // The request is sent only when registration, support and userName checks all passed; its
        // own send result is not checked.
        if (success) {
            //调起小程序
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            req.path = path;
            req.extData = extra;

            req.miniprogramType = miniprogramType;
            wxapi.sendReq(req);
        }

        // The callback always receives a result, true only if the request was sent, so callers
        // hear back on both paths.
        result.putBoolean("launch_mini_program", success);

        if (callback != null) {
            callback.onReply(result);
        }
    }
}

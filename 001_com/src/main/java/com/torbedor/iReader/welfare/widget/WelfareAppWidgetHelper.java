/*
 * Manages the home-screen welfare widget: asking the launcher to pin it, detecting a cancelled pin
 * dialog, pushing task data into the widget provider, sending analytics events and telling the
 * server once a widget was added. addWelfareWidget registers the callback on
 * WelfareWidgetProvider, sets the dialog-showing flag and requests the pin. onResume later reads
 * that flag, and if no widget instance exists it replies result 0 to the callback and records a
 * cancel click. Callback, task data and the pending-report flag are kept in static members of the
 * provider; only the dialog flag lives here.
 */
package com.torbedor.iReader.welfare.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.H5CacheStore;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.widge.widget.WelfareWidgetProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利页桌面组件帮助类
 */
public class WelfareAppWidgetHelper {

    /**
     * Tag used by log() and by the debug-only message in installWelfareAppWidget.
     */
    public static final String TAG = "widget_welfare";

    /**
     *  添加桌面组件广播
     */
    public static String ACTION_CREATE_WELFARE_APPWIDGET = "com.dorvadex.ddRead.welfare.appwidget.add";


    /**
     *  是否正在展示添加桌面组件弹窗
     */
    public static boolean isWidgetDialogShowing = false;

    /**
     * Delegates to the provider to refresh placed widgets.
     */
    public static void autoUpdate() {
        WelfareWidgetProvider.autoUpdate();
    }

    public static void addWelfareWidget(JSONObject jsonData, Callback callback) {
        // Task data is pushed first, even when there is no current activity and nothing else
        // happens.
        updateWelfareTaskInfo(jsonData);
        if (PluginRely.getCurrActivity() != null) {
            boolean isWidgetExist = isWidgetExist(PluginRely.getCurrActivity());
            if (!isWidgetExist) {
                //开始添加桌面组件
                log("福利页桌面组件已经，开始添加桌面组件 callback " + callback.hashCode());
                WelfareAppWidgetHelper.addCallback(callback);
                log("福利页桌面组件未添加，特殊机型展示添加弹窗 设置标记为");
                // Set before the pin request, so onResume, which runs when the system dialog
                // returns focus, knows a dialog was shown.
                WelfareAppWidgetHelper.setWidgetDialogShowing(true);
                log("福利页桌面组件未添加，开始添加桌面组件");
                installWelfareAppWidget(PluginRely.getCurrActivity());
            } else {
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    // Result 3 tells the caller the widget was already on the home screen.
                    bundle.putInt("addWidgetResult", 3);
                    log("福利页桌面组件已经安装，本次不添加！");
                    callback.onReply(bundle);
                }
            }
        }
    }


    public static void updateWelfareTaskInfo(JSONObject data) {
        WelfareWidgetProvider.updateWelfareTaskInfo(data, true);
    }

    /**
     *  清除桌面组件回调
     */
    public static void clearData() {
        WelfareWidgetProvider.clearCallback();
    }


    public static void onPause() {

    }

    public static void onResume() {
        log("福利页 onResume 执行");
        // Acts once per pin request. The flag is cleared at the end whatever the outcome, so later
        // resumes skip this block. If a widget now exists, nothing is replied from here.
        if (isWidgetDialogShowing()) {
            log("当前展示添加桌面组件弹窗");
            boolean isWidgetExist = isWidgetExist(PluginRely.getCurrActivity());
            // Finding no widget after returning from the dialog is taken to mean the user
            // cancelled.
            if (!isWidgetExist) {
                log("桌面组件没有安装，说明用户点击的是取消按钮");
                Callback callback = WelfareWidgetProvider.getCallback();
                log("福利页桌面组件已经，开始添加桌面组件  onResume  (callback != null )" + (callback != null));
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("addWidgetResult", 0);
                    callback.onReply(bundle, Boolean.FALSE);
                }
                log("onResume 没有安装！");
                // 发送取消按钮点击事件
                clickWidgetDialogEvent("取消");
            }
            setWidgetDialogShowing(false);
        }
    }

    public static void clickWidgetDialogEvent(String mDialogButtonName) {
        // Window identifiers are fixed; only the button name changes between calls.
        SensorsTracker.trackWindowEvent("click_window","welfare","福利页","add_desktop_direct","添加到主屏幕",mDialogButtonName);
    }

    public static void clearH5Cache() {
        // Clears the cached widget info by storing an empty string under the same key.
        cacheH5Data("widgetInfo", "");
    }

    public static void clickWidgetTaskEvent(String taskId, String content, String name, String type, String btnStatus) {
        SensorsTracker.trackContentEvent("click_desktopaide_content","desktopaide",taskId,content,name,type,btnStatus);
    }

    public static void exposeWidgetDialogEvent() {
        SensorsTracker.trackWindowEvent("pop_window","welfare","福利页","add_desktop_direct","","");
    }

    public static void cacheH5Data(String key, String value) {
        H5CacheStore.getInstance().put(key, value);
    }

    /**
     *  安装包含签到的福利页桌面组件
     */
    public static void installWelfareAppWidget(Activity activity) {
        // Returns early when a widget is already placed; the message is logged only in debuggable
        // builds.
        if (isWidgetExist(activity)) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "(WelfareWidgetProvider.java)-->桌面组件已经在桌面上，本次不安装组件");
            }
            return;
        }
        int SDK_INT = Build.VERSION.SDK_INT;
        // On O and later, pinning goes through AppWidgetManager. If the launcher does not support
        // pin requests, nothing happens and no exposure event is sent.
        if (SDK_INT >= Build.VERSION_CODES.O) { //Android O以上

            AppWidgetManager appWidgetManager = activity.getSystemService(AppWidgetManager.class);

            ComponentName myProvider = new ComponentName(activity, WelfareWidgetProvider.class);

            Bundle bundle = new Bundle();
            String info = "ggg";
            bundle.putString("ggg", info);

            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                // 用户允许固定组件后，通过该广播通知添加结果
                Intent pinnedWidgetCallbackIntent = new Intent(activity, WelfareWidgetProvider.class);
                pinnedWidgetCallbackIntent.setAction(ACTION_CREATE_WELFARE_APPWIDGET);
                // The system broadcasts this pending intent to the provider, with the add action,
                // once the pin succeeds.
                PendingIntent successCallback = PendingIntent.getBroadcast(activity, 0,
                        pinnedWidgetCallbackIntent, 0);

                boolean requestPinAppWidget = appWidgetManager.requestPinAppWidget(myProvider, bundle,
                        successCallback);
                // A true result from requestPinAppWidget means the request was sent, not that the
                // user accepted it.
                log("添加桌面组件是否成功 ？ isSucc " + requestPinAppWidget);
                // 发送弹框展示事件
                exposeWidgetDialogEvent();

            }
        } else if (SDK_INT == Build.VERSION_CODES.N || SDK_INT == Build.VERSION_CODES.N_MR1) {//Android N \ N1
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(PluginRely.getAppContext());
            ComponentName componentName = new ComponentName(APP.getAppContext(), WelfareWidgetProvider.class);
            // This branch is reached only when isWidgetExist returned false. The id array may then
            // be empty, so ids[0] is read only when an id is present.
            int[] ids = appWidgetManager.getAppWidgetIds(componentName);
            if (ids != null && ids.length > 0) {
                appWidgetManager.bindAppWidgetIdIfAllowed(ids[0], componentName);
            }
        }
    }

    public static boolean isWidgetDialogShowing() {
        return isWidgetDialogShowing;
    }

    public static void setWidgetDialogShowing(boolean dialogShowing) {
        isWidgetDialogShowing = dialogShowing;
    }

    public static void addCallback(Callback callback) {
        WelfareWidgetProvider.addCallback(callback);
    }


    public static boolean isLogin() {
        boolean isLogin = false;
        // Falls back to a non-empty stored token when the plugin does not report a successful
        // login.
        if (PluginRely.isLoginSuccess()) {
            isLogin = true;
        } else {
            String token = SPHelper.getInstance().getString("UserKEN", "");
            isLogin = !TextUtils.isEmpty(token);
            log("登陆校验 当前是否有token ？ " + isLogin);
        }

        return isLogin;
    }

    /**
     * Order: store the new data, refresh the widgets, then report exposure of the left and right
     * tasks from that data.
     */
    public static void updateTasksInfo(JSONObject data) {
        updateWelfareTaskInfo(data);
        autoUpdate();
        reportUpdateTask();
    }

    /**
     * 桌面任务信息 任务曝光事件上报
     */
    public static void exposeWidgetLeftTaskEvent(String id, String content, String curProgress, String btnStatus) {
        // Reported only while the bookshelf activity is marked alive. The arguments are passed on
        // in order, with the fixed position text in the last slot.
        if (isAppAlive()) {
            String pos = "桌面助手页";
            exposeWidgetTaskEvent(id, content, curProgress, btnStatus, pos);
        }

    }

    public static void exposeWidgetTaskEvent(String taskId, String taskName, String taskType, String taskState, String taskReward) {
        SensorsTracker.trackContentEvent("get_desktopaide_content","desktopaide",taskId,taskName,taskType,taskState,taskReward);
    }

    public static boolean isAppAlive() {
        boolean appAlive = ActivityBookShelf.isBookShelfAlive;
        return appAlive;
    }

    /**
     *  桌面组件是否存在
     */
    public static boolean isWidgetExist(Activity activity) {
        // True when at least one instance of this provider is placed on any host.
        ComponentName componentName = new ComponentName(activity, WelfareWidgetProvider.class);
        int[] appWidgetIds = AppWidgetManager.getInstance(activity).getAppWidgetIds(componentName);
        return (appWidgetIds != null && appWidgetIds.length > 0);
    }

    public static void reportUpdateTask() {
        WelfareWidgetProvider.reportLeftTaskEvent();
        WelfareWidgetProvider.reportRightTaskEvent();
    }

    public static void log(String log) {
        LOG.D(TAG, "【桌面组件】" + log);
    }

    public static void reportWelWidgetAddSuc() {
        // Reports only while the provider marks the add as still unreported.
        if (WelfareWidgetProvider.isNeedReportWidgetAddedTask()) {
            reportAddWidgetSuccess();
        }
    }

    private static void reportAddWidgetSuccess() {
        // Without a network it returns at once; the pending flag stays set, so a later call can
        // try again.
        if (NetUtil2.isNetInvalid()) {
            LOG.D("pushBookTimingTask", "NetInvalid() -- EVENT_ON_ERROR");
            return;
        }
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object objArg) {
                // Event 0 is only logged; event 5 carries the response body as a string; other
                // events are ignored.
                switch (event) {
                    case 0: {
                        LOG.D("pushBookTimingTask", "EVENT_ON_ERROR");
                        break;
                    }
                    case 5: {
                        String responseBody = (String) objArg;
                        if (!StringUtil.isEmpty(responseBody)) {
                            try {
                                JSONObject json = new JSONObject(responseBody);
                                // Only response code 0 clears the pending flag. Other codes, empty
                                // bodies or bad JSON leave it set for another attempt.
                                if (json.optInt("code") == 0) {
                                    log("添加桌面任务上报成功");
                                    WelfareWidgetProvider.setNeedReportWidgetAddedTask(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    }
                }
            }
        });

        try {
            Map<String, String> urlParam = new HashMap<String, String>();
            urlParam.put("usr", PluginRely.getUserName());
            String URL = PluginRely.URL_BASE_PHP + "/welfare_api/client/task/done/desktop_components";
            // Common parameters are appended first. The signing helper then gets the URL and the
            // parameter map, and the map is appended as a query string with "&".
            URL = PluginRely.appendURLParam(URL);
            PluginRely.addSignParam(URL, urlParam);
            URL = URL + "&" + Util.getUrledParamStr(urlParam, "usr");
            ch.getUrlString(URL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

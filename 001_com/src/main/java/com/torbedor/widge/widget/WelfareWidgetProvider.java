/*
 * Drives a home-screen widget that shows one task and a cash figure, with click targets that open
 * the app through view Intents. Task JSON arrives through updateWelfareTaskInfo, is parsed into
 * the static task list and optionally cached in WidgetStorageSPHelper, and the first unfinished
 * task becomes mCurrentTaskInfo. autoUpdate then broadcasts an update, so onReceive and onUpdate
 * rebuild the RemoteViews in initView. State lives in static fields shared by every provider
 * instance, including one Timer that checks each minute whether the day string changed and, if so,
 * resets task status and refreshes. onEnabled answers a Callback registered through addCallback.
 */
package com.torbedor.widge.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.welfare.widget.DB.WidgetStorageSPHelper;
import com.torbedor.iReader.welfare.widget.WelfareAppWidgetHelper;
import com.torbedor.iReader.welfare.widget.model.WelfareTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "widget_welfare";
    /**
     * 桌面组件展示的任务
     */
    public static WelfareTaskInfo mCurrentTaskInfo;
    /**
     * 本地维护的任务数据
     */
    private static List<WelfareTaskInfo> mWelfareTaskInfo = new ArrayList<WelfareTaskInfo>();
    /**
     * 标志位 表示是否需要执行给定是否添加成功的动作
     * 只有当添加才进行上报，升级或者卸载不需要
     */
    public static boolean needReportWidgetAddedTask;
    /**
     * Copied from the first task of the latest parsed list, which in turn sampled
     * PluginRely.isLoginSuccess at parse time.
     */
    private static boolean mIsLogin;

    private static final String WELFARE_WIDGET_DATA_KEY = "welfare_widget_info";

    /**
     * 用于上报是否添加成功
     */
    private static Callback mCallback;

    /**
     * 现金收益 元
     */
    private static double mCashAmount;

    /**
     * Per instance, created lazily in initView and reused across the ids in one onUpdate call.
     */
    private RemoteViews mRemoteViews;

    /**
     * Zero means the timer has not ticked yet; afterwards it holds the time of the previous tick
     * for the day comparison.
     */
    private static long lastUpdateTimeTmp;

    /**
     * Static so a single timer survives across provider instances; reset to null in onDisabled so
     * the next onUpdate can start a new one.
     */
    private static Timer timer;
    /**
     * Built with the looper of the thread that constructs the provider, so each timer tick's work
     * is posted there rather than run on the Timer thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        } };


    // ----------------------------------设置不同点击事件（左边 右边 中间）上的协议----------------------------------------
    private static final String SCHEME_URI = "djireadertf://com.dorvadex.ddRead/tab?tab=welfare";


    //--------------------------------------- 重写系统方法--------------------------------
    @Override
    public void onEnabled(Context context) {
        // Fires when the first instance of this widget is placed.
        super.onEnabled(context);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "(WelfareWidgetProvider.java)-->onEnabled 执行");
        }
        // Failures from either report are swallowed so they cannot stop the callback reply and the
        // flag update below.
        try {
            reportLeftTaskEvent();
            reportRightTaskEvent();
        } catch (Exception e) {
        }
        // The reply carries addWidgetResult=1, and the callback is cleared at once so one
        // registration is answered only once.
        if (mCallback != null) {
            // 首次添加时回调通知添加成功
            Bundle bundle = new Bundle();
            bundle.putInt("addWidgetResult", 1);
            mCallback.onReply(bundle);
            clearCallback();
        }
        setNeedReportWidgetAddedTask(true);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "(WelfareWidgetProvider.java)-->onDeleted 执行");
        }
        // Clearing the callback here drops any pending add request once a widget is removed.
        setNeedReportWidgetAddedTask(false);
        clearCallback();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "(WelfareWidgetProvider.java)-->onDisabled 执行");
        }
        setNeedReportWidgetAddedTask(false);
        // Runs after the last instance is removed; cancelling and nulling the shared timer lets a
        // later onUpdate create a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "(WelfareWidgetProvider.java)-->onRestored 执行");
        }
    }


    /**
     * 重写窗口小部件上的动作
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive already routes update broadcasts that carry an ids extra to onUpdate, so
        // such a broadcast can reach onUpdate through both that path and the branch below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                // The ids are looked up from AppWidgetManager rather than read from the Intent, so
                // the refresh covers every placed instance and is skipped when none exist.
                ComponentName componentName = new ComponentName(context, WelfareWidgetProvider.class);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = mgr.getAppWidgetIds(componentName);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    LOG.D(TAG, "(WelfareWidgetProvider.java)-->onReceive  刷新");
                    onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                }
            } else if (WelfareAppWidgetHelper.ACTION_CREATE_WELFARE_APPWIDGET.equals(intent.getAction())) {
                //接收到添加成功广播
                WelfareAppWidgetHelper.log("收到添加成功广播！");
                WelfareAppWidgetHelper.clickWidgetDialogEvent("添加");
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // initView only fills mRemoteViews for the first id reported by AppWidgetManager; for
            // other ids it leaves mRemoteViews as it was before the update is pushed.
            initView(context, appWidgetManager, appWidgetId);
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "(WelfareWidgetProvider.java)-->onUpdate");
            }
            appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);
            // Checked per loop pass, so only the first id in the first update creates the timer.
            if (timer == null) {
                timer = new Timer();
                // The Timer field is shared by all provider instances, so only one timer runs until
                // onDisabled cancels it; the task runs every 60 seconds starting immediately.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The first tick only records the time; comparisons start on the
                                // second tick one minute later.
                                if (lastUpdateTimeTmp ==0L){
                                    lastUpdateTimeTmp = System.currentTimeMillis();
                                }else {
                                    // Util.getTempStr turns each timestamp into a string; the day
                                    // counts as changed only when both strings are non-empty and
                                    // differ.
                                    String lastDate = Util.getTempStr(lastUpdateTimeTmp);
                                    log("上一次更新时间 lastDate ：" + lastDate);
                                    long currentTime = System.currentTimeMillis();
                                    String currentDate = Util.getTempStr(currentTime);
                                    log("当前时间 currentDate ：" + currentDate);
                                    //如果发现lastDate和 currentDate 日期变了 表示跨天 需要重置任务列表
                                    if (!TextUtils.isEmpty(lastDate) && !TextUtils.isEmpty(currentDate) && !lastDate.equals(currentDate)) {
                                        log("已经跨天，重置任务列表");
                                        // Resets task status and the shown task first, so the
                                        // refresh that autoUpdate triggers renders the new state.
                                        resetTaskList();
                                        log("由于跨天进行任务更新");
                                        autoUpdate();
                                    }
                                    // Updated on every tick after the first, so each comparison
                                    // spans about one minute.
                                    lastUpdateTimeTmp =currentTime;
                                }

                                log("1分钟 轮训 ");
                            }
                        });
                    }
                }, 0, 60 * 1000);
            }
        }
    }

    /**
     * Sets doneStatus to 0 on every cached task, then picks the shown task again from the same
     * list; an empty list leaves mCurrentTaskInfo null.
     */
    private void resetTaskList(){
        if(mWelfareTaskInfo!=null&& mWelfareTaskInfo.size()>0){
            for(int i = 0 ; i<mWelfareTaskInfo.size() ;i++){
                mWelfareTaskInfo.get(i).doneStatus = 0;
            }
        }
        setCurrentTaskInfo(getShowTaskInfo(mWelfareTaskInfo));
    }

    private void initView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // 只处理第一个桌面组件
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WelfareWidgetProvider.class));
        if (appWidgetIds == null || appWidgetIds.length <= 0) {
            return;
        } else if (appWidgetId != appWidgetIds[0]) {
            return;
        }
        if (mRemoteViews == null) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.welfare_widget_layout);
        }
        // After a process restart the static list is empty, so the cached JSON is parsed with
        // isCache false to avoid writing back what was just read.
        if (mWelfareTaskInfo == null || mWelfareTaskInfo.isEmpty()) {
            log("本地静态数据为null 尝试从缓存中获取");
            JSONObject cacheData = getCacheWidgetData();
            if (cacheData != null) {
                log("能拿到缓存数据 cacheData : " + cacheData);
                updateWelfareTaskInfo(cacheData, false);
            }
        }
        // Three layouts follow: a current task, a task list with every task finished, and no task
        // data at all.
        if (mWelfareTaskInfo != null && !mWelfareTaskInfo.isEmpty()) {
            if (getCurrentTaskInfo() != null) {
                // 存在任务时，将“更多”去除，展示出任务
                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_0, View.GONE);
                // isShowHigh adds a "最高" label before the amount.
                if (getCurrentTaskInfo().isShowHigh) {
                    mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_1, View.VISIBLE);
                    mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_1, "最高");
                } else {
                    mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_1, View.GONE);
                }
                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_2, View.VISIBLE);
                // Amount text comes from getGoldAmount, while the click URI and reports use the
                // raw amount through getTaskDescribe.
                mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_2, getGoldAmount(getCurrentTaskInfo().amount));
                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_3, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_3, getCurrentTaskInfo().taskName);
                // The task name shrinks to 12sp here, while the "金币任务" and "赚金币" fallbacks use
                // 16sp.
                mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_left_tv_3, TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                // 任务值全部完成之后，将“更多”置回
                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_0, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_0, "更多");
                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_1, View.GONE);
                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_2, View.GONE);
                mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_3, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_3, "金币任务");
                mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_left_tv_3, TypedValue.COMPLEX_UNIT_SP, 16);
            }
            mRemoteViews.setViewVisibility(R.id.wel_widget_pop_right_tv_1, View.VISIBLE);
            // mIsLogin reflects login state at the last parse, not the current session.
            if (isLogin()) {
                //已经登录过
                mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_1, mCashAmount + "元");
                mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_1, TypedValue.COMPLEX_UNIT_SP, 10);

                mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_2, "现金收益");
                mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_1, TypedValue.COMPLEX_UNIT_SP, 10);
            } else {
                //未登录，展示“点击查看”
                mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_1, "点击查看");
                mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_1, TypedValue.COMPLEX_UNIT_SP, 10);
                mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_2, "现金收益");
                mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_2, TypedValue.COMPLEX_UNIT_SP, 10);
            }
        } else {
            // 没有任务数据时展示默认内容
            mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_0, View.VISIBLE);
            mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_0, "看视频");
            mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_1, View.GONE);
            mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_2, View.GONE);
            mRemoteViews.setViewVisibility(R.id.wel_widget_pop_left_tv_3, View.VISIBLE);
            mRemoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_3, "赚金币");
            mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_left_tv_3, TypedValue.COMPLEX_UNIT_SP, 16);

            mRemoteViews.setViewVisibility(R.id.wel_widget_pop_right_tv_1, View.VISIBLE);
            mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_1, "点击查看");
            mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_1, TypedValue.COMPLEX_UNIT_SP, 11);

            mRemoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_2, "现金收益");
            mRemoteViews.setTextViewTextSize(R.id.wel_widget_pop_right_tv_2, TypedValue.COMPLEX_UNIT_SP, 11);
        }
        mRemoteViews.setViewVisibility(R.id.welfare_widget_layout, View.VISIBLE);
        // The background is decoded and rounded on every render, using a radius from
        // Util.dipToPixel2(18).
        Bitmap bitmap = loadBitmap(context, R.drawable.ic_wel_widget_bg);
        Bitmap coverBitmap = Util.getRoundedCornerBitmap(bitmap, Util.dipToPixel2(18));
        mRemoteViews.setImageViewBitmap(R.id.wel_widget_bg_iv, coverBitmap); //圆角背景

        //---------------------------------------设置不同点击事件上的跳转协议------------------------------------------------
        mRemoteViews.setOnClickPendingIntent(R.id.wel_widget_pop_left_rl, getLeftClickIntent());
        mRemoteViews.setOnClickPendingIntent(R.id.wel_widget_pop_right_rl, getRightClickIntent());
        mRemoteViews.setOnClickPendingIntent(R.id.welfare_widget_layout, getLayoutIntent());
    }

    private String getGoldAmount(int amount) {
        // The "+" prefix is added here; Util.intChange2Str formats the number itself.
        return "+" + Util.intChange2Str(amount);
    }


    /**
     * 默认设置
     *
     * @return
     */
    private PendingIntent getLayoutIntent() {
        Uri uri = Uri.parse(SCHEME_URI);
        Intent[] intentArray = new Intent[1];
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intentArray[0] = intent;

        // The three PendingIntents share request code 0 but their data URIs differ, so Android
        // keeps them apart; FLAG_UPDATE_CURRENT refreshes a matching one.
        return PendingIntent.getActivities(APP.getAppContext(), 0, intentArray, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 任务协议的跳转
     *
     * @return
     */
    private PendingIntent getLeftClickIntent() {
        Uri uri = Uri.parse(SCHEME_URI);
        Uri.Builder builder = null;
        log("点击任务跳转 getCurrentTaskInfo() != null ： " + (getCurrentTaskInfo() != null));
        if (getCurrentTaskInfo() != null) {
            // buildUpon copies the base query; clearQuery drops it so tab=welfare is added once,
            // ahead of the task parameters.
            builder = uri.buildUpon();
            log("点击任务跳转 builder != null ： " + (builder != null));
            if (builder != null) {
                builder.clearQuery();
                // taskStatus is "1" for a finished task and "2" otherwise, the same encoding
                // reportLeftTaskEvent uses.
                builder.appendQueryParameter("tab", "welfare")
                        .appendQueryParameter("refName", getCurrentTaskInfo().refName)
                        .appendQueryParameter("taskName", getCurrentTaskInfo().taskName)
                        .appendQueryParameter("taskDescribe", getTaskDescribe())
                        .appendQueryParameter("taskStatus", getCurrentTaskInfo().isTaskFinish() ? "1" : "2");

                // 1006、1007 类型的任务直接打开书籍
                if (getCurrentTaskInfo().taskType.equals("1006")) {
                    builder.appendQueryParameter("action", "openBook").appendQueryParameter("bookType", "2");
                } else if (getCurrentTaskInfo().taskType.equals("1007")) {
                    builder.appendQueryParameter("action", "openBook").appendQueryParameter("bookType", "3");
                } else {
                    builder.appendQueryParameter("action", "doWelfareTask");
                }
            }
        } else {
            // 跳转到福利页
            builder = uri.buildUpon();
            builder.appendQueryParameter("action", "jumpWelfare");
        }
        if (builder != null) {
            uri = builder.build();
        }
        log("点击任务跳转 跳转scheme 协议 ： " + uri.toString());
        Intent[] intentArray = new Intent[1];
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intentArray[0] = intent;

        return PendingIntent.getActivities(APP.getAppContext(), 0, intentArray, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getRightClickIntent() {
        // Plain concatenation works because the base URI already contains a query string.
        Uri uri = Uri.parse(SCHEME_URI + "&action=withdrawal");
        Intent[] intentArray = new Intent[1];
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intentArray[0] = intent;
        return PendingIntent.getActivities(APP.getAppContext(), 0, intentArray, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Bitmap loadBitmap(Context context, int resId) {
        // Decodes a fresh Bitmap from the resource on every call.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Walks the list in order and returns the first unfinished task, or null when every task is
     * finished. For [finished, unfinished, unfinished] it returns the second task, after passing
     * the cash amount of the first two to updateCashAmount. An empty list returns null.
     */
    private static WelfareTaskInfo getShowTaskInfo(List<WelfareTaskInfo> taskInfos) {
        for (int i = 0; i < taskInfos.size(); i++) {
            if (taskInfos.get(i).cashAmount > 0) {
                updateCashAmount (taskInfos.get(i).cashAmount);
            }
            if (taskInfos.get(i) != null && !taskInfos.get(i).isTaskFinish()) {
                return taskInfos.get(i);
            }
        }
        return null;
    }

    private static void updateCashAmount (double cashAmount){
        mCashAmount = cashAmount;
    }
    /**
     * For a current task with amount 50 this gives "最高+50" when isShowHigh is set and "+50"
     * otherwise; with no current task it is empty.
     */
    private static String getTaskDescribe() {
        String taskDescribe = "";
        if (getCurrentTaskInfo() != null) {
            taskDescribe = getCurrentTaskInfo().isShowHigh ? "最高+" + getCurrentTaskInfo().amount : "+" + getCurrentTaskInfo().amount;
        }
        return taskDescribe;
    }

    public static void log(String msg) {
        LOG.D(TAG, "【桌面组件】" + msg);
    }

    public static WelfareTaskInfo getCurrentTaskInfo() {
        return mCurrentTaskInfo;
    }

    public static void setCurrentTaskInfo(WelfareTaskInfo currentTaskInfo) {
        // Logging only; the assignment always happens, null included.
        if (currentTaskInfo != null && !TextUtils.isEmpty(currentTaskInfo.refName)) {
            log("更新了 currentTaskInfo " + currentTaskInfo.refName);
        }
        mCurrentTaskInfo = currentTaskInfo;
    }

    public static boolean isLogin() {
        return mIsLogin;
    }

    public static void setIsLogin(boolean isLogin) {
        mIsLogin = isLogin;
    }


    public static boolean isNeedReportWidgetAddedTask() {
        return needReportWidgetAddedTask;
    }

    public static void setNeedReportWidgetAddedTask(boolean needReport) {
        needReportWidgetAddedTask = needReport;
    }

    /**
     * 注册回调 用于外部上报 添加桌面是否成功
     *
     * @param callback callback
     */
    public static void addCallback(Callback callback) {
        // A null callback is only logged and does not clear an earlier registration; clearCallback
        // does that.
        log("福利页桌面组件已经，开始添加桌面组件  addCallback  (callback != NULL)" + (callback != null ? callback.hashCode() : "false"));
        if (callback != null) {
            mCallback = callback;
            log("福利页桌面组件已经，开始添加桌面组件  addCallback  (mCallback != NULL)" + (mCallback != null ? mCallback.hashCode() : "false"));
        }

    }

    public static void clearCallback() {
        mCallback = null;
    }

    public static Callback getCallback() {
        log("福利页桌面组件已经，开始添加桌面组件  getCallback  (mCallback != null )" + (mCallback != null ? mCallback.hashCode() : "false"));
        if (mCallback != null) {
            // Returns mCallback or null; the branch only adds the log line above.
            return mCallback;
        }
        return null;
    }

    /**
     * 左侧任务曝光上报
     */

    public static void reportLeftTaskEvent() {
        // Skipped when there is no current task or its name is empty, so no exposure is reported
        // for the "更多" state.
        if (getCurrentTaskInfo() != null && !TextUtils.isEmpty(getCurrentTaskInfo().taskName)) {
            WelfareAppWidgetHelper.exposeWidgetLeftTaskEvent("desktop_task", getCurrentTaskInfo().taskName, getTaskDescribe(), getCurrentTaskInfo().isTaskFinish() ? "1" : "2");
        }
    }

    /**
     * 添加桌面组件后默认曝光
     */
    public static void reportRightTaskEvent() {
        // Uses the same helper as the left report with the "desktop_cash" tag and empty fields.
        WelfareAppWidgetHelper.exposeWidgetLeftTaskEvent("desktop_cash", "", "", "");
    }

    /**
     * 更新福利任务数据
     */
    public static void updateWelfareTaskInfo(JSONObject data, boolean isCache) {
        // When isCache is true the raw JSON is cached even if parsing returns null, while the list
        // below is replaced only on a non-empty result, so a failed parse keeps the old tasks in
        // memory.
        List<WelfareTaskInfo> result = parseWelfareTask(data);
        if (isCache) {
            cacheWidgetData(data);
        }
        if (result != null && result.size() > 0) {
            updateTasksInfo(result);
        }
    }

    /**
     * 按照 协议 解析出数据实体列表
     *
     * @param data json
     * @return
     */
    public static List<WelfareTaskInfo> parseWelfareTask(JSONObject data) {
        // Returns null for null data, an empty taskList, or a JSONException such as a missing
        // taskList or cashAmount.
        if (data == null) {
            log("协议json 字段为null");
            return null;
        }
        List<WelfareTaskInfo> result = new ArrayList<>();
        try {
            JSONArray jsonArray = data.getJSONArray("taskList");
            // One cashAmount and one login state are read per payload and copied onto every parsed
            // task.
            double cashAmount = data.getDouble("cashAmount");
            boolean isLogin = PluginRely.isLoginSuccess();
            if (jsonArray != null && jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        WelfareTaskInfo welfareTaskInfo = WelfareTaskInfo.parse(jsonObject);
                        // Tasks that WelfareTaskInfo.parse rejects are skipped, so the result can
                        // be shorter than the array.
                        if (welfareTaskInfo != null) {
                            welfareTaskInfo.cashAmount = cashAmount;
                            welfareTaskInfo.isLogin = isLogin;
                            result.add(welfareTaskInfo);
                        }
                    }
                }
            } else {
                log("解析json 数组为null");
                return null;
            }
        } catch (JSONException e) {
            log("json 解析异常 e : " + e.getMessage());
            result = null;
        }
        return result;
    }

    public static void updateTasksInfo(List<WelfareTaskInfo> tasks) {
        // Null or empty input leaves the current list and shown task unchanged.
        if (tasks != null && !tasks.isEmpty()) {
            if (mWelfareTaskInfo != null && !mWelfareTaskInfo.isEmpty()) {
                mWelfareTaskInfo.clear();
            }
            // The list is cleared and refilled in place rather than reassigned.
            mWelfareTaskInfo.addAll(tasks);
            if(mWelfareTaskInfo!=null&&mWelfareTaskInfo.size()>0&&mWelfareTaskInfo.get(0)!=null){
                setIsLogin(mWelfareTaskInfo.get(0).isLogin);
            }
            log("福利页任务数 " + mWelfareTaskInfo.size());
            // Recomputing here also refreshes mCashAmount through getShowTaskInfo; the widget
            // itself only changes on the next update, for example from autoUpdate.
            setCurrentTaskInfo(getShowTaskInfo(mWelfareTaskInfo));
            if (getCurrentTaskInfo() != null) {
                log("展示任务优先级 " + getCurrentTaskInfo().id);
                log("展示任务金币数 " + getCurrentTaskInfo().amount);
                log("展示任务名称 " + getCurrentTaskInfo().taskName);
                log("更新桌面组件");
            }
        }
    }

    /**
     * 主动触发更新小部件 会走执行 onUpdate()--》initView()
     */
    public static void autoUpdate() {
        try {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(APP.getAppContext());

            // Returns quietly when the manager is missing or no instance is placed, so no
            // broadcast is sent needlessly.
            if (widgetManager == null) {
                return;
            }

            int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(APP.getAppContext(), WelfareWidgetProvider.class));
            if (appWidgetIds == null || appWidgetIds.length <= 0) {
                return;
            }

            Intent intent = new Intent(APP.getAppContext(), WelfareWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "(WelfareWidgetProvider.java)-->主动触发了更新逻辑");
            }
            // The broadcast targets this provider explicitly, and onReceive matches
            // ACTION_APPWIDGET_UPDATE. onReceive then looks up the ids again instead of reading
            // the extra.
            APP.getAppContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void cacheWidgetData(JSONObject data) {
        if (data != null) {
            log("缓存到 本地数据  数据 ： " + data);
            // Stored as a string under one fixed key, so each call replaces the previous cache.
            WidgetStorageSPHelper.getInstance().setString(WELFARE_WIDGET_DATA_KEY, data.toString());
        }
    }

    public static JSONObject getCacheWidgetData() {
        try {
            // The empty default means nothing is cached; the method then returns null, as it does
            // when the stored text is not valid JSON.
            String cacheData = WidgetStorageSPHelper.getInstance().getString(WELFARE_WIDGET_DATA_KEY, "");
            if (!TextUtils.isEmpty(cacheData)) {
                log("获取缓存到 本地数据 ： " + cacheData);
                JSONObject data = new JSONObject(cacheData);
                return data;
            }
        } catch (Exception e) {
        }
        return null;
    }

}

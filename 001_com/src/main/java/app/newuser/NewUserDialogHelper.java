/*
 * Coordinates the new-user red packet popup: it decides when to request the welfare task list,
 * reads the response, and then shows, defers or retries the popup. requestNewUserTask passes a
 * chain of gates and hands this instance to WelfareTaskListFetcher as the callback. onStart,
 * onSuccess, onFail, onNetworkError and onParseError then update the loading flag, the dialog
 * status and analytics. In-memory and persisted state sit in the NewUserState held as dataStore,
 * and every report method goes through the NewUserFacade held as reporter. Showing goes through
 * tryShowDialog, which parks the task while the welcome screen is current and otherwise posts a
 * RedPackageDialogTask to the UI thread; delayed retries and the bookshelf re-show run as messages
 * on a main-thread Handler.
 */
package app.newuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.app.vod.scene.ui.guanyue.IxdaTraActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.user.model.NewUserStatusBean;
import com.torbedor.iReader.user.model.WelfareTaskInfoBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import rc.EventReporter;

/**
 * Obtained through getInstance; it passes itself as the TaskListCallback on each fetch, so every
 * fetch result arrives in the callback methods below.
 */
public class NewUserDialogHelper implements WelfareTaskListFetcher.TaskListCallback {

    public final static String TAG = "NewUserDialogHelper";
    /**
     * Delay before the one-shot re-request posted by retryLoadAfterDelay: 120000 ms, which is two
     * minutes.
     */
    private static long retryDelayMs = 120000L;
    /**
     * Static and package-visible so the dialog listeners can read it for their reports. Within
     * this class it rises only when message 187002 is handled, and scheduleRetryTask stops posting
     * once it reaches maxRetryCount.
     */
    static int retryCount = 0;                      // 请求重试次数
    private static long maxRetryCount = 3;          // 最大请求重试次数
    /**
     * Bound to the main looper, so work started by these messages runs on the UI thread. 187001
     * re-requests without counting, 187002 counts a retry first, and 187003 re-shows the saved
     * task on the bookshelf.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 187001:
                    requestNewUserTask();
                    break;
                case 187002:
                    retryCount++;
                    requestNewUserTask();
                    break;
                case 187003:
                    // Skips the re-show when no bookshelf activity is referenced, when there is no
                    // status bean, or when the dialog status is already 4, the value the open
                    // button stores.
                    if (getBookshelfActivity() != null && getStatusBean() != null
                            && getStatusBean().getDialogStatus() != 4) {
                        tryShowDialog(getBookshelfActivity(), getTaskBean(), "exit_to_shelf");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile NewUserDialogHelper instance; // 单例pattern
    private final NewUserState dataStore = new NewUserState();
    private final WelfareTaskListFetcher taskLoader = new WelfareTaskListFetcher();
    private final NewUserFacade reporter = new NewUserFacade();

    /**
     * Used for every report's class name; it returns an empty string, never null, when there is no
     * current activity.
     */
    static String getCurrActivityClassName() {
        String name = "";
        if (PluginRely.getCurrActivity() != null && PluginRely.getCurrActivity().getClass() != null && !TextUtils.isEmpty(PluginRely.getCurrActivity().getClass().getName())) {
            name = PluginRely.getCurrActivity().getClass().getName();
        }
        return name;
    }

    /**
     * Fallback task, used only when the response gives no usable greeting task and the user has
     * not accepted the privacy agreement. Its showAmount "4.3" is what RedPackageDialogTask
     * displays in the styles that read showAmount.
     */
    private WelfareTaskInfoBean buildDefaultTaskInfo() {
        WelfareTaskInfoBean infoBean = new WelfareTaskInfoBean();
        infoBean.setReward_status(1);
        WelfareTaskInfoBean.Extra extra = new WelfareTaskInfoBean.Extra();
        extra.setExpected_income(181.6);
        infoBean.setExtra(extra);
        infoBean.setReward_amount(4.3);
        infoBean.setShowAmount("4.3");

        return infoBean;
    }

    /**
     * Opens the welfare URL through PageRouter in a new activity with the source page in the
     * bundle; used for the reader activities, while the bookshelf switches tabs instead.
     */
    private void openWelfarePage(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putString("event_parameter_page", "福利");
        PageRouter.startPageInternal(true, activity, URL.URL_WELFARE_DEFAULT, bundle, 12296, true);
    }

    /**
     * 检查是否展示
     */
    private boolean isRedPacketShown() {
        if (isManagerReady()) {
            return dataStore.isShown();
        }
        return false;
    }

    /**
     * True only when a status bean exists and its reward status is at most 1. The lost-task and
     * error reports below are sent only in that case.
     */
    private boolean hasUnfinishedReward() {
        NewUserStatusBean statusBean = getStatusBean();
        final boolean canReport = statusBean != null && statusBean.getRewardStatus() <= 1;
        return canReport;
    }

    /**
     * Every accessor below guards its dataStore access with this check and falls back to false,
     * null, an empty string or 0.
     */
    private boolean isManagerReady() {
        return dataStore != null;
    }

    public static void log(String msg) {
        LOG.W(TAG, "【新人弹窗】" + msg);
    }

    final void saveTaskBean(WelfareTaskInfoBean taskBean) {
        if (isManagerReady()) {
            dataStore.setWelfareTaskInfo(taskBean);
        }
    }

    final void saveDialog(String key, ZYDialog dialog) {
        if (isManagerReady()) {
            dataStore.putDialog(key, dialog);
        }
    }

    /**
     * Backoff: retryCount 0 waits 10 s, 1 waits 60 s and 2 waits 120 s; at 3 (maxRetryCount)
     * nothing is posted. Because the 187002 handler increments retryCount before it requests,
     * three network or data failures use up these retries.
     */
    private void scheduleRetryTask() {
        if (handler != null && retryCount < maxRetryCount) {
            long delay = 0;
            switch (retryCount) {
                case 0:
                    delay = 10000L;
                    break;
                case 1:
                    delay = 60000L;
                    break;
                case 2:
                    delay = 120000L;
                    break;
            }
            handler.sendEmptyMessageDelayed(187002, delay);
        }
    }

    /**
     * Used when a new user gets no greeting task, and skipped once the status is loaded. It sets
     * the retrying flag and posts 187001, which re-requests without touching retryCount.
     */
    private void retryLoadAfterDelay() {
        if (handler != null && !isStatusLoaded()) {
            log("由于返回新人任务为 null，在努力一次，2s 后重试一把 ");
            setRetrying(true);
            handler.sendEmptyMessageDelayed(187001, retryDelayMs);
        }
    }

    private void setInterfaceStatus(int dialogStatus) {
        if (isManagerReady()) {
            dataStore.setInterfaceStatus(dialogStatus);
        }
    }

    /**
     * Maps user_type "new" to 1 and every other value, including null or empty, to 2.
     */
    private void setUserType(String type) {
        if (isManagerReady()) {
            if (!TextUtils.isEmpty(type) && type.equals("new")) {
                dataStore.setUserType(1);
            } else {
                dataStore.setUserType(2);
            }
        }
    }

    /**
     * RedPackageDialogTask inflates views and shows a dialog, so it is posted to the UI thread
     * even when the call comes from a network callback.
     */
    private void showDialogOnUiThread(Activity activity, WelfareTaskInfoBean taskBean, String source) {
        PluginRely.runOnUiThread(new RedPackageDialogTask(this, activity, taskBean, source));
    }

    /**
     * Passes the status to the cached WebView page by calling its onNewUserRedPacketClick
     * function; for status 2 the URL is javascript:onNewUserRedPacketClick({"dialogStatus":2}). It
     * does nothing without a cached WebView, and any exception is swallowed.
     */
    final void notifyWebDialogStatus(int status) {
        if (getWebView() != null) {
            try {
                JSONObject statusJson = new JSONObject();
                statusJson.put("dialogStatus", status);
                String js = "javascript:onNewUserRedPacketClick(" + statusJson + ")";
                SensorsDataAutoTrackHelper.loadUrl2(getWebView(), js);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Central show path. A null task is reported with flag -1 and dropped. While the welcome
     * activity is current, the task is saved and marked pending (flag -2) so that onBookShelfReady
     * can show it later. Otherwise the dialog is posted to the UI thread.
     */
    private void tryShowDialog(final Activity activity, WelfareTaskInfoBean taskBean, String source) {
        if (taskBean == null) {
            log("welfareTaskInfoBean 接口返回数据为 null 本次不展示");
            reportDialogEvent(-1, retryCount, getCurrActivityClassName(), getCachedTaskJson(), getLastShowTime(), "task_bean_null");
            return;
        }

        if (activity instanceof WelcomeActivity) {
            log("当前还在开屏页面 ，现将数据挂起，等待进入书架展示");
            setDialogShowing(true);
            saveTaskBean(taskBean);
            reportDialogEvent(-2, retryCount, getCurrActivityClassName(), getCachedTaskJson(), getLastShowTime(), "in_screen_page");
            return;
        }

        showDialogOnUiThread(activity, taskBean, source);
    }

    private void updateRequestId(String requestId) {
        log("更新最新请求id " + requestId);
        if (isManagerReady()) {
            dataStore.setRequestId(requestId);
        }
    }

    /**
     * Writes all five status fields at once, so a caller that changes only the status must pass
     * the other values back in, as updateDialogStatus does.
     */
    private void saveDialogStatus(int status, int cnt, long lastShowTime, int done_status, int reward_status) {
        if (isManagerReady()) {
            dataStore.updateDialogState(status, cnt, lastShowTime, done_status, reward_status);
        }
    }

    /**
     * The unsynchronized first check avoids locking on every call. The second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static NewUserDialogHelper getInstance() {
        if (instance == null) {
            synchronized (NewUserDialogHelper.class) { // 线程安全
                if (instance == null) {
                    instance = new NewUserDialogHelper();
                }
            }
        }
        return instance;
    }

    private void setDialogStatusByInterface(int dialogStatus) {
        if (isManagerReady()) {
            dataStore.setDialogStatus(dialogStatus);
        }
    }

    public String getCachedTaskJson() {
        if (isManagerReady()) {
            return dataStore.getCachedTaskJson();
        }
        return "";
    }

    /**
     * Returns the persisted status JSON that updateDialogStatus and updateDialogStatusWithCount
     * parse, or an empty string when dataStore is absent.
     */
    public String getCachedStatusJson() {
        if (isManagerReady()) {
            return dataStore.loadStatusJson();
        }
        return "";
    }

    public WebView getWebView() {
        log("获取 webview  ");
        if (isManagerReady()) {
            return dataStore.getWebView();
        }
        return null;
    }

    /**
     * Routes by the activity the popup was opened from. On the bookshelf it switches to tab 2 with
     * the do-task flag, logging in first when needed; when the user is already logged in it also
     * broadcasts a local welfare refresh. On the text reader or IxdaTraActivity it calls
     * openWelfarePage, again after login when needed. Any other activity only switches to tab 2,
     * and markWelfareOpened is not called.
     */
    public void goToWelfarePage(final Activity activity) {
        log("gotoWelfarePage 开始跳转福利页");
        if (activity instanceof ActivityBookShelf) {
            if (!PluginRely.isLoginSuccess()) {
                Bundle bundle = new Bundle();
                // login_reward is added whenever the task has an extra, even when showAmount is
                // empty. login_reward_month also needs a non-empty showAmount; an extra with
                // expected_income 181.6 gives "181.6".
                if (getTaskBean() != null && getTaskBean().getExtra() != null) {
                    bundle.putString("login_reward", getTaskBean().getShowAmount());
                }
                if (getTaskBean() != null && !TextUtils.isEmpty(getTaskBean().getShowAmount())
                        && getTaskBean().getExtra() != null) {
                    bundle.putString("login_reward_month", "" + getTaskBean().getExtra().getExpected_income());
                }
                MineRely.login(activity, bundle, new Runnable() {
                    @Override
                    public void run() {
                        // The tab switch is skipped when the welfare tab is already current, but
                        // the page is still marked opened.
                        if (!PluginRely.isInWelfare()) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("param_welfare_page_new_user_do_task", true);
                            PluginRely.switchTabWithBundle(activity, 2, bundle);
                        }
                        markWelfareOpened();
                    }
                });
            } else {
                if (!PluginRely.isInWelfare()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("param_welfare_page_new_user_do_task", true);
                    PluginRely.switchTabWithBundle(activity, 2, bundle);
                }
                markWelfareOpened();
                // Only the logged-in bookshelf path sends this refresh broadcast.
                Intent intent = new Intent();
                intent.setAction("dj.action.welfare.refresh");
                intent.putExtra("param_welfare_page_new_user_do_task", true);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        } else if (activity instanceof Activity_BookBrowser_TXT || activity instanceof IxdaTraActivity) {
            if (PluginRely.isLoginSuccess()) {
                openWelfarePage(activity);
                markWelfareOpened();
            } else {
                Bundle bundle = new Bundle();
                if (getTaskBean() != null && getTaskBean().getExtra() != null) {
                    bundle.putString("login_reward", getTaskBean().getShowAmount());
                }
                if (getTaskBean() != null && !TextUtils.isEmpty(getTaskBean().getShowAmount())
                        && getTaskBean().getExtra() != null) {
                    bundle.putString("login_reward_month", "" + getTaskBean().getExtra().getExpected_income());
                }
                MineRely.login(activity, bundle, new Runnable() {
                    @Override
                    public void run() {
                        openWelfarePage(activity);
                        markWelfareOpened();
                    }
                });
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("param_welfare_page_new_user_do_task", true);
            PluginRely.switchTabWithBundle(activity, 2, bundle);
        }
    }


    public boolean isStatusLoaded() {
        if (isManagerReady()) {
            return dataStore.isReady();
        }
        return false;
    }

    public boolean isShownInBookShelf() {
        if (isManagerReady()) {
            return dataStore.isShowInBookShelf();
        }
        return false;
    }

    public boolean hasPendingShow() {
        if (isManagerReady()) {
            return dataStore.isPending();
        }
        return false;
    }

    public boolean isSwitchEnabled() {
        if (isManagerReady()) {
            return dataStore.isShowStateOne();
        }
        return false;
    }

    public boolean isRequesting() {
        if (isManagerReady()) {
            return dataStore.isRequesting();
        }
        return false;
    }

    /**
     * Checked by onSuccess before it calls retryLoadAfterDelay for a new user who has no greeting
     * task.
     */
    public boolean canRetryRequest() {
        if (isManagerReady()) {
            return dataStore.canRetryRequest();
        }
        return false;
    }

    // 请求新人任务接口
    public void requestNewUserTask() {
        // Each gate returns without scheduling anything, so a later trigger has to call this
        // again. shouldShowToday can also rewrite and persist the status bean as a side effect.
        if (NetUtil2.isNetInvalid()) {
            LOG.D("pushBookTimingTask", "NetInvalid() -- EVENT_ON_ERROR");
            return;
        }

        // 1、拉取 AB 实验配置成功 （lastShowTime  上次请求时间不在意！）
        if (!ABTestUtil.isAbFetched()) {
            log("【重试】 拉取 AB 配置动作完成之前 , 之前先不要展示红包");
            return;
        }
        // 2、判断登录
        if (TextUtils.isEmpty(PluginRely.getUserName())) {
            log("【重试】 当j号 为null 等待i号返回后重新请求");
            return;
        }

        // 入口 作用检测
        // 1、检测当前时间与后台配置时间差， 是否需要请求弹窗接口
        if (!shouldShowToday()) {
            log("【重试】校验是否一天展示一次 失败 本次不请求！");
            return;
        }


        // Blocks overlapping fetches: onStart sets the loading flag, and each result callback
        // clears it.
        if (isRequesting()) {
            log("当前正在请求");
            return;
        }

        // The fetcher reports back through onStart and one of the result callbacks on this
        // instance.
        if (taskLoader != null) {
            taskLoader.fetchNewUserTasks(this);
        }
    }

    /**
     * The reason and the current retryCount travel as params; reportDataError and reportParseError
     * follow the same gate and params pattern.
     */
    public void reportLostTask(String lostReason) {
        if (hasUnfinishedReward() && reporter != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("lostReason", lostReason);
            params.put("retryCount", retryCount + "");
            reporter.logError("新人用户无新人任务", "new-user",
                    new Throwable("lost-task"), params);
        }
    }

    public void reportDataError(int code, String msg) {
        if (hasUnfinishedReward() && reporter != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("code", code + "");
            param.put("msg", msg);
            param.put("retryCount", retryCount + "");
            reporter.logError("数据返回错误", "new-user", new Throwable("net_data_load_fail"),
                    param);
        }
    }

    public void reportParseError() {
        if (hasUnfinishedReward() && reporter != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("retryCount", retryCount + "");
            reporter.logError("返回任务数据解析异常", "new-user", new Throwable("net_data_parse_error"),
                    params);
        }
    }

    public void reportClickEvent(int flag, int retryCount, String clazzName, String taskJson,
                                 long lastShowTime, int reward_status, String reward_name) {
        if (reporter != null) {
            reporter.reportEvent(flag, retryCount, clazzName, taskJson,
                    lastShowTime, reward_status, reward_name);
        }
    }

    /**
     * Marks status 101, reports with code -1 and the "net_error" message, and schedules the next
     * backoff retry before clearing the loading flag.
     */
    @Override
    public void onNetworkError(long startTime, long endTime, String requestId) {
        updateDialogStatus(101); // 异常统计
        reportResultEvent(EventReporter.事件key_请求新人任务_no_data, retryCount, getCurrActivityClassName(), -1, requestId, startTime, endTime, "net_error");
        scheduleRetryTask();
        setLoading(false);
    }

    public void reportRequestEvent(int flag, int retryCount, String clazzName,
                                   String requestId, long startTime, long endTime, String msg) {
        if (reporter != null) {
            reporter.reportTimedEvent(flag, retryCount, clazzName, requestId,
                    startTime, endTime, msg);
        }
    }

    /**
     * interface_status and user_type are stored first, and only then is the switch checked, which
     * can end the request with status 100. Otherwise the task_info array is scanned: the task of
     * type 1000 becomes the greeting task, and every unfinished task adds to the displayed total.
     */
    @Override
    public void onSuccess(String content, long startTime, long endTime, String requestId) {
        final JSONObject result = JSON.parseObject(content);
        if (result != null) {
            if (content != null) {
                // The status is stored and persisted at once, before the switch check.
                if (result.containsKey("interface_status")) {
                    final int dialogStatus = result.getInteger("interface_status");
                    setInterfaceStatus(dialogStatus);
                    updateDialogStatusForInterface(dialogStatus);
                }
            }

            if (content != null) {
                if (result.containsKey("user_type")) {
                    String user_type = result.getString("user_type");
                    setUserType(user_type);
                }
            }
            // This early return skips the setLoading(false) at the end of the method, so it clears
            // the flag itself.
            if (!isSwitchEnabled()) {
                log("开关关闭，不展示客户端新人弹窗");
                updateDialogStatus(100);
                reportResultEvent(EventReporter.事件key_请求新人任务_开关关闭, retryCount, getCurrActivityClassName(), 0, requestId, startTime, endTime, "switch_off");
                setLoading(false); // 更新加载标记
                return;
            }
            if (content != null) {
                if (result.containsKey("task_info")) {
                    // Stays null when the key is absent; RedPackageDialogTask then shows its fixed
                    // withdraw text instead of a count.
                    Long todayWithdrawUv = null;
                    if (result.containsKey("today_withdraw_uv")) {
                        todayWithdrawUv = result.getLong("today_withdraw_uv");
                    }

                    final JSON taskInfo = result.getJSONArray("task_info");
                    log("【校验】 task_info  不为null");
                    if (taskInfo != null) {
                        List<WelfareTaskInfoBean> taskBeans = JSON.parseArray(taskInfo.toString(),
                                WelfareTaskInfoBean.class);
                        if (taskBeans != null && taskBeans.size() > 0) {
                            double totalAmount = 0.0;
                            double totalCoin = 0.0;
                            WelfareTaskInfoBean newUserGreetGift = null;
                            // If several tasks have type 1000, the last one wins, and only that
                            // one receives todayWithdrawUv. Finished tasks add nothing to the
                            // totals.
                            for (WelfareTaskInfoBean task : taskBeans) {
                                if (task.getTask_type() == 1000) {
                                    task.todayWithdrawUv = todayWithdrawUv;
                                    newUserGreetGift = task;
                                }
                                if (task.isUnDone()) {
                                    task.setRewardMount();
                                    totalAmount += task.getRewardMountCrash();
                                    totalCoin += task.getRewardMountGold();
                                }
                            }
                            // 33000 金币折算 1 元，总额最多 100
                            double rewardAmount = totalAmount + totalCoin / 33000;
                            // Example: cash 2.5 plus 16500 gold gives 2.5 + 16500 / 33000 = 3.0.
                            // Any total above 100 is cut to 100.
                            rewardAmount = Math.min(rewardAmount, 100);
                            log("【校验】 计算后 金额 " + rewardAmount);
                            //最多保留2位小数点
                            BigDecimal bigDecimal = new BigDecimal(rewardAmount).setScale(2, RoundingMode.HALF_UP);
                            // setScale(2, HALF_UP) turns 3.0 into 3.00. The next step strips it to
                            // 3 and toPlainString prints "3". For the cap, 100.00 strips to 1E+2,
                            // but toPlainString still prints "100".
                            log("【校验】保留两位小数 后 " + bigDecimal);
                            //去掉小数点后面的0
                            String rewardAmountStr = bigDecimal.stripTrailingZeros().toPlainString();
                            log("【校验】 计算后 去掉0后的数值 " + rewardAmountStr);
                            // --- 响应成功
                            saveLastRequestTime(endTime); // 保存本次请求时间
                            // The last request time is saved only when the list is non-empty. Only
                            // an unfinished greeting task is shown, and the computed total
                            // replaces its showAmount. A greeting task that is already done
                            // matches neither branch, so nothing is shown or retried.
                            if (newUserGreetGift != null && newUserGreetGift.isUnDone()) {
                                log("【校验】 new_greeting_gift  不为null");
                                reportResultEvent(EventReporter.事件key_请求新人任务_成功, retryCount, getCurrActivityClassName(), 0, requestId, startTime, endTime, "success");
                                newUserGreetGift.setShowAmount(rewardAmountStr);

                                tryShowDialog(PluginRely.getCurrActivity(), newUserGreetGift,
                                        "show_in_" + getCurrActivityClassName());
                            } else if (newUserGreetGift == null) { // 是新人，但无新人任务
                                log("是新人 没有新人任务 newUserGreetGift == null");
                                // Users who have not accepted the privacy agreement get the
                                // default task so that a popup still appears. Users who have
                                // accepted get one delayed re-request when canRetryRequest allows
                                // it.
                                if (!PluginRely.isAllowPrivacyAndAgreement()) {
                                    WelfareTaskInfoBean welfareTaskInfoBean = buildDefaultTaskInfo();
                                    reportResultEvent(EventReporter.事件key_请求新人任务_未同意协议, retryCount, getCurrActivityClassName(), 0, requestId, startTime, endTime, "no_allow_agreement");
                                    tryShowDialog(PluginRely.getCurrActivity(), welfareTaskInfoBean,
                                            "show_in_" + getCurrActivityClassName() + "_not_allow");
                                } else {
                                    if (canRetryRequest()) {
                                        log("是新人 没有新人任务 重试一次");
                                        reportResultEvent(EventReporter.事件key_请求新人任务_重试, retryCount, getCurrActivityClassName(), 0, requestId, startTime, endTime, "no_new_greeting_gift_info");
                                        retryLoadAfterDelay();
                                        reportLostTask("new_greeting_gift is null");
                                    }
                                }
                            }
                        } else { // 是新人，但任务列表为空
                            // Empty task list: unlike the missing-gift and null-value cases, the
                            // accepted-agreement path here reports but never calls
                            // retryLoadAfterDelay.
                            log("是新人 没有新人任务 taskInfo == null");
                            if (!PluginRely.isAllowPrivacyAndAgreement()) {
                                WelfareTaskInfoBean welfareTaskInfoBean = buildDefaultTaskInfo();
                                tryShowDialog(PluginRely.getCurrActivity(), welfareTaskInfoBean,
                                        "show_in_" + getCurrActivityClassName() + "_not_allow");
                                reportResultEvent(EventReporter.事件key_请求新人任务_未同意协议, retryCount, getCurrActivityClassName(), 0, requestId, startTime, endTime, "no_allow_agreement");
                            } else {
                                log("【校验】任务列表 null");
                                reportResultEvent(EventReporter.事件key_请求新人任务_重试, retryCount, getCurrActivityClassName(), 0, requestId, startTime, endTime, "no_task_info");
                                reportLostTask("task_info is null");
                            }
                        }
                    } else {
                        // Reached when task_info exists but getJSONArray returned null; handled
                        // like a missing greeting task, including the delayed re-request.
                        log("是新人 没有新人任务 taskInfo parse null");

                        if (!PluginRely.isAllowPrivacyAndAgreement()) {
                            WelfareTaskInfoBean welfareTaskInfoBean = buildDefaultTaskInfo();
                            reportResultEvent(EventReporter.事件key_请求新人任务_未同意协议, retryCount, getCurrActivityClassName(), 0, requestId, startTime, endTime, "no_allow_agreement");
                            tryShowDialog(PluginRely.getCurrActivity(), welfareTaskInfoBean, "show_in_" + getCurrActivityClassName() + "_not_allow");
                        } else {
                            if (canRetryRequest()) {
                                log("是新人 没有新人任务 重试一次");
                                reportResultEvent(EventReporter.事件key_请求新人任务_重试, retryCount, getCurrActivityClassName(), 0, requestId, startTime, endTime, "no_task_info");
                                retryLoadAfterDelay();
                                reportLostTask("task_info is null");
                            }
                        }
                    }
                } else {
                    // No task_info key: the default popup is shown without agreement. With
                    // agreement the event is reported, but no re-request is scheduled.
                    if (!PluginRely.isAllowPrivacyAndAgreement()) {
                        WelfareTaskInfoBean welfareTaskInfoBean = buildDefaultTaskInfo();
                        log("用户没有同意隐私协议");
                        reportResultEvent(EventReporter.事件key_请求新人任务_未同意协议, retryCount, getCurrActivityClassName(), 0, requestId, startTime, endTime, "no_allow_agreement");
                        tryShowDialog(PluginRely.getCurrActivity(), welfareTaskInfoBean, "show_in" + getCurrActivityClassName());
                    } else {
                        reportResultEvent(EventReporter.事件key_请求新人任务_重试, retryCount, getCurrActivityClassName(), 0, requestId, startTime, endTime, "no_task_info");
                    }
                }
            }
        }
        // Reached on every path except the switch-off return, including a null parse result.
        setLoading(false); // 更新加载标记
    }


    public void reportResultEvent(int flag, int retryCount, String clazzName, int code,
                                  String requestId, long startTime, long endTime, String msg) {
        if (reporter != null) {
            reporter.reportCountEvent(flag, retryCount, clazzName, code, requestId,
                    startTime, endTime, msg);
        }
    }

    /**
     * Marks the fetch as loading, records the request id, resets the dialog status to 0 and
     * reports flag 0 with an empty message.
     */
    @Override
    public void onStart(long startTime, long endTime, String requestId) {
        setLoading(true);
        updateRequestId(requestId);
        updateDialogStatus(0);
        reportRequestEvent(0, retryCount, getCurrActivityClassName(), requestId, startTime, endTime, "");
    }

    public void reportDialogEvent(int flag, int retryCount, String clazzName, String taskJson, long lastShowTime, String msg) {
        if (reporter != null) {
            reporter.reportEventWithParam(flag, retryCount, clazzName, taskJson, lastShowTime, msg);
        }
    }

    /**
     * Parse failures are not retried, unlike onFail and onNetworkError.
     */
    @Override
    public void onParseError(String msg, long startTime, long endTime, String requestId) {
        setLoading(false);
        reportResultEvent(EventReporter.事件key_请求错误, retryCount, getCurrActivityClassName(), -2, requestId, startTime, endTime, "parse_error msg : " + msg);
        reportParseError();
    }

    /**
     * Sets the pending flag that onBookShelfReady checks; tryShowDialog sets it while the welcome
     * screen is current.
     */
    public void setDialogShowing(boolean shouldShow) {
        if (isManagerReady()) {
            dataStore.setPending(shouldShow);
        }
    }

    /**
     * Clears loading, schedules the next backoff retry, marks status 101, and reports the server
     * code and message through both the count event and the error log.
     */
    @Override
    public void onFail(int errorCode, String errorMsg, long startTime, long endTime, String requestId) {
        setLoading(false);
        scheduleRetryTask();
        updateDialogStatus(101);
        reportResultEvent(EventReporter.事件key_请求新人任务_失败, retryCount, getCurrActivityClassName(), errorCode, requestId, startTime, endTime, "data_error" + errorMsg);
        reportDataError(errorCode, errorMsg);
    }

    public void setRetrying(boolean isRetrying) {
        if (isManagerReady()) {
            dataStore.setRetrying(isRetrying);
        }
    }

    public void saveLastRequestTime(long timestamp) {
        if (isManagerReady()) {
            dataStore.setLastRequestTime(timestamp);
        }
    }

    public void setLoading(boolean isLoading) {
        if (isManagerReady()) {
            dataStore.setLoading(isLoading);
        }
    }

    /**
     * Persists through the static NewUserState.saveInfo. A null value is logged and ignored, which
     * is also the result when getStatusJson returns null for a missing dataStore.
     */
    public void saveNewUserPacketInfo(String info) {
        if (info == null) {
            log("存储数据setNewUserPacketInfo  为 null ");
            return;
        }
        log("存储数据setNewUserPacketInfo   ： " + info);
        if (isManagerReady()) {
            NewUserState.saveInfo(info.toString());
        }
    }

    /**
     * The WebView is kept only while the bookshelf is current; notifyWebDialogStatus later calls
     * into this page.
     */
    public void cacheWebView(WebView webView) {
        log("缓存 webview  key " + webView.hashCode());
        if (isManagerReady() && PluginRely.getCurrActivity() instanceof ActivityBookShelf) {
            dataStore.setWebView(webView);
        }
    }

    /**
     * Re-shows the saved task on the bookshelf through 187003 when a placed book was added and the
     * shelf has not shown the popup yet. An uptime of 0 is already in the past, so the message is
     * handled as soon as the main queue reaches it.
     */
    public void onBookPlacedShelf(boolean isAddBook) {
        log("投放书关书 检查是否在书架 展示过弹窗 ？ hasShowInBookShelf " + isShownInBookShelf() + " ,是否是投放书籍 " + isAddBook);
        if (!isShownInBookShelf() && isAddBook) {
            if (handler != null) {
                handler.sendEmptyMessageAtTime(187003, 0);
            }
        }
    }

    /**
     * Re-shows the saved task in the given activity when dataStore reports it already shown and a
     * placed book was added; getClickState is only logged.
     */
    public void onPlaceBookAgain(Activity activity, boolean isAddBook) {
        log("当前时投放书 ！新人红包在福利页 是否已经展示 ？ " + isRedPacketShown() + " ,是否发上点击 ？ " + getClickState() + " ,是否是投放书 ？ " + isAddBook);
        if (isRedPacketShown() && isAddBook) {
            log("当前时投放书 ！新人红包在福利页已经展示！");
            tryShowDialog(activity, getTaskBean(), "tf_book_show_again");
        }
    }

    /**
     * 先检查距离上一次最近一次，是否是当天，判断是否需要重置属性
     * <p>
     * 然后根据当天次数，直接判断是否需要显示
     *
     * @return 是否需要展示
     */
    public boolean shouldShowToday() {
        // With no status bean nothing is recorded yet, so the request goes ahead.
        NewUserStatusBean statusBean = getStatusBean();
        if (statusBean != null) {
            // 如果已完成奖励，判断间隔天数，RenewDay 有值就间隔 RenewDay 天后再请求
            final boolean yeShouldShow = statusBean.getRewardStatus() > 1;
            // Completed reward: with no recorded show time the request is refused. Otherwise it
            // waits APP.getRenewDay() days; with a renew day of 3 and a show 1 day ago it returns
            // false. A renew day of 0 or less skips the wait and falls through to the date check.
            if (yeShouldShow) {
                log("新人见面礼已经完成 不请求弹窗！");
                if (statusBean.lastShowTime <= 0) {
                    return false;
                }
                // 间隔天数
                long dayDiff = Util.getDiffInDays(statusBean.lastShowTime);
                log("上一次更新时间 差多少天 ：" + dayDiff);
                if (APP.getRenewDay() > 0 && dayDiff < APP.getRenewDay()) {
                    return false;
                }
            }

            // Differing strings from Util.getTempStr count as a new day: status 2 drops back to 0,
            // both shown flags and lastShowTime are cleared, the result is persisted and the
            // request goes ahead.
            if (statusBean.lastShowTime > 0) {
                String lastDate = Util.getTempStr(statusBean.lastShowTime);
                log("上一次更新时间 lastDate ：" + lastDate);
                String currentDate = Util.getTempStr(System.currentTimeMillis());
                log("当前时间 currentDate ：" + currentDate);
                if (!TextUtils.isEmpty(lastDate) && !TextUtils.isEmpty(currentDate)
                        && !lastDate.equals(currentDate)) { // 跨天重置
                    log("判断为跨天 开始重置字段");
                    if (statusBean.getDialogStatus() == 2) {
                        statusBean.setDialogStatus(0);
                    }
                    statusBean.setHasShowInBookShelf(false);
                    statusBean.setHasShowInBookBrowser(false);
                    statusBean.setLastShowTime(0);
                    saveNewUserPacketInfo(getStatusJson());
                    return true;
                } else {
                    // Same day: a status of 2 is still reset to 0 and persisted, but the request
                    // is refused.
                    if (statusBean.getDialogStatus() == 2) {
                        statusBean.setDialogStatus(0); // 重置状态
                        saveNewUserPacketInfo(getStatusJson());
                    }
                    log("当天已经展示过了");
                    return false; // 当天已经展示过了
                }
            }
        }
        // Also reached when lastShowTime is 0 or less and the reward is not completed.
        return true;
    }

    /**
     * The pending flag is cleared right after tryShowDialog, which only posts the dialog and does
     * not wait for it.
     */
    public void onBookShelfReady() {
        if (hasPendingShow()) {
            log("书架页已经创建 ，当前有待展示数据，开始展示弹窗！");
            tryShowDialog(PluginRely.getCurrActivity(), getTaskBean(), "show_in_book_shelf");
            setDialogShowing(false);
        }
    }

    public void resetDialogState() {
        if (isManagerReady()) {
            dataStore.resetDialogState();
        }
    }

    public void reportPageEvent(String pageName) {
        if (reporter != null) {
            reporter.openNewUser(pageName);
        }
    }

    /**
     * Changes only the dialog status. The counters, last show time, done status and reward status
     * are copied from the stored JSON, or all set to 0 when that JSON is empty or invalid, and the
     * result is persisted. Exceptions are logged, not thrown.
     */
    public void updateDialogStatus(int dialogStatus) {
        try {
            final String statusJson = getCachedStatusJson();
            if (TextUtils.isEmpty(statusJson) || !Util.isJson(statusJson)) {
                saveDialogStatus(dialogStatus, 0, 0, 0, 0);
                saveNewUserPacketInfo(getStatusJson());
                return;
            }
            NewUserStatusBean bean = JSON.parseObject(statusJson, NewUserStatusBean.class);
            if (bean != null) {

                log("当前数据信息  ： " + bean);

                saveDialogStatus(dialogStatus, bean.getShowCount(), bean.getLastShowTime(), bean.getDone_status(), bean.getRewardStatus());
                saveNewUserPacketInfo(getStatusJson());
            }
        } catch (Exception e) {
            log("updateDialogStatus 发生异常 " + e.getMessage());
        }
    }

    public void markWelfareOpened() {
        if (isManagerReady()) {
            dataStore.markWelfareOpened();
        }
    }

    /**
     * Adds to the stored count. The values are first saved as given; then, if the stored JSON
     * parses, they are saved again with its showCount plus showCount and persisted, so a stored 2
     * plus 1 gives 3. With empty or invalid JSON only the first save happens and nothing is
     * persisted. Exceptions are swallowed.
     */
    public void updateDialogStatusWithCount(int dialogStatus, int showCount, long lastShowTime, int done_status, int reward_status) {
        try {
            saveDialogStatus(dialogStatus, showCount, lastShowTime, done_status, reward_status);
            final String statusJson = getCachedStatusJson();
            if (TextUtils.isEmpty(statusJson) || !Util.isJson(statusJson)) {
                return;
            }
            NewUserStatusBean bean = JSON.parseObject(statusJson, NewUserStatusBean.class);
            if (bean != null) {
                log("当前数据信息  ： " + bean);

                saveDialogStatus(dialogStatus, bean.getShowCount() + showCount, lastShowTime, done_status, reward_status);
                saveNewUserPacketInfo(getStatusJson());
            }
        } catch (Exception e) {

        }
    }

    public void reportDialogShown() {
        if (reporter != null) {
            reporter.closeNewUser();
        }
    }


    public void saveStatusBean(NewUserStatusBean statusBean) {
        if (isManagerReady()) {
            dataStore.setStatusBean(statusBean);
        }
    }

    /**
     * Returns whatever ActivityBookShelf's current reference yields from get(), which may be null,
     * or null when no reference is held.
     */
    public Activity getBookshelfActivity() {
        if (ActivityBookShelf.getCurrentActivityRef() != null) {
            return (Activity) ActivityBookShelf.getCurrentActivityRef().get();
        }
        return null;
    }

    /**
     * Used by onSuccess for the server's interface_status: it stores the value as the dialog
     * status and persists it at once.
     */
    public void updateDialogStatusForInterface(int dialogStatus) {
        try {
            setDialogStatusByInterface(dialogStatus);
            saveNewUserPacketInfo(getStatusJson());
        } catch (Exception e) {
            log("updateDialogStatusForInterface 发生异常 " + e.getMessage());
        }
    }

    public NewUserStatusBean getStatusBean() {
        if (isManagerReady()) {
            return dataStore.getStatusBean();
        }
        return null;
    }

    public WelfareTaskInfoBean getTaskBean() {
        if (isManagerReady()) {
            return dataStore.getWelfareTaskInfo();
        }
        return null;
    }

    /**
     * Set by RedPackageDialogTask when the popup appears on the bookshelf and read by
     * onBookPlacedShelf. shouldShowToday clears the status bean's flag on a new day.
     */
    public void setShownInBookshelf(boolean hasShowInBookShelf) {
        if (isManagerReady()) {
            dataStore.setShowInBookShelf(hasShowInBookShelf);
        }
    }


    // 查询方法
    public String getStatusJson() {
        // Returns null without dataStore, unlike getCachedStatusJson, which returns an empty
        // string.
        if (isManagerReady()) {
            return dataStore.getStatusJson();
        }
        return null;
    }

    public void setShownInBrowser(boolean shownInBrowser) {
        if (isManagerReady()) {
            dataStore.setShowInBookBrowser(shownInBrowser);
        }
    }

    public int getClickState() {
        if (isManagerReady()) {
            return dataStore.getClickState();
        }
        return 0;
    }

    // 查询方法
    public long getLastShowTime() {
        // 0 without dataStore; reports use this value as the last show time.
        if (isManagerReady()) {
            return dataStore.getLastShowTime();
        }
        return 0;
    }
}

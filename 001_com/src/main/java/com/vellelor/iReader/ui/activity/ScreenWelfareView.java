/*
 * Shows a rewarded-video ad as a full-screen overlay on an activity for a page identified by a
 * key, and reports the outcome as JSON to that page's WebView through a JavaScript callback.
 * show() checks the activity and the ad schedule, stores the WebView, callback name and config in
 * static maps under the key, and constructs the view, which loads the ad from the ad proxy. The ad
 * replies through adCallback: a show command attaches the view to the decor view; a close command
 * builds the result JSON, calls the JavaScript, then close() detaches the view and release()
 * clears the maps for that key. Activity pause, resume and destroy are forwarded to the ad, and
 * handler messages carry ad errors. While a key is in webViews a show is in progress, so a second
 * show() for the same key returns early.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 福利/摇钱树 激励视频
 */
public class ScreenWelfareView extends FrameLayout {

    /**
     * Failure reasons written into the "reason" field of the result JSON.
     */
    public static final String REASON_NO_SCHEDULE = "无排期";
    public static final String REASON_AD_OPEN_FAILED = "广告页开启失败";
    public static final String REASON_AD_EXCEPTION = "广告异常";

    public static final String TAG = "ScreenWelfareActivity";

    /**
     * Start types returned by getStartType and sent to the ad view in every transact bundle.
     */
    public static final String TYPE_WELFARE = "福利";
    public static final String TYPE_MONEY_TREE = "摇钱树";

    private ViewGroup mAdContainer;

    private IAdView mWelcomeAdView;
    private AdProxy mAdProxy;
    /**
     * Passed to the ad view in setupAd; the weak reference inside it lets this view be collected
     * even while messages are still queued.
     */
    public WeakHandler mHandler = new WeakHandler(this);

    /**
     * The three maps are keyed by the page key, filled together in show() and cleared together in
     * release(); static, so a result can be routed back after this view is gone.
     */
    public static Map<String, WebView> webViews = new HashMap<>();
    public static Map<String, String> callbacks = new HashMap<String, String>();
    public static Map<String, ScreenWelfareConfig> configs = new HashMap<String, ScreenWelfareConfig>(); // key-config

    private Activity activity;
    private String key;
    private int stayTime; // 激励视频时长
    private String tip; // 提示语

    /**
     * show() discards the new instance; it stays reachable through the registered lifecycle
     * callbacks and the ad callback, which hold references to it.
     */
    public ScreenWelfareView(Activity activity, String key, int stayTime, String tip) {
        super(activity);

        this.activity = activity;
        this.key = key;
        this.stayTime = stayTime;
        this.tip = tip;

        // Per-activity lifecycle callbacks exist only on API 29 and later; below that, the
        // application-wide callbacks are used and filtered to this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        // Runs last so that key, stayTime and tip are set before the ad reads them.
        setupAd();
    }

    /**
     * Supplied by the caller of show(): stay time, tip and callback name are read once there,
     * while isRewardEnabled, fillEventInfo and getRewardNum are consulted each time a result is
     * built.
     */
    public interface ScreenWelfareConfig {
        boolean isRewardEnabled();

        int getRewardNum(float rewardEcpm);

        void fillEventInfo(JSONObject result);

        int getStayTime();

        String getTip();

        String getJsCallback();
    }

    /**
     * Hands out the weak handler rather than the handler of the window the view is attached to.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private Activity getActivity() {
        return activity;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LOG.APM_E(LOG.APM_SCREEN_TAG, getStartType() + " dispatchKeyEvent" + event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The ad view is added as a child here, but this view only enters the window once the ad
     * replies with command_show_screen_welfare.
     */
    protected void setupAd() {
        LOG.APM_I(LOG.APM_SCREEN_TAG, getStartType() + " onCreate ");
        // Reset to false in release().
        GlobalFieldRely.isShowingGlobalDialog = true;
        mAdContainer = this;
        PluginManager.installAdPlugin(getStartType());
        mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        // Any failure here reports REASON_AD_OPEN_FAILED to the page and closes, so the page
        // always gets an answer.
        if (mAdProxy == null) {
            LOG.APM_E(LOG.APM_SCREEN_TAG, getStartType() + " onCreate do finish because  mAdProxy is null ");
            JavascriptAction.callJS(findWebView(key), findCallback(key), ScreenWelfareView.buildResult(false, REASON_AD_OPEN_FAILED, key));
            close();
            return;
        }
        mWelcomeAdView = mAdProxy.getAdView(getActivity(), mHandler, key);
        // Also false when getAdView returns null.
        if (mWelcomeAdView instanceof View) {
            // The callback is installed before loadAd so that no reply from the ad is missed;
            // extras are set before loading for the same reason.
            AdUtil.setCallBack(mWelcomeAdView, adCallback);
            Bundle bundle = new Bundle();
            bundle.putInt("params_stay_time", stayTime);
            bundle.putString("params_tip", tip);
            reportStartType();
            mWelcomeAdView.setExtras(bundle);
            mWelcomeAdView.loadAd();
            mAdContainer.addView((View) mWelcomeAdView);
            reportExpose();
            Bundle ret = new Bundle();
            ret.putString("transact_command", "command_report_enable_splash");
            ret.putString("params_splash_start_type", getStartType());
            ret.putString("param_report_enable_splash_error_code", "30200");
            mWelcomeAdView.transact(ret, null);
        } else {
            LOG.APM_E(LOG.APM_SCREEN_TAG, getStartType() + "onCreate do finish because mWelcomeAdView instanceof View false");
            JavascriptAction.callJS(findWebView(key), findCallback(key), ScreenWelfareView.buildResult(false, REASON_AD_OPEN_FAILED, key));
            close();
        }
    }

    /**
     * Whether the page's key names the money-tree task: its ad positions are the "YAOQIANSHU"
     * ones (ADConst), other keys belong to the welfare page.
     */
    private static boolean isMoneyTree(String key) {
        if (key == null) {
            return false;
        }
        // Locale.US keeps the upper-casing independent of the device locale. For example
        // "task_yaoqianshu_1" becomes "TASK_YAOQIANSHU_1" and matches; the last check uses the
        // original key because it looks for Chinese text.
        String k = key.toUpperCase(java.util.Locale.US);
        return k.contains("YAOQIANSHU") || k.contains("MONEY_TREE") || key.contains(TYPE_MONEY_TREE);
    }

    public String getStartType() {
        return isMoneyTree(key) ? TYPE_MONEY_TREE : TYPE_WELFARE;
    }

    private void reportExpose() {
        if (mWelcomeAdView == null) return;
        Bundle ret = new Bundle();
        ret.putString("transact_command", "command_report_expose_position");
        ret.putString("params_splash_start_type", getStartType());
        mWelcomeAdView.transact(ret, null);
    }

    private void reportStartType() {
        if (mWelcomeAdView == null) return;
        Bundle ret = new Bundle();
        ret.putString("transact_command", "command_splash_start_type");
        ret.putString("params_splash_start_type", getStartType());
        mWelcomeAdView.transact(ret, null);
    }

    /**
     * Clearing the maps lets a later show() for the same key get past its in-progress check.
     */
    protected void release() {
        GlobalFieldRely.isShowingGlobalDialog = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (mWelcomeAdView != null) {
            mWelcomeAdView.onDestroy();
        }
        webViews.remove(key);
        callbacks.remove(key);
        configs.remove(key);
        PluginRely.hideProgressDialog();
    }

    /**
     * Only message code 24 is acted on; it reports REASON_AD_EXCEPTION and closes, and every other
     * code is ignored.
     */
    protected void handleAdError(Message msg) {
        switch (msg.what) {
            case 24: {
                JavascriptAction.callJS(findWebView(key), findCallback(key), ScreenWelfareView.buildResult(false, REASON_AD_EXCEPTION, key));
                close();
            }
            default:
                break;
        }
    }

    private static WebView findWebView(String key) {
        return webViews.get(key);
    }

    /**
     * Detaches from the window before releasing the ad and the per-key state.
     */
    public void close() {
        removeFromWindow();
        release();
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Below API 29 these callbacks receive every activity of the application, so events
            // for other activities are ignored.
            if (activity != getActivity()) return;
            resumeAd();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity != getActivity()) return;
            pauseAd();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity != getActivity()) return;
            release();
        }
    };

    protected void pauseAd() {
        if (mWelcomeAdView != null) {
            AdUtil.setLifecycle(mWelcomeAdView, "lifecycle_on_pause");
        }
    }

    /**
     * Replies may arrive on any thread; commands add and remove views, so they are run on the UI
     * thread.
     */
    private void handleCallback(Bundle ret, Object... params) {
        if (AdUtil.isUIThread()) {
            handleCommand(ret, params);
        } else {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleCommand(ret, params);
                }
            });
        }
    }

    private Callback adCallback = new Callback() {
        @Override
        public void onReply(Bundle ret, Object... params) {
            handleCallback(ret, params);
        }
    };

    /**
     * A null bundle, an empty command or an unknown command is ignored.
     */
    public void handleCommand(Bundle ret, Object... params) {
        if (ret == null) {
            return;
        }
        String command = ret.getString("transact_command");
        if (TextUtils.isEmpty(command)) {
            return;
        }
        if ("command_show_screen_welfare".equals(command)) {
            // Hides the loading dialog that show() opened.
            PluginRely.hideProgressDialog();
            attachToWindow();
        } else if ("command_close_screen_welfare".equals(command)) {
            // Missing entries read as Bundle defaults: false, null, 0.
            boolean rewardStatus = ret.getBoolean("param_reward_status");
            String rewardFailReason = ret.getString("param_reward_fail_reason");
            float rewardEcpm = ret.getFloat("param_video_reward_ecpm");
            long realTime = ret.getLong("param_view_time");
            String eventInfo = ret.getString("param_event_info");
            // The page's "stayTime" field receives the reported view time, not the configured
            // stayTime.
            String result = buildResultJson(rewardStatus, rewardFailReason, key, rewardEcpm, realTime, eventInfo);
            JavascriptAction.callJS(findWebView(key), findCallback(key), result);
            close();
        }
    }

    private static String findCallback(String key) {
        return callbacks.get(key);
    }

    // 激励视频关闭回调结构
    public static String buildResult(boolean rewardStatus, String rewardFailReason, String key) {
        return buildResultJson(rewardStatus, rewardFailReason, key, 0.0f, 0l, "");
    }

    /**
     * On success the reason is forced to empty. For buildResult(false, REASON_NO_SCHEDULE, key)
     * with no config registered, the result holds only rewardStatus false, reason
     * REASON_NO_SCHEDULE, rewardEcpm 0 and stayTime 0.
     */
    public static String buildResultJson(boolean rewardStatus, String rewardFailReason, String key, float rewardEcpm, long realTime, String eventInfo) {
        if (rewardStatus) {
            rewardFailReason = "";
        }
        JSONObject event = null;
        if (!TextUtils.isEmpty(eventInfo)) {
            event = (JSONObject) JSON.parse(eventInfo);
        }
        JSONObject result = new JSONObject();
        result.put("rewardStatus", rewardStatus);
        result.put("reason", rewardFailReason);
        result.put("rewardEcpm", rewardEcpm);
        result.put("stayTime", realTime);
        ScreenWelfareConfig config = findConfig(key);
        // rewardNum is put after fillEventInfo, so it replaces any rewardNum the config wrote;
        // likewise eventInfo is put last and wins over the config.
        if (config != null && config.isRewardEnabled()) {
            config.fillEventInfo(result);
            result.put("rewardNum", config.getRewardNum(rewardEcpm));
        }
        if (event != null) {
            result.put("eventInfo", event);
        }
        return result.toString();
    }

    private static ScreenWelfareConfig findConfig(String key) {
        return configs.get(key);
    }

    /**
     * If the activity is gone the page is told the ad failed to open; otherwise the view is sized
     * to fill the decor view so it covers the whole activity.
     */
    private void attachToWindow() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            LOG.APM_E(LOG.APM_SCREEN_TAG, getStartType() + " activity 不存在或已销毁");
            JavascriptAction.callJS(findWebView(key), findCallback(key), ScreenWelfareView.buildResult(false, REASON_AD_OPEN_FAILED, key));
            close();
            return;
        }
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this);
    }

    private void removeFromWindow() {
        Activity activity = getActivity();
        // Nothing is removed once the activity is finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.removeView(this);
    }

    protected void resumeAd() {
        if (mWelcomeAdView != null) {
            AdUtil.setLifecycle(mWelcomeAdView, "lifecycle_on_resume");
        }
    }

    /**
     * A null config returns without any callback, since the callback name comes from the config.
     */
    public static void show(Activity activity, String key, ScreenWelfareConfig config, WebView h5MainWebView) {
        if (config == null) return;
        PluginRely.showProgressDialog("加载中...", new PluginRely.IPluginOnDialogEventListener() {
            @Override
            public void onCancel(Object result) {

            }
        });
        // An entry for this key means an earlier show is still running.
        if (webViews.containsKey(key)) {
            LOG.APM_I(LOG.APM_SCREEN_TAG, "ScreenWelfareActivity加载中....");
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            LOG.APM_I(LOG.APM_SCREEN_TAG, "ScreenWelfareActivity无activity");
            JavascriptAction.callJS(h5MainWebView, config.getJsCallback(), ScreenWelfareView.buildResult(false, REASON_AD_OPEN_FAILED, key));
            return;
        }
        // When no ad is scheduled for the key, the loading dialog is hidden and REASON_NO_SCHEDULE
        // is reported.
        boolean isShowAd = AdUtil.isShowAd(ProxyFactory.createProxy(AdProxy.class), key);
        if (!isShowAd) {
            LOG.APM_I(LOG.APM_SCREEN_TAG, "ScreenWelfareActivity:isShowAd false");
            PluginRely.hideProgressDialog();
            JavascriptAction.callJS(h5MainWebView, config.getJsCallback(), ScreenWelfareView.buildResult(false, REASON_NO_SCHEDULE, key));
            return;
        }
        // The maps are filled before construction because the failure paths in setupAd look the
        // WebView and callback up by key.
        webViews.put(key, h5MainWebView);
        callbacks.put(key, config.getJsCallback());
        configs.put(key, config);
        new ScreenWelfareView(activity, key, config.getStayTime(), config.getTip());
    }

    /**
     * Holds the view weakly and drops messages once it has been collected.
     */
    private static class WeakHandler extends Handler {

        private final WeakReference<ScreenWelfareView> ref;

        public WeakHandler(ScreenWelfareView target) {
            ref = new WeakReference<ScreenWelfareView>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            ScreenWelfareView target = ref.get();
            if (target != null) {
                target.handleAdError(msg);
            }
        }
    }

}

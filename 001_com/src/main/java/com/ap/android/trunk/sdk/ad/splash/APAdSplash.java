/*
 * Manages one splash ad slot from config lookup to display. The constructor resolves a slot
 * config, either slot-specific or the local "template" default, and requires its type to be
 * "splash". load or loadAndPresentWithViewContainer then builds and loads a platform splash object
 * for every configured placement, while a countdown timer polls for the first placement that has
 * loaded. On a hit or on timeout the listener receives load success or failure, and a pending
 * container present checks the container's visibility and height before adding the shared
 * SplashLayout. Boolean flags reject duplicate load or present calls and are cleared when the ad
 * closes.
 */
package com.ap.android.trunk.sdk.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.Keep;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.APAD;
import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.AdConfig;
import com.ap.android.trunk.sdk.ad.base.AdLoadConfig;
import com.ap.android.trunk.sdk.ad.base.AdManager;
import com.ap.android.trunk.sdk.ad.base.splash.AdSplash;
import com.ap.android.trunk.sdk.ad.base.splash.SplashAdListener;
import com.ap.android.trunk.sdk.ad.listener.APAdSplashListener;
import com.ap.android.trunk.sdk.ad.utils.AdConfigHelper;
import com.ap.android.trunk.sdk.ad.utils.AdReporter;
import com.ap.android.trunk.sdk.ad.utils.AdRequestTimer;
import com.ap.android.trunk.sdk.ad.utils.SplashViewUtils;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.utils.ActivityHandler;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.MapUtils;
import com.ap.android.trunk.sdk.core.utils.SdkStateChecker;
import com.ap.android.trunk.sdk.core.utils.ViewTagHelper;
import com.ap.android.trunk.sdk.core.report.EventTracker;
import com.ap.android.trunk.sdk.core.report.AdEvent;
import com.ap.android.trunk.sdk.core.report.ReportSender;
import com.ap.android.trunk.sdk.core.utils.ThreadChecker;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Each instance serves one slot. Once loadFailed is set, load and most setters return early
 * without calling the listener again.
 */
public class APAdSplash {

    private static final String TAG = "APAdSplash";

    /**
     * Bounds in seconds for setSplashShowInterval, both inclusive: 2 and 6 are rejected, while 3,
     * 4 and 5 are accepted.
     */
    private static final int MIN_SHOW_INTERVAL = 3;
    private static final int MAX_SHOW_INTERVAL = 5;

    /**
     * May be null; every notify method checks it before calling.
     */
    private final APAdSplashListener listener;
    /**
     * Stays null when the constructor returns before any config is resolved.
     */
    private AdConfig adConfig;
    private String slotId;
    private SplashLayout splashLayout;
    /**
     * Set by load. It makes a second load or a loadAndPresentWithViewContainer call fail with
     * 51003.
     */
    private boolean loadRequested = false;
    /**
     * Set by loadAndPresentWithViewContainer and read by onPlacementLoaded, which presents into
     * the container and then clears it; while it is set, load and presentWithViewContainer refuse.
     */
    private boolean containerPresentRequested = false;
    /**
     * Set by presentWithViewContainer, after which getSplashView and
     * loadAndPresentWithViewContainer refuse.
     */
    private boolean viewPresentRequested = false;
    /**
     * Set only by getSplashView, so a view handed out that way blocks a later
     * presentWithViewContainer.
     */
    private boolean presented = false;
    /**
     * Orientation captured at construction; both present paths fail with 51009 if the current
     * orientation differs.
     */
    private boolean landscape = false;
    /**
     * Set by notifyLoadFail and notifyAssembleFail, and cleared by a successful load or by
     * resetState after dismissal.
     */
    private boolean loadFailed = false;
    /**
     * Milliseconds. At load time it is replaced by the config's max load interval unless
     * setSplashMaxLoadInterval set loadIntervalSet first.
     */
    private double loadIntervalMs = 3000;
    private boolean loadIntervalSet = false;
    /**
     * Read by both setSplashBackgroundColor overloads, which do nothing while it is false.
     */
    private boolean ready = false;
    /**
     * Passed to each platform splash object when it is constructed or when getSplashView builds
     * its view, so it must be set before those calls.
     */
    private String deepLinkTips;
    private AdRequestTimer requestTimer;
    /**
     * Starts true, goes false on the first timer tick and back to true when the timer finishes.
     */
    private boolean timerFinished = true;
    /**
     * Seconds accepted by setSplashShowInterval; it stays 0 if that setter never succeeds and is
     * passed into every AdLoadConfig.
     */
    private int showTime;
    private ViewGroup container;
    /**
     * Pixels, capped at 25% of screen height, and subtracted from the screen height when sizing
     * each placement's ad.
     */
    private int bottomLayoutHeight;
    /**
     * Keeps presentInContainer from posting a second container check while one is still queued.
     */
    private boolean containerCheckPosted;

    /**
     * Checks run in order: SDK disabled, missing identity, then missing or non-splash slot config.
     * Each failure reports through notifyLoadFail and returns, leaving slotId and splashLayout
     * null.
     */
    public APAdSplash(String slotId, APAdSplashListener listener) {
        this.listener = listener;

        if (SdkStateChecker.isSdkDisabled()) {
            notifyLoadFail(59805);
            return;
        }

        if (isIdentityMissing()) {
            notifyLoadFail(59992);
            return;
        }

        // A slot-specific config takes priority and is used only when the config helper holds
        // data.
        if (AdConfigHelper.getInstance().isNotEmpty()) {
            adConfig = AdConfig.fromSlotId(slotId);
        }

        if (adConfig == null) {
            // Fallback is the local "template" default, stamped with this slot id as placement_id.
            Map<String, Object> splashLocalDefaultSlotConfig = AdConfigHelper.getInstance().getDefaultSlotConfig("template");
            if (splashLocalDefaultSlotConfig != null) {
                splashLocalDefaultSlotConfig.put("placement_id", slotId);
                adConfig = AdConfig.fromConfig(splashLocalDefaultSlotConfig);
            }
        }

        if (adConfig == null) {
            notifyLoadFail(51005);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_MISSING_SLOT_CONFIG, MapUtils.toMap(new String[]{"slotId"}, new Object[]{slotId}));
            return;
        }

        // The slot is accepted only when slotInfo's "type" equals exactly "splash"; a missing type
        // counts as a mismatch.
        if (adConfig.slotInfo == null || adConfig.slotInfo.get("type") == null || !adConfig.slotInfo.get("type").equals("splash")) {
            notifyLoadFail(51005);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_MISSING_SLOT_CONFIG, MapUtils.toMap(new String[]{"slotId"}, new Object[]{slotId}));
            return;
        }

        this.slotId = slotId;
        splashLayout = new SplashLayout(getAppContext());
        landscape = CoreUtils.isPhoneInLandscape(getAppContext());
    }

    /**
     * Counts as missing only when both the app id and the device id are empty; either one alone is
     * enough.
     */
    private static boolean isIdentityMissing() {
        return CoreUtils.isEmpty(APCore.getAppId()) &&
                CoreUtils.isEmpty(CoreUtils.getDeviceId(getAppContext()));
    }

    private boolean isReady() {
        return ready;
    }

    private static Context getAppContext() {
        return APCore.getContext();
    }

    /**
     * Called at the start of every load; AdReporter decides whether this slot needs reporting.
     */
    private void reportExposureIfValid() {
        if(AdReporter.isReportNeeded(APCore.getContext(), adConfig, APAdType.SPLASH, slotId)) {
            AdReporter.report(APCore.getContext(), slotId);
        }
    }

    private boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * Tracks a SKIP event for the slot with a random UUID and the current time. Any exception is
     * swallowed so tracking never reaches the caller.
     */
    @Keep
    private void eventSkipAd(String slotId) {
        LogUtils.d(TAG, "event skip ad : " + slotId);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("slot_id", slotId);

            EventTracker.getInstance().track(UUID.randomUUID().toString(),
                    AdEvent.SKIP.toString(), jsonObject.toString(),
                    System.currentTimeMillis(), true);

        } catch (Exception ignored) {
            //empty
        }
    }

    private void notifyLoadSuccess() {
        loadFailed = false;
        if (listener != null) listener.onAPAdSplashLoadSuccess(this);
    }

    private void notifyPresentSuccess() {
        if (listener != null) listener.onAPAdSplashPresentSuccess(this);
    }

    /**
     * Returns an empty string after a failure or when nothing has loaded; otherwise it asks the
     * loaded platform object, which is assumed to be an AdSplash.
     */
    @Keep
    private String getSplashLargeImageUrl() {
        if (isLoadFailed()) {

            return "";
        }

        if ((adConfig != null && adConfig.hasLoadedPlacement()) && (adConfig.getLoadedPlacement() != null)) {
            return ((AdSplash) adConfig.getLoadedPlacement().adObject).getSplashLargeImageUrl();
        }

        return "";
    }

    /**
     * Pull-style alternative to the container paths. It returns the platform's view, or null after
     * reporting 51006 (not loaded), 51007 (already presenting) or 51002 (no view).
     */
    @Deprecated
    public View getSplashView() {
        if (!adConfig.hasLoadedPlacement()) {
            notifyAssembleFail(51006);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_NOT_LOADED, MapUtils.toMap(new String[]{"slotId"}, new Object[]{this.slotId}));
            return null;
        }


        if (viewPresentRequested || containerPresentRequested) {
            notifyAssembleFail(51007);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_DUPLICATE_PRESENT, MapUtils.toMap(new String[]{"slotId"}, new Object[]{this.slotId}));
            return null;
        }

        // Set before the view is built, so even a null result here blocks presentWithViewContainer
        // afterwards.
        presented = true;
        APAdPlacement placement = adConfig.getLoadedPlacement();

        if (placement != null) {
            AdSplash adSplash = (AdSplash) placement.adObject;

            if (CoreUtils.isNotEmpty(deepLinkTips)) adSplash.setDeepLinkTips(deepLinkTips);

            View splashView = adSplash.getSplashView();

            if (CoreUtils.isNotEmpty(splashView)) {
                return splashView;
            }

        }
        notifyAssembleFail(51002);
        return null;
    }

    /**
     * Order: a silent return after an earlier failure, then a duplicate check, interval
     * resolution, and a main-thread requirement (51013) before loading starts.
     */
    public void load() {
        if (isLoadFailed())
            return;


        if (loadRequested || containerPresentRequested) {
            notifyLoadFail(51003);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_DUPLICATE_REQUEST, MapUtils.toMap(new String[]{"slotId"}, new Object[]{this.slotId}));
            return;
        }

        // The config's interval applies only when the caller has not set one and slotInfo is
        // present.
        if (!loadIntervalSet && CoreUtils.isNotEmpty(adConfig.slotInfo)) {
            this.loadIntervalMs = adConfig.getMaxLoadInterval();
        }

        // Set before the thread check, so an off-main-thread call still counts as a request.
        loadRequested = true;

        if (!ThreadChecker.isMainThread()) {
            notifyLoadFail(51013);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_THREAD_ERROR, MapUtils.toMap(new String[]{"slotId"}, new Object[]{this.slotId}));
            return;
        }

        startLoad(loadIntervalMs);
    }

    /**
     * Same flow as load, but the container is cleared first and remembered so that presenting
     * happens automatically once a placement loads.
     */
    public void loadAndPresentWithViewContainer(final ViewGroup container) {
        if (isLoadFailed()) return;

        if (loadRequested || viewPresentRequested) {
            notifyLoadFail(51003);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_DUPLICATE_REQUEST, MapUtils.toMap(new String[]{"slotId"}, new Object[]{this.slotId}));
            return;
        }

        // Checked before any state changes, so an orientation mismatch leaves the container and
        // flags untouched.
        if (landscape != CoreUtils.isPhoneInLandscape(getAppContext())) {
            notifyPresentFail(51009);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_SCREEN_ORIENTATION_INCOMPATIBLE, MapUtils.toMap(new String[]{"slotId"}, new Object[]{this.slotId}));
            return;
        }

        this.container = container;
        CoreUtils.removeAllViews(container);

        if (!loadIntervalSet && CoreUtils.isNotEmpty(adConfig.slotInfo)) {
            this.loadIntervalMs = adConfig.getMaxLoadInterval();
        }

        // Consumed by onPlacementLoaded, which presents into the stored container.
        containerPresentRequested = true;

        if (!ThreadChecker.isMainThread()) {
            notifyLoadFail(51013);
            ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_THREAD_ERROR, MapUtils.toMap(new String[]{"slotId"}, new Object[]{this.slotId}));
            return;
        }

        startLoad(loadIntervalMs);
    }

    /**
     * Presents an ad already loaded by load. Every failure goes to onAPAdSplashPresentFail, and
     * exceptions are only logged.
     */
    public void presentWithViewContainer(ViewGroup container) {
        try {
            if (!adConfig.hasLoadedPlacement()) {
                notifyPresentFail(51006);
                ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_NOT_LOADED, MapUtils.toMap(new String[]{"slotId"}, new Object[]{this.slotId}));
                return;
            }

            if (containerPresentRequested || presented) {
                notifyPresentFail(51007);
                ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_DUPLICATE_PRESENT, MapUtils.toMap(new String[]{"slotId"}, new Object[]{this.slotId}));
                return;
            }

            this.container = container;
            CoreUtils.removeAllViews(container);
            // Set before the orientation check, so even a failed present blocks later
            // getSplashView and loadAndPresentWithViewContainer calls on this instance.
            viewPresentRequested = true;

            if (landscape != CoreUtils.isPhoneInLandscape(getAppContext())) {
                notifyPresentFail(51009);
                ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_SCREEN_ORIENTATION_INCOMPATIBLE, MapUtils.toMap(new String[]{"slotId"}, new Object[]{this.slotId}));
                return;
            }

            APAdPlacement placement = adConfig.getLoadedPlacement();
            if (placement != null) {
                presentInContainer(placement);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Every placement is constructed in config order. A throw from one is logged so the rest still
     * start, and the timer then picks whichever placement loaded.
     */
    private void startLoad(double maxWaitTimeMs) {

        reportExposureIfValid();

        for (APAdPlacement placement : adConfig.placements) {
            try {
                constructPlacement(placement);
            } catch (Throwable e) {
                LogUtils.w(TAG, "error occured during third load: ", e);
            }
        }
        startRequestTimer(maxWaitTimeMs);
    }

    /**
     * Marks the instance failed as well, so later load and setter calls return early.
     */
    private void notifyAssembleFail(int code) {
        loadFailed = true;
        if (listener != null)
            listener.onAPAdSplashDidAssembleViewFail(this, new APAdError(code, ErrorCodes.getErrorMsg(code)));
    }

    private void notifyLoadFail(int code) {
        loadFailed = true;
        if (listener != null) listener.onAPAdSplashLoadFail(this, new APAdError(code, ErrorCodes.getErrorMsg(code)));
    }

    /**
     * Does not touch loadFailed, so a present failure still allows the setters and getSplashView
     * to run.
     */
    private void notifyPresentFail(int code) {
        if (listener != null)
            listener.onAPAdSplashPresentFail(this, new APAdError(code, ErrorCodes.getErrorMsg(code)));
    }

    private void notifyClick() {
        if (listener != null) listener.onAPAdSplashClick(this);
    }

    private void notifyLandingOpened() {
        if (listener != null) listener.onAPAdSplashDidPresentLanding(this);
    }

    private void notifyLandingClosed() {
        if (listener != null) listener.onAPAdSplashDidDismissLanding(this);
    }

    private void notifyEnterBackground() {
        if (listener != null) listener.onAPAdSplashApplicationWillEnterBackground(this);
    }

    /**
     * Clearing the flags after notifying lets the same instance load and present again.
     */
    private void notifyDismiss() {
        if (listener != null) listener.onAPAdSplashDismiss(this);
        resetState();
    }

    private void resetState() {
        containerPresentRequested = false;
        loadRequested = false;
        presented = false;
        viewPresentRequested = false;
        loadFailed = false;
    }

    private void notifyRenderSuccess() {
        if (listener != null) listener.onAPAdSplashRenderSuccess(this);
    }

    /**
     * This is guarded so the check is posted only once at a time. containerCheckPosted is cleared
     * when the posted check runs, so later presents on this instance can post it again.
     */
    private void presentInContainer(final APAdPlacement placement) {
        if (containerCheckPosted)
            return;

        containerCheckPosted = true;

        // Posting defers the check until the container has been laid out, so getHeight and
        // getWidth return real sizes.
        container.post(new Runnable() {

            @Override
            public void run() {
                containerCheckPosted = false;
                if (!SplashViewUtils.isViewVisible(container)) {
                    notifyPresentFail(51011);
                    ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_SPLASH_CONTAINER_UNVISIBLE, MapUtils.toMap(new String[]{"slotId"}, new Object[]{slotId}));
                    return;
                }

                LogUtils.i(TAG, "==========广告容器尺寸检查==========");

                // 设备高度
                int deviceHeight = CoreUtils.getScreenHeight(getAppContext());

                LogUtils.i(TAG, "屏幕容器高度：" + deviceHeight);

                // 广告容器高度
                int adContainerHeight = container.getHeight();
                LogUtils.i(TAG, "广告容器高度：" + adContainerHeight);

                // 设备高度75%
                int deviceHeightPercent = (int) (deviceHeight * 0.75);
                LogUtils.i(TAG, "广告容器最小高度：" + deviceHeightPercent);

                LogUtils.i(TAG, "广告容器是否满足展示需求：true");
                if (adContainerHeight < deviceHeightPercent) {
                    LogUtils.e(TAG, "广告容器不满足屏幕高度的75%");
                    notifyPresentFail(51011);
                    ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_SPLASH_CONTAINER_UNVISIBLE, MapUtils.toMap(new String[]{"slotId"}, new Object[]{slotId}));
                    return;
                }


                // The container's full height goes to the ad, minus the bottom layout if one was
                // set. For example, 1800 px with a 300 px bottom leaves a 1500 px ad area.
                int containerWidth = container.getWidth();
                float layoutHeight = splashLayout.adHeight = container.getHeight();
                splashLayout.adWidth = containerWidth;
                int layoutBottomHeight = splashLayout.bottomLayoutHeight;
                if (layoutBottomHeight > 0) {
                    splashLayout.adHeight = layoutHeight - layoutBottomHeight;
                }
                splashLayout.adContainer.setLayoutParams(new LinearLayout.LayoutParams((int) splashLayout.adWidth, (int) splashLayout.adHeight));
                final Object ado = placement.adObject;
                // Only AdSplash objects are shown; for any other object the layout is sized but
                // nothing is added.
                if (ado instanceof AdSplash) {
                    final AdSplash adSplash = (AdSplash) ado;

                    container.addView(splashLayout);
                    adSplash.showAd();
                }
            }
        });

    }

    /**
     * 设置app闪屏点亮后页面的背景颜色
     *
     * @param backgroundColor 闪屏背景颜色值
     */
    public void setSplashBackgroundColor(final Bitmap backgroundColor) {
        try {
            // Acts only while ready and not failed; a null bitmap is ignored.
            if (!isLoadFailed() && isReady()) {
                if (backgroundColor != null) {
                    splashLayout.setSplashBackgroundColor(backgroundColor);
                }
            }
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
    }

    /**
     * 设置app闪屏点亮后页面的背景颜色
     * <p>
     * 注意：透明图不起作用。
     *
     * @param backgroundColor 闪屏背景颜色值
     */
    public void setSplashBackgroundColor(final int backgroundColor) {
        try {
            // A color value of 0 is ignored, so fully transparent black cannot be set.
            if (!isLoadFailed() && isReady()) {
                if (backgroundColor != 0) {
                    splashLayout.setSplashBackgroundColor(backgroundColor);
                }
            }
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
    }

    /**
     * 设置闪屏底部布局View
     *
     * @param bottomLayoutView     底部布局view
     */
    public void setSplashBottomLayoutView(final View bottomLayoutView, boolean slideJumpSplashDrawn) {
        // Best called before load, because constructPlacement reads bottomLayoutHeight when it
        // sizes each placement.
        try {
            if (isLoadFailed()) {
                return;
            }

            if (bottomLayoutView != null) {

                // The view is detached from any current parent so that it can be added to
                // splashLayout.
                CoreUtils.removeSelfFromParent(bottomLayoutView);

                float screenHeight = CoreUtils.getScreenHeight((getAppContext()));

                // getHeight returns 0 before layout, in which case a measured height is used
                // instead.
                bottomLayoutHeight = bottomLayoutView.getHeight();

                if (bottomLayoutHeight <= 0) {
                    // 获取视图自带尺寸
                    bottomLayoutHeight = CoreUtils.getMeasuredHeight(bottomLayoutView);
                }

                // Capped at a quarter of the screen: on a 2000 px screen a 600 px view is clipped
                // to 500.
                int maxHeight = (int) (screenHeight * 0.25);
                bottomLayoutHeight = Math.min(bottomLayoutHeight, maxHeight);


                splashLayout.bottomLayoutHeight = bottomLayoutHeight;
                // Added to splashLayout hidden, with hasBottomLayout flagged and the ad height
                // reduced by the same amount.
                bottomLayoutView.setVisibility(View.GONE);
                splashLayout.bottomLayoutView = bottomLayoutView;
                splashLayout.hasBottomLayout = true;
                splashLayout.adHeight -= bottomLayoutHeight;
                splashLayout.addView(bottomLayoutView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomLayoutHeight));

            }

        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
            CoreUtils.handleExceptions(e);
        }

    }

    /**
     * 设置闪屏的跳过view即关闭按钮View
     *
     * @param closeButtonView 按钮view
     */
    public void setSplashCloseButtonView(View closeButtonView) {
        try {
            if (isLoadFailed())
                return;

            // Null views and views that already have a parent are rejected with a log message
            // only; the listener is not called.
            if (closeButtonView == null) {
                Log.e(TAG, "Custom skip button to view cannot be empty.");
                return;
            }

            if (closeButtonView.getParent() != null) {
                Log.e(TAG, "A custom skip button cannot have a parent.");
                return;
            }

            // 设置标识
            ViewTagHelper.tagView(closeButtonView);
            splashLayout.setSkipView(closeButtonView);

        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
    }

    /**
     * 设置闪屏的跳过view的位置。
     * 位置定位使用的是FrameLayout.LayoutParams
     *
     * @param layoutParams 位置信息
     */
    public void setSplashCloseButtonPosition(FrameLayout.LayoutParams layoutParams) {
        try {
            if (isLoadFailed())
                return;

            // A null position is logged and ignored, leaving splashLayout's current skip position
            // unchanged.
            if (layoutParams == null) {
                Log.e(TAG, "Custom skip button position cannot be empty.");
                return;
            }

            splashLayout.setSkipViewPosition(layoutParams);
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
    }

    /**
     * 设置闪屏(外接deeplink)拉起APP提示语
     *
     * @param message 提示语
     */
    public void setDeeplinkTipWithTitle(String message) {
        if (isLoadFailed())
            return;

        // Empty messages are ignored, so an earlier tip stays in place.
        if (CoreUtils.isNotEmpty(message))
            deepLinkTips = message;
    }

    /**
     * 设置闪屏最大加载时长
     *
     * @param splashMaxLoadInterval 时长
     */
    public boolean setSplashMaxLoadInterval(double splashMaxLoadInterval) {
        // Takes seconds and stores milliseconds: 4.5 becomes 4500. Values of zero or below are
        // rejected.
        try {
            if (isLoadFailed())
                return false;

            if (splashMaxLoadInterval <= 0) {
                LogUtils.e(TAG, "Splash load interval minimum " + MIN_SHOW_INTERVAL + " seconds.");
                return false;
            }

            // Marks the interval as explicit so that load does not replace it with the config
            // value.
            loadIntervalSet = true;
            this.loadIntervalMs = splashMaxLoadInterval * 1000;
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
            return false;
        }

        return true;
    }

    /**
     * 设置闪屏消失时长, 时长范围：3-5秒
     */
    public boolean setSplashShowInterval(int interval) {
        // Accepts 3 to 5 seconds inclusive, stores the value for later AdLoadConfigs and pushes it
        // to splashLayout immediately.
        try {
            if (isLoadFailed())
                return false;

            if (interval < MIN_SHOW_INTERVAL) {
                Log.e(TAG, "Splash show interval minimum " + MIN_SHOW_INTERVAL + " seconds.");
                return false;
            }
            if (interval > MAX_SHOW_INTERVAL) {
                Log.e(TAG, "Splash show interval maximum " + MAX_SHOW_INTERVAL + " seconds.");
                return false;
            }

            showTime = interval;
            splashLayout.setShowTime(interval);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reports load success, then presents only if a container present was requested, clearing that
     * flag afterwards.
     */
    private void onPlacementLoaded(APAdPlacement placement) {
        loadFailed = false;
        if (listener != null) listener.onAPAdSplashLoadSuccess(this);

        if (containerPresentRequested) {
            presentInContainer(placement);

            containerPresentRequested = false;
        }
    }

    /**
     * Polls every 10 ms for up to the given time; with 3000 ms the check runs until a placement
     * loads or three seconds pass.
     */
    private void startRequestTimer(double maxWaitTimeMS) {
        LogUtils.v(TAG, "start ad request count timer..." + maxWaitTimeMS);
        requestTimer = new AdRequestTimer((long) maxWaitTimeMS, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timerFinished)
                    timerFinished = false;

                // The first tick that finds a loaded placement cancels the timer and reports it.
                if (adConfig.hasLoadedPlacement()) {
                    APAdPlacement placement = adConfig.getLoadedPlacement();

                    requestTimer.cancel();

                    if (placement != null) {
                        onPlacementLoaded(placement);
                    } else {
                        notifyLoadFail(51002);
                    }
                }
            }

            @Override
            public void onFinish() {
                // On timeout, every placement still pending is reported as a request timeout
                // before the final result is decided.
                if (!timerFinished)
                    timerFinished = true;

                // doStuffAfterFillingComplete
                List<APAdPlacement> timeoutPlacements = adConfig.getPendingPlacements();
                if (timeoutPlacements.size() > 0) {
                    for (APAdPlacement placement : timeoutPlacements) {
                        placement.reportRequestTimeout();
                    }
                }

                // Uses whatever has loaded by now, or fails with 51002 if nothing has.
                APAdPlacement placement = adConfig.getLoadedPlacement();

                if (placement != null) {
                    LogUtils.i(TAG, "do stuff after fill complete triggered...");
                    onPlacementLoaded(placement);
                } else {
                    notifyLoadFail(51002);
                }
            }
        }.start();

    }

    private void notifyTimeLeft(long millisUntilFinished) {
        if (listener != null) listener.onAPAdSplashPresentTimeLeft(millisUntilFinished);
    }

    /**
     * Looks up a platform splash implementation by the placement's key and type. An unsupported
     * pair is reported on the placement and skipped, so the others still load.
     */
    private void constructPlacement(final APAdPlacement placement) {
        String adType = placement.info.type;
        String platformName = placement.info.toKey();
        LogUtils.i(TAG, String.format("loaded platform name ：%s ，adType : %s ", platformName, adType));
        final AdSplash adSplash = AdManager.getInstance().getAdSplash(platformName, adType);


        if (adSplash == null) {
            String errMsg = String.format("%s ad platform not supported %s type applied to splash ads.", platformName, adType);

            LogUtils.e(TAG, errMsg);
            placement.reportRequestFail(errMsg);
            return;
        }

        // Stored before construction so that later lookups of the loaded placement find this
        // object.
        placement.adObject = adSplash;


        Activity context = ActivityHandler.getActivity();
        int adHeight;

        // The ad height is the screen height minus any bottom layout: a 2000 px screen with a 400
        // px bottom gives 1600.
        if (bottomLayoutHeight > 0) {
            adHeight = CoreUtils.getScreenHeight(getAppContext()) - bottomLayoutHeight;
        } else {
            adHeight = CoreUtils.getScreenHeight(getAppContext());
        }

        AdLoadConfig config = new AdLoadConfig.Builder()
                .setActivity(context)
                .setHeight(adHeight)
                .setWidth(CoreUtils.getScreenWidth(getAppContext()))
                .setAdOption(APAD.getAdOption())
                .setLoadTimeout((int) loadIntervalMs)
                .setShowTime(showTime)
                .config;

        // Every placement shares the same splashLayout as its root view.
        adSplash.setSplashRootView(splashLayout);

        if (CoreUtils.isNotEmpty(deepLinkTips))
            adSplash.setDeepLinkTips(this.deepLinkTips);


        // Platform callbacks are forwarded to the public listener: exposure maps to present
        // success, and close maps to dismiss plus a state reset.
        adSplash.constructObject(getAppContext(), placement, config, new SplashAdListener() {
            @Override
            public void onAdLoaded(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , ad loaded.", placement.info.toKey()));
            }

            @Override
            public void onPresentTimeLeft(long millisUntilFinished) {

                notifyTimeLeft(millisUntilFinished);
            }

            @Override
            public void onAdFilled(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , ad filled. ", placement.info.toKey()));
            }


            @Override
            public void onConstructObjectCompleted(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , ad construct object completed. ", placement.info.toKey()));
                // Loading begins only after the platform reports that construction has completed.
                adSplash.loadAd();
            }

            @Override
            public void onAdRequestFailed(APAdPlacement placement, String errMsg) {
                LogUtils.e(TAG, String.format("platform name : %s , ad request failed. ", placement.info.toKey()));
            }

            @Override
            public void onAdLoadError(APAdPlacement placement, String errMsg) {
                LogUtils.e(TAG, String.format("platform name : %s , ad load failed. error message : %s ", placement.info.toKey(), errMsg));
            }

            @Override
            public void onAdExposure(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , ad exposure.", placement.info.toKey()));
                notifyPresentSuccess();
            }

            @Override
            public void onAdClicked(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , ad clicked.", placement.info.toKey()));
                notifyClick();
            }

            @Override
            public void onLandingPageOpened(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , open landing page.", placement.info.toKey()));
                notifyLandingOpened();
            }

            @Override
            public void onLandingPageClosed(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , close landing page.", placement.info.toKey()));
                notifyLandingClosed();
            }

            // Skip and time-over send nothing to the listener; dismissal is reported only through
            // onAdClose.
            @Override
            public void onAdSkip() {
            }

            @Override
            public void onAdTimeOver() {
            }

            @Override
            public void onAdClose() {
                LogUtils.i(TAG, "ad close.");
                notifyDismiss();
            }

            @Override
            public void onApplicationWillEnterBackground(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , application will enter background.", placement.info.toKey()));
                notifyEnterBackground();
            }

            @Override
            public void onAdRendered(APAdPlacement placement) {
                LogUtils.i(TAG, String.format("platform name : %s , ad render.", placement.info.toKey()));
                notifyRenderSuccess();
            }
        });
    }

    /**
     * Has an empty body and returns immediately.
     */
    private static void doNothing() {
    }
}

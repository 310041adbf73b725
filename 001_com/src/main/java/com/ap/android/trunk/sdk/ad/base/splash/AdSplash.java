/*
 * Drives a splash ad on top of a SplashLayout root view that the host sets through
 * setSplashRootView. show() and getSplashView() make the root visible, attach a tick listener that
 * turns countdown ticks into onPresentTimeLeft calls and reports skip, passive skip and close, and
 * then notify onAdRendered. The pause, resume, start and stop methods act on the layout's
 * CountTimer by checking and setting its state, so resumeTimer only works after pauseTimer has
 * moved the timer to PAUSE. Exposure also registers the background tracker. A deep-link tips
 * WebView can be placed at the top or bottom of the content area and filled with HTML given as
 * Base64.
 */
package com.ap.android.trunk.sdk.ad.base.splash;

import android.content.Context;
import androidx.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ap.android.trunk.sdk.ad.api.AdError;
import com.ap.android.trunk.sdk.ad.base.Ad;
import com.ap.android.trunk.sdk.ad.splash.SplashLayout;
import com.ap.android.trunk.sdk.ad.utils.CountTimer;
import com.ap.android.trunk.sdk.ad.utils.DensityUtils;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.StringUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;

@Keep
public abstract class AdSplash extends Ad<SplashAdListener> {
    /**
     * Most methods below read this root without checking for null, so it must be set before show,
     * getSplashView or the tips view.
     */
    private SplashLayout splashRootView;
    protected boolean isAdVisible = true;
    /**
     * Holds the last tick value reported by the countdown and is reset to 0 on both skip and
     * completion.
     */
    protected int remainingTime = 0;
    protected boolean isClicked;

    /**
     * 是否允许开屏进行自动注册
     *
     * @return true：自动； false：手动
     */
    protected boolean allowSplashTickToAutomaticRegistration() {
        // The default is automatic registration; a subclass returning false must call
        // registerSplashTickListener itself when show() runs.
        return true;
    }

    protected ViewGroup getAdContainerView() {
        // Returns null when no root is set, unlike the skip and deep-link getters below.
        if (splashRootView != null) {
            return splashRootView.getSplashContainer();
        }
        return null;
    }

    public SplashLayout getSplashRootView() {
        return splashRootView;
    }

    public void setSplashRootView(SplashLayout splashRootView) {
        this.splashRootView = splashRootView;
    }

    protected View getSkipView() {
        // Reads the root directly, so setSplashRootView must have been called first.
        return splashRootView.getSkipView();
    }

    public View getDeepLinkView() {
        return splashRootView.getDeepLinkView();
    }

    public String getSplashLargeImageUrl() {
        return "";
    }

    @Override
    public void load() throws Exception {
        super.load();
    }

    @Override
    public void show() throws Exception {
        super.show();
        // Without a root view, show() only runs the base logic and onAdRendered is never sent.
        if (splashRootView != null) {
            if (allowSplashTickToAutomaticRegistration()) {
                registerSplashTickListener();
            }
            splashRootView.setVisibility(View.VISIBLE);
            splashRootView.initViews();
            if (getListener() != null) {
                // Rendering is announced after initViews, so the listener sees a laid-out, visible
                // layout.
                getListener().onAdRendered(getAdPlacement());
            }
        }
    }

    @Override
    public void callbackAdExposure(AdError adError) {
        super.callbackAdExposure(adError);
        // Each exposure starts background tracking for splash ads. The native ad class instead
        // waits for its view to be shown.
        registerAppInBackgroundTracker(adError);
    }

    protected abstract View getAdView() throws Exception;

    public View getSplashView() {
        try {
            // 重置渲染开始时间
            mRenderStartTime = System.currentTimeMillis();
            // If getAdView returns something other than a SplashLayout, the cast throws, the
            // exception is printed and the method returns null.
            SplashLayout views = (SplashLayout) getAdView();
            if (views != null) {
                // Registers unconditionally here, whatever allowSplashTickToAutomaticRegistration
                // returns.
                registerSplashTickListener();
                views.setVisibility(View.VISIBLE);
                views.initViews();
                if (getListener() != null) {
                    getListener().onAdRendered(getAdPlacement());
                }
                // For the "native" type, exposure is posted on the root so it runs after the
                // current pass, and it carries full-screen view info. For other types, exposure is
                // reported with null view info.
                if ("native".equals(getAdPlacement().info.type)) {
                    splashRootView.post(() -> callbackAdExposure(getViewInfo()));
                } else {
                    callbackAdExposure(null);
                }
                return views;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 以全屏尺寸构造视图信息
     *
     * @return adError
     */
    public AdError getViewInfo() {
        // Always describes the whole screen at origin (0,0), whatever size the ad view actually
        // has.
        AdError adError = new AdError();
        adError.height = CoreUtils.getScreenHeight(getContext());
        adError.width = CoreUtils.getScreenWidth(getContext());
        adError.posX = 0;
        adError.posY = 0;
        return adError;
    }

    /**
     * 倒计时更新回调
     */
    protected void callbackAdTick(long millisUntilFinished) {
        if (getListener() != null) {
            getListener().onPresentTimeLeft(millisUntilFinished);
        }
    }

    /**
     * 注册开屏计时事件
     */
    protected void registerSplashTickListener() {
        // Replaces any listener set earlier, so only the latest registration receives ticks.
        getSplashRootView().tickListener = new SplashLayout.SplashTickListener() {
            @Override
            public void onTick(int millisUntilFinished) {
                remainingTime = millisUntilFinished;
                callbackAdTick(remainingTime);
            }

            @Override
            public void onSkip() {
                // An early skip only reports the skip; it does not close the ad.
                remainingTime = 0;
                onSplashTickSkip();
            }

            @Override
            public void onComplete() {
                remainingTime = 0;
                // 快手SDK特殊处理
                if (!getPlatformName().contains("c2s") && getPlatformName().equals("c2c-kuaishou")) {
                    reportAdSkip(getViewInfo());
                    callbackAdClose(getViewInfo());
                } else {
                    onSplashTickComplete();
                }
            }
        };
    }

    /**
     * 倒计时完毕(被动或主动)
     */
    protected void onSplashTickComplete() {
        // Passive skip means the countdown ran to the end; close is sent with the same full-screen
        // info.
        reportAdSkipPassive(getViewInfo());
        callbackAdClose(getViewInfo());
    }

    /**
     * 倒计时提前跳过
     */
    protected void onSplashTickSkip() {
        reportAdSkip(getViewInfo());
    }

    public void pauseTimer() {
        if (CoreUtils.isNotEmpty(splashRootView)) {
            CountTimer countdown = splashRootView.getCountdown();
            // Pauses only a timer that exists and is running; in any other state this call does
            // nothing.
            if (countdown.timer != null && countdown.state == CountTimer.TimerState.START) {
                countdown.cancelTimer();
                // Setting PAUSE after cancelling is what lets isPause and resumeTimer recognise
                // the timer as resumable.
                countdown.state = CountTimer.TimerState.PAUSE;
            }
        }
    }

    public void resumeTimer() {
        // Restarts only from PAUSE, so calling resume without a prior pause has no effect.
        if (CoreUtils.isNotEmpty(splashRootView) && isPause()) {
            splashRootView.getCountdown().start();
        }
    }

    public void startTimer() {
        // No state check here, unlike resumeTimer; start is called whatever state the countdown is
        // in.
        if (CoreUtils.isNotEmpty(splashRootView)) {
            splashRootView.getCountdown().start();
        }
    }

    /**
     * 停止计时
     */
    public void stopTimer() {
        if (CoreUtils.isNotEmpty(splashRootView)) {
            CountTimer countdown = splashRootView.getCountdown();
            // Skips finish() when the timer has already finished, so repeated stops do not finish
            // it again.
            if (countdown.state != CountTimer.TimerState.FINISH) {
                countdown.finish();
            }
        }
    }

    protected boolean isPause() {
        return CoreUtils.isNotEmpty(splashRootView) && splashRootView.getCountdown().state == CountTimer.TimerState.PAUSE;
    }

    public void showDeepLinkTipsView(final Context context, final boolean isTop, final int height, final String htmlString) {
        SplashLayout splashRootView = this.splashRootView;
        // A height of 0 or less falls back to 100 dp; for example, height -5 gives
        // DensityUtils.dpToPx(context, 100) pixels.
        int tipsHeight = height <= 0 ? 100 : height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, tipsHeight));
        // isTop pins the tips to the top edge; otherwise they go to the bottom.
        params.gravity = isTop ? Gravity.TOP : Gravity.BOTTOM;
        // This detaches the shared WebView from any earlier parent before adding it to
        // contentLayout. It also reads the root view without a null check.
        if (splashRootView.deepLinkTipsWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashRootView.deepLinkTipsWebView.getParent()).removeView(splashRootView.deepLinkTipsWebView);
        }
        splashRootView.contentLayout.addView(splashRootView.deepLinkTipsWebView, params);
        WebView webView = splashRootView.deepLinkTipsWebView;
        // 传入的页面内容为Base64编码
        String html = StringUtils.base64Decode(htmlString);
        // The decoded HTML is loaded with a null base URL as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // The same arguments are also passed to the analytics helper.
        SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webView, null, html, "text/html", "utf-8", null);
    }
}

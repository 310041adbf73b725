/*
 * Wraps a GDT SplashAD behind the SplashAdapter interface. loadAd stores the AdConfig and
 * listener, applies SDK settings, and creates a SplashAD that only fetches. When the SDK reports a
 * load, the callback compares the source price with the configured floor and reports success or
 * failure through AdReporter and the SplashAdListener. show later draws the ad into a container.
 * When view caching is on, show also registers activity lifecycle callbacks that detach the ad
 * view when the container's activity stops and put it back on resume. The price helpers read the
 * shared adConfig and splashAd, so calls made before loadAd only produce error callbacks or zeros.
 */
package com.galtedor.adsdk.ext.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.init.AdBidHelper;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.ext.splash.bid.SplashBidNotifier;
import com.galtedor.adsdk.ext.debug.ActivityFinder;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class GdtSplashAdapter implements SplashAdapter {

    private String appId;
    private String posId;
    private String adId;
    /**
     * Taken from AdConfig.getSequence() in loadAd and passed as the ad type to every AdReporter
     * call; it is 0 until then.
     */
    private int adType = 0;
    /**
     * Null until onADLoaded creates it with IdGenerator, so onStart before a load reports a null
     * id; each load callback replaces it.
     */
    private String requestId;
    private Context context;
    private SplashAdListener listener;
    private AdConfig adConfig;
    /**
     * Activity hosting the container, recorded when that activity stops so onActivityResumed knows
     * which resume should re-add the cached view; cleared on each show.
     */
    private Activity activity;
    private SplashAD splashAd;

    /**
     * Registered by registerLifecycleCallbacks only when this field is still null.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Ad view detached from the container when its activity stops, re-added on resume and dropped
     * by unregisterLifecycleCallbacks.
     */
    View adView;

    /**
     * Bundles the five price values with the config's pricing fields; when adConfig is null only
     * p1 to p5 are set and the config fields stay as AdPriceInfo constructs them.
     */
    private AdPriceInfo buildReportInfo(int p1, int p2, int p3, int p4, int p5) {
        AdPriceInfo info = new AdPriceInfo();

        if (adConfig != null) {
            info.floorPrice = adConfig.getFloorPrice();
            info.defaultPrice = adConfig.getDefaultPrice();
            info.fixedPrice = adConfig.getFixedPrice();
            info.priceType = adConfig.getPriceType();
            info.discountRate = adConfig.getDiscountRate();
        }
        info.p1 = p1;
        info.p2 = p2;
        info.p3 = p3;
        info.p4 = p4;
        info.p5 = p5;
        return info;
    }

    /**
     * Needs the adConfig set by loadAd; any exception, including one from a null adConfig, is
     * swallowed so show still goes on to showAd.
     */
    private void registerLifecycleCallbacks(final @NonNull ViewGroup adContainer) {
        try {
            if (adConfig.isViewCacheEnabled()) {
                Activity activity = ActivityFinder.findActivity(adContainer);
                if (activity != null) {
                    Application application = activity.getApplication();
                    if (application != null && lifecycleCallbacks == null) {
                        LogUtil.i("galtedor_SPI", "-----registerActivityLifecycleCallbacks-----------");
                        lifecycleCallbacks = getLifecycleCallbacks();
                        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                    }
                }
                // With the recorded activity cleared, onActivityResumed adds nothing until the
                // container's activity stops again, so the ad just shown is not added a second
                // time.
                this.activity = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends a loss notice for the given ad using the randomized adjusted price; bidResult is
     * passed through to SplashBidNotifier.sendLoss as the reason, and errors are swallowed.
     */
    private void reportBidResult(SplashAD ad, int bidResult) {
        try {
            if (ad != null) {
                SplashBidNotifier.sendLoss(ad, bidResult, getAdjustedPrice());
                LogUtil.i("galtedor_SPI", "gdt bidFailReason");
            } else {
                LogUtil.w("galtedor_SPI", "gdt bidFailReason ad is null");
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Raw ECPM from the SDK, or 0 when no SplashAD exists yet or reading it throws; callers treat
     * a value above 0 as a real bid.
     */
    private int getEcpm() {
        try {
            if (splashAd != null) {
                return splashAd.getECPM();
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * 竞品价格  p2
     */
    private int getBidFloor() {
        // Price type 0 yields -1, type 1 the discounted source price, type 2 the fixed price, and
        // any other type 0; a null adConfig also ends in 0 through the catch.
        try {
            if (adConfig.getPriceType() == 0) {
                return -1;
            } else if (adConfig.getPriceType() == 1) {
                return getDiscountedPrice();
            } else if (adConfig.getPriceType() == 2) {
                return adConfig.getFixedPrice();
            }
            return 0;

        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * 当前广告源的出价  取广告源返回的price  p1
     */
    private int getEcpmOrDefault() {
        // Falls back to the configured default price when the SDK ECPM is below 1. For example,
        // ECPM 0 with default 300 gives 300, and ECPM 1200 gives 1200. A null splashAd or adConfig
        // throws and yields 0.
        try {
            int price2 = splashAd.getECPM();
            if (price2 < 1) {
                price2 = adConfig.getDefaultPrice();
            }
            return price2;
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * 原价乘以优惠
     */
    private int getAdjustedPrice() {
        // Scales the source price by PriceUtil.randomMultiplier() and the cast truncates, so a
        // price of 1000 with a multiplier of 0.95 gives 950; reportBidResult is the only caller,
        // using it as the loss-notice price.
        return (int) (PriceUtil.randomMultiplier() * getEcpmOrDefault());
    }

    /**
     * Takes the normalized discount rate off the source price and clamps at 0. If normalizeRatio
     * returned 0.2, a price of 1000 would give 800. A ratio above 1 would make the result
     * negative, and the clamp turns that into 0.
     */
    private int getDiscountedPrice() {
        try {
            int p = getEcpmOrDefault();
            int discountedPrice = (int) (p * (1 - PriceUtil.normalizeRatio(adConfig.getDiscountRate())));

            return Math.max(discountedPrice, 0);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Identity handed to listener callbacks; platform and adType are fixed at 1 here, separate
     * from the adType field used in reports.
     */
    private AdInfo buildResult() {
        AdInfo info = new AdInfo();
        info.platform = 1;
        info.adType = 1;
        info.requestId = getRequestId();
        info.appId = appId;
        info.posId = posId;
        info.adId = adId;
        return info;
    }

    /**
     * Same branches as getBidFloor except price type 0, which returns the fixed price instead of
     * -1.
     */
    private int getSecondPrice() {
        try {
            if (adConfig.getPriceType() == 0) {
                return adConfig.getFixedPrice();
            } else if (adConfig.getPriceType() == 1) {
                return getDiscountedPrice();
            } else if (adConfig.getPriceType() == 2) {
                return adConfig.getFixedPrice();
            }
            return 0;

        } catch (Exception e) {
        }

        return 0;
    }


    /**
     * Builds the callbacks once and reuses them; only resumed, stopped and destroyed do work, and
     * each first checks that view caching is on and swallows errors.
     */
    private Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {


                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    try {
                        if (adConfig.isViewCacheEnabled()) {
                            LogUtil.i("galtedor_SPI", "onActivityResumed activity=" + activity + "   mActivity==" + GdtSplashAdapter.this.activity);
                            if (GdtSplashAdapter.this.activity != null) {
                                // Only the activity recorded at stop gets the cached view back, so
                                // other activities resuming leave the container alone.
                                if (activity == GdtSplashAdapter.this.activity) {
                                    LogUtil.i("galtedor_SPI", "onActivityResumed");
                                    if (adView != null) {
                                        // Re-adds into the container currently held by the config,
                                        // which show set.
                                        ViewGroup adContainer = adConfig.getContainer();
                                        LogUtil.d("galtedor_SPI", "add view =" + adView);
                                        adContainer.addView(adView);
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity1) {
                    try {
                        if (adConfig.isViewCacheEnabled()) {
                            LogUtil.i("galtedor_SPI", "onActivityStopped activity=" + activity1 + "   mActivity==" + GdtSplashAdapter.this.activity);
                            ViewGroup adContainer = adConfig.getContainer();
                            Activity viewGroupActivity = ActivityFinder.findActivity(adContainer);
                            LogUtil.i("galtedor_SPI", "onActivityStopped activity=" + activity1 + "   viewGroupActivity==" + viewGroupActivity);
                            // Acts only when the stopping activity is the one hosting the
                            // container, found by walking up from the container with
                            // ActivityFinder.
                            if (activity1 == viewGroupActivity) {
                                GdtSplashAdapter.this.activity = viewGroupActivity;
                                LogUtil.i("galtedor_SPI", "onActivityStopped");
                                //缓存广告view
                                if (adContainer.getChildCount() == 1) {
                                    adView = adContainer.getChildAt(0);
                                    LogUtil.d("galtedor_SPI", "remove view " + adView);
                                    adContainer.removeView(adView);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    try {
                        if (adConfig.isViewCacheEnabled()) {
                            Activity viewGroupActivity = ActivityFinder.findActivity(adConfig.getContainer());
                            LogUtil.i("galtedor_SPI", "onActivityStopped activity=" + activity + "   viewGroupActivity==" + viewGroupActivity);
                            // When the container's activity is destroyed, the callbacks are
                            // removed and the cached view is dropped.
                            if (activity == viewGroupActivity) {
                                LogUtil.d("galtedor_SPI", "onActivityDestroyed");
                                unregisterLifecycleCallbacks();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }
            };
        }
        return lifecycleCallbacks;
    }

    /**
     * 价格类型为1且广告源没有有效出价时视为无效
     */
    private boolean isBidInvalid() {
        try {
            // With price type 1, a source price under 1 (no ECPM and no default price) marks the
            // bid invalid; a null adConfig counts as valid because the catch falls through to
            // false.
            if (adConfig.getPriceType() == 1 && getEcpmOrDefault() < 1) {
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Finds the application through the container's activity, so when that activity can't be found
     * the callbacks stay registered; the cached view is cleared in both cases unless an exception
     * comes first.
     */
    private void unregisterLifecycleCallbacks() {
        try {
            Activity activity = ActivityFinder.findActivity(adConfig.getContainer());
            if (activity != null) {
                Application application = activity.getApplication();
                if (application != null && lifecycleCallbacks != null) {
                    LogUtil.i("galtedor_SPI", "-----unregisterActivityLifecycleCallbacks-----------");
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            }
            adView = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void destroy() {
        // Drops only the listener and context; splashAd, adConfig and any registered lifecycle
        // callbacks are kept.
        LogUtil.i("galtedor_SPI", "gdt destroy");
        listener = null;
        context = null;
    }

    @Override
    public void show(ViewGroup adContainer, View adCacheView) {
        try {

            LogUtil.i("galtedor_SPI", "GDT, showAd");
            // The caller's cached view is hidden before the GDT ad is drawn into adContainer.
            if (adCacheView != null) {
                try {
                    adCacheView.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
            if (adConfig != null) {
                // The container is stored in the config first because the lifecycle callbacks read
                // it back from adConfig.
                adConfig.setContainer(adContainer);
            }
            registerLifecycleCallbacks(adContainer);

            // Throws if loadAd never created splashAd, and the catch below turns that into an
            // error callback.
            splashAd.showAd(adContainer);
        } catch (Throwable e) {
            LogUtil.e("galtedor_SPI", "GDT showAd", e);
            if (listener != null) {
                listener.onADError(100166);
            }
        }
    }

    @Override
    public void loadAd(AdConfig config, SplashAdListener splashListener) {
        this.context = config.getContext();
        this.listener = splashListener;
        this.adConfig = config;
        // When the GDT library is unavailable, the listener gets an error and no SplashAD is
        // created.
        if (!SdkSwitch.isGdtAvailable()) {
            LogUtil.i("galtedor_SPI", "getAd, gdt aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }
            return;
        }

        try {
            adType = adConfig.getSequence();
            adId = adConfig.getAdId();
            appId = adConfig.getAppId();
            posId = adConfig.getPosId();

            // Turns on shake interaction through extra user data only when shaking is enabled and
            // not disabled; GlobalSetting is static, so the setting is not tied to this adapter.
            if (!adConfig.isShakeDisabled() && adConfig.isShakeEnabled()) {
                Map<String, String> map = new HashMap<>();
                map.put("shakable", "1");
                LogUtil.i("galtedor_SPI", "gdt shakable open");
                GlobalSetting.setExtraUserData(map);
            }

            // A failure in this setup block reports an error but does not return, so the ad is
            // still requested below.
            AdBidHelper.initGdtSdk(context, adConfig);

        } catch (Throwable e) {
            e.printStackTrace();
            if (this.listener != null) {
                listener.onADError(100167);
            }
        }

        try {

            // Floor and price type are captured at load time for use in the load callback.
            final int filterPrice = config.getFloorPrice();
            final int type = config.getPriceType();

            SplashADListener adListener = new SplashADListener() {
                @Override
                public void onADDismissed() {
                    LogUtil.i("galtedor_SPI", "GDT, onADDismissed");
                    if (listener != null) {
                        listener.onClose();
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.i("galtedor_SPI", "GDT, onNoAD, error msg: " + adError.getErrorMsg());
                    if (listener != null) {
                        listener.onADError(100167);
                    }
                }

                @Override
                public void onADPresent() {
                    LogUtil.i("galtedor_SPI", "GDT onADPresent");
                }

                @Override
                public void onADClicked() {
                    LogUtil.i("galtedor_SPI", "GDT onADClicked");
                    if (listener != null) {
                        listener.onADClicked(buildResult());
                    }

                    // Click reports recompute all five prices at click time; a failure here
                    // doesn't undo the listener call above.
                    try {
                        int p1 = getEcpmOrDefault();
                        int p2 = getBidFloor();
                        int p3 = getSecondPrice();
                        int p4 = getEcpm();
                        int p5 = getDiscountedPrice();

                        AdPriceInfo info = buildReportInfo(p1, p2 , p3, p4, p5);
                        AdReporter.reportClick(context, adType, adId, 1, 1, appId, posId, requestId, info);
                    } catch (Exception ignored) {
                    }

                }

                @Override
                public void onADLoaded(long l) {
                    // All five prices are read once the SDK has a loaded ad, so getEcpm now
                    // returns the real bid.
                    try {
                        int p1 = getEcpmOrDefault();
                        int p2 = getBidFloor();
                        int p3 = getSecondPrice();
                        int p4 = getEcpm();
                        int p5 = getDiscountedPrice();

                        AdPriceInfo info = buildReportInfo(p1, p2 , p3, p4, p5);
                        MhExtSdk.logi("galtedor_SPI", "filP=" + filterPrice);
                        MhExtSdk.logi("galtedor_SPI", "gdt type=" + type + " p1=" + p1 + " p2=" + p2 + " p3=" + p3);

                        // A fresh request id is made before any load report, so this load's report
                        // shares its id with later exposure and click reports.
                        requestId = IdGenerator.generate();
                        // A floor of 0 or less skips the price checks and accepts the ad,
                        // reporting reason 1. Otherwise the source price must reach the floor. For
                        // example, with floor 500, p1 600 succeeds with reason 2, and p1 400 fails
                        // with reason 1 and sends a loss notice.
                        if (filterPrice > 0) {
                            // Checked before the floor comparison: price type 1 with no usable
                            // price fails with reason 5.
                            if (isBidInvalid()) {
                                LogUtil.i("galtedor_SPI", "gdt invalid fail");
                                reportBidResult(splashAd, 0);
                                AdReporter.reportLoadFail(context, adType, adId, 1, 1, appId, posId, requestId, 5, type, info);
                                if (listener != null) {
                                    listener.onADError(100176);
                                }
                                return;
                            }
                            if (p1 >= filterPrice){
                                LogUtil.i("galtedor_SPI", "gdt  final price bidding success");
                                //竞价成功
                                AdReporter.reportLoadSuccess(context, adType, adId, 1, 1, appId, posId, requestId, 2, type, info);

                                if (listener != null) {
                                    listener.onADLoaded(l);
                                }
                            } else {
                                LogUtil.i("galtedor_SPI", "gdt  final price load bidding fail");
                                //竞价失败
                                reportBidResult(splashAd, 0);
                                AdReporter.reportLoadFail(context, adType, adId, 1, 1, appId, posId, requestId, 1, type, info);
                                if (listener != null) {
                                    listener.onADError(100176);
                                }
                            }
                        } else {
                            LogUtil.i("galtedor_SPI", "gdt no final price load success");
                            AdReporter.reportLoadSuccess(context, adType, adId, 1, 1, appId, posId, requestId, 1, type, info);

                            if (listener != null) {
                                listener.onADLoaded(l);
                            }
                        }

                    } catch (Exception e) {
                        LogUtil.e("galtedor_SPI", "gdt load Exception", e);

                        // Reports reason 6 with no price info, then passes an error to the
                        // listener.
                        AdReporter.reportLoadFail(context, adType, adId, 1, 1, appId, posId, requestId, 6, type, null);
                        if (listener != null) {
                            listener.onADError(100168);
                        }
                    }
                }

                @Override
                public void onADExposure() {
                    LogUtil.i("galtedor_SPI", "GDT onADExposure");

                    // Exposure recomputes the prices and hands the same AdPriceInfo to the report
                    // and to the listener.
                    int p1 = getEcpmOrDefault();
                    int p2 = getBidFloor();
                    int p3 = getSecondPrice();
                    int p4 = getEcpm();
                    int p5 = getDiscountedPrice();
                    AdPriceInfo info = buildReportInfo(p1, p2, p3, p4, p5);

                    AdReporter.reportExposure(context, adType, adId, 1, 1, appId, posId, requestId, info);

                    if (listener != null) {
                        listener.onADExposure(info, buildResult());
                    }
                }

                @Override
                public void onADTick(long l) {
                    if (listener != null) {
                        listener.onADTick(l);
                    }
                }
            };

            // fetchAdOnly loads without displaying; the ad appears only when show calls showAd.
            splashAd = new SplashAD(context, adConfig.getPosId(), adListener, 0);
            splashAd.fetchAdOnly();

        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onADError(100167);
            }
        }

    }


    /**
     * The discounted source price, or 0 before a load.
     */
    @Override
    public int getPrice() {
        return getDiscountedPrice();
    }

    @Override
    public String getRequestId() {
        return requestId;
    }


    @Override
    public void onStart() {
        AdReporter.reportStart(context, adType, adId, 1, 1, appId, posId, requestId);
    }

    /**
     * Returns getBidFloor, so price type 0 gives -1.
     */
    @Override
    public int getBidPrice() {
        return getBidFloor();
    }



    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, adType, adId, 1, 1, appId, posId, requestId);

    }

    @Override
    public void onFailure() {

        try {
            // When an ad exists, the failure report carries the current prices; otherwise the
            // overload without price info is used.
            if (splashAd != null) {

                int p1 = getEcpmOrDefault();
                int p2 = getBidFloor();
                int p3 = getSecondPrice();
                int p4 = getEcpm();
                int p5 = getDiscountedPrice();
                AdPriceInfo info = buildReportInfo(p1, p2, p3, p4, p5);
                AdReporter.reportFailure(context, adType, adId, 1, 1, appId, posId, requestId, info);
            } else {
                AdReporter.reportFailure(context, adType, adId, 1, 1, appId, posId, requestId);
            }
        } catch (Exception e) {

        }

    }


    @Override
    public void reportBidFail() {

        try {
            // A loss notice with reason 1 is sent only when the SDK returned a real ECPM.
            if (getEcpm() > 0) {
                LogUtil.i("galtedor_SPI", "gdt bidFail ");
                reportBidResult(splashAd, 1);
            } else {
                LogUtil.w("galtedor_SPI", "gdt bidFail not need");
            }
        } catch (Throwable ignored) {
        }
    }


    @Override
    public void sendLossNotification(int p1, int failReason) {
        try {
            // A null ad is only logged; getEcpm then returns 0, so no notice is sent. The passed
            // price and reason appear only in the log, and the notice uses reason 1.
            if (splashAd == null) {
                LogUtil.i("galtedor_SPI", "gdt loss ad null");
            }
            if (getEcpm() > 0) {
                LogUtil.i("galtedor_SPI", "gdt sendLossNotification price=" + p1 + " reason=" + failReason);
                reportBidResult(splashAd, 1);
            } else {
                LogUtil.w("galtedor_SPI", "gdt sendLossNotification not need");
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void sendWinNotification(int p3) {
        try {
            if (splashAd == null) {
                LogUtil.i("galtedor_SPI", "gdt win ad null");
            }
            // The win notice carries the SDK's raw ECPM and is skipped when that is 0.
            int ecpm = getEcpm();
            if (ecpm > 0) {
                LogUtil.i("galtedor_SPI", "gdt sendWinNotification success");
                SplashBidNotifier.sendWin(splashAd, ecpm);
            } else {
                LogUtil.w("galtedor_SPI", "gdt sendWinNotification not need");
            }
        } catch (Throwable ignored) {
        }
    }

}

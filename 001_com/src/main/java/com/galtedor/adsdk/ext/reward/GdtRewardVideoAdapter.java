/*
 * Adapts a GDT rewarded video ad to this SDK's RewardAdapter contract: load() stores the config
 * and listener, prepares the GDT SDK and starts a RewardVideoAD request, whose listener drives the
 * rest. When the video is cached, the adapter computes a set of price figures, compares the ECPM
 * (or the configured default) against the floor price, and then reports success or failure to
 * AdReporter and the listener. show() optionally installs activity lifecycle callbacks that detach
 * and reattach the GDT ad activity's views around stop and resume, and the remaining methods
 * report win and loss results to GDT through GdtRewardBidding. All methods share the adConfig,
 * listener, rewardVideoAd and requestId fields, so load() must run before any other call.
 */
package com.galtedor.adsdk.ext.reward;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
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
import com.galtedor.adsdk.ext.bidding.GdtRewardBidding;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * 广点通-激励视频
 */
public class GdtRewardVideoAdapter implements RewardAdapter {

    /**
     * Set from the config in load(); it is the context passed to the RewardVideoAD constructor and
     * to every AdReporter call.
     */
    private Context context;
    /**
     * Created in load(); stays null if the SDK is unavailable or construction throws, and every
     * price helper then falls back to 0.
     */
    private RewardVideoAD rewardVideoAd = null;
    private AdapterListener listener;
    private AdConfig adConfig;
    /**
     * Holds adConfig.getSequence() and is passed to AdReporter as its second argument.
     */
    private int adType = 0;
    /**
     * Holds adConfig.getAdId() despite its name, while placementId holds adConfig.getAppId();
     * buildAdInfo maps them back to adId and appId respectively.
     */
    private String appId;
    private String placementId;
    private String sceneId;
    /**
     * Generated only in onVideoCached, so start, success and failure reports sent before a cache
     * event carry null.
     */
    private String requestId;

    /**
     * The GDT ad activity recorded in onADExpose; lifecycle callbacks act only on this exact
     * instance and unregisterLifecycle clears it.
     */
    private Activity activity;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Maps each child index of the ad activity's decor view to its view, filled when that activity
     * stops and replayed when it resumes.
     */
    private SparseArray<View> viewCache;

    /**
     * Returns the raw ECPM with no default substitution: 0 when the ad is null or getECPM throws.
     * The bid-notification methods use it to decide whether GDT needs to be told anything.
     */
    private int getEcpmSafely(RewardVideoAD ad) {
        int ecpm = 0;
        try {
            if (ad != null) {
                ecpm = ad.getECPM();
            }
        } catch (Exception e) {
            // ignore
        }
        return ecpm;
    }

    /**
     * Copies the config's floor, default, fixed, type and discount settings (only if adConfig is
     * non-null) and stores the five figures in order as p1..p5. Callers pass them as
     * ECPM-or-default, final price, price by type, raw ECPM and discounted price.
     */
    private AdPriceInfo buildPriceInfo(int price4, int price5, int price6, int price7, int price8) {
        AdPriceInfo info = new AdPriceInfo();
        if (adConfig != null) {
            info.floorPrice = adConfig.getFloorPrice();
            info.defaultPrice = adConfig.getDefaultPrice();
            info.fixedPrice = adConfig.getFixedPrice();
            info.priceType = adConfig.getPriceType();
            info.discountRate = adConfig.getDiscountRate();
        }
        info.p1 = price4;
        info.p2 = price5;
        info.p3 = price6;
        info.p4 = price7;
        info.p5 = price8;
        return info;
    }

    /**
     * Checks the rewardVideoAd field rather than the parameter, and passes GDT the scaled price
     * along with the result code: 0 from the floor checks in onVideoCached, 1 from reportBidFail
     * and sendLossNotification. Any throwable is swallowed.
     */
    private void notifyBidResult(RewardVideoAD ad, int bidResult) {
        try {
            if (null != rewardVideoAd) {
                GdtRewardBidding.reportLoss(rewardVideoAd, bidResult, getScaledPrice(ad));
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Picks the bid price by price type: type 0 returns -1, type 1 the discounted ECPM, type 2 the
     * fixed price, and any other type returns 0. A null adConfig throws inside the try, which also
     * yields 0.
     */
    private int getFinalPrice(RewardVideoAD ad) {
        try {
            /**
             * 0: 广点通竞价
             * 1: 自定义打折
             * 2: 通用兜底价
             */
            if (adConfig.getPriceType() == 0) {
                return -1;
            } else if (adConfig.getPriceType() == 1) {
                return getDiscountedPrice(ad);
            } else if (adConfig.getPriceType() == 2) {
                return adConfig.getFixedPrice();
            }
        } catch (Exception e) {
            // ignore
        }
        return 0;
    }

    /**
     * Uses the ad's ECPM, but replaces any value below 1 with the configured default price. For
     * example, ECPM 0 with default 50 gives 50, while ECPM 120 gives 120. A null ad or a thrown
     * exception gives 0.
     */
    private int getEcpmOrFloor(RewardVideoAD ad) {
        if (ad != null) {
            try {
                int ecpm = ad.getECPM();
                if (ecpm < 1) {
                    ecpm = adConfig.getDefaultPrice();
                }
                return ecpm;
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    private int getScaledPrice(RewardVideoAD ad) {
        // Multiplies the ECPM-or-default by PriceUtil.randomMultiplier() and truncates toward
        // zero; the result is only sent as the loss price in notifyBidResult.
        return (int) (PriceUtil.randomMultiplier() * getEcpmOrFloor(ad));
    }

    private int getDiscountedPrice(RewardVideoAD ad) {
        try {
            // Converts the configured discount rate to a ratio s through PriceUtil.
            float s = PriceUtil.normalizeRatio(adConfig.getDiscountRate());
            // The price is base × (1 − s), truncated and clamped at 0. For example, base 1000 and
            // s 0.2 give 800, and any s above 1 clamps to 0.
            int price = Math.max((int) (getEcpmOrFloor(ad) * (1.0f - s)), 0);
            return price;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Mirrors getFinalPrice except for type 0, which returns the fixed price instead of -1; it
     * fills the p3 slot of the price info.
     */
    private int getPriceByType(RewardVideoAD ad) {
        try {
            /**
             * 0: 广点通竞价
             * 1: 自定义打折
             * 2: 通用兜底价
             */
            if (adConfig.getPriceType() == 0) {
                return adConfig.getFixedPrice();
            } else if (adConfig.getPriceType() == 1) {
                return getDiscountedPrice(ad);
            } else if (adConfig.getPriceType() == 2) {
                return adConfig.getFixedPrice();
            }
        } catch (Exception e) {
            // ignore
        }
        return 0;
    }

    /**
     * Applies only to price type 1: it is true when the ECPM-or-default is below 1, which happens
     * only when the ECPM is below 1 and the default price is below 1 too. Other types, and any
     * exception, give false.
     */
    private boolean isPriceInvalid(RewardVideoAD ad) {
        try {
            if (adConfig.getPriceType() == 1) {
                return getEcpmOrFloor(ad) < 1;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Describes the ad to listener callbacks with platform 1 and ad type 3, and the same request
     * id that the reports carry.
     */
    private AdInfo buildAdInfo() {
        AdInfo ad = new AdInfo();
        ad.platform = 1;
        ad.adType = 3;
        ad.requestId = getRequestId();
        ad.appId = placementId;
        ad.posId = sceneId;
        ad.adId = appId;
        return ad;
    }

    /**
     * Lazily builds a single callbacks instance and caches it in lifecycleCallbacks, so repeated
     * calls return the same object.
     */
    private Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    // Every lifecycle handler re-checks the guard flag and swallows exceptions, so
                    // a null adConfig or a cast failure never reaches the host app.
                    try {
                        if (adConfig.isActivityGuardEnabled()) {
                            LogUtil.info("adkit_RVAI", "onActivityResumed activity=" + activity + "   mActivity==" + GdtRewardVideoAdapter.this.activity);
                            if (GdtRewardVideoAdapter.this.activity == null) {
                                return;
                            }
                            // Matches by identity, so resumes of any other activity in the app are
                            // ignored.
                            if (activity == GdtRewardVideoAdapter.this.activity) {
                                LogUtil.info("adkit_RVAI", "onActivityResumed");
                                if (viewCache != null && viewCache.size() > 0) {
                                    // 添加之前缓存的view
                                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                                    LogUtil.debug("adkit_RVAI", "decorView addView size=" + viewCache.size());
                                    // SparseArray iterates keys in ascending order, so each cached
                                    // view goes back at its original index and the child order is
                                    // restored. The cache is not cleared afterwards; the next stop
                                    // replaces it.
                                    for (int i = 0; i < viewCache.size(); i++) {
                                        decorView.addView(viewCache.valueAt(i), viewCache.keyAt(i));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    try {
                        if (adConfig.isActivityGuardEnabled()) {
                            LogUtil.info("adkit_RVAI", "onActivityStopped activity=" + activity + "   mActivity==" + GdtRewardVideoAdapter.this.activity);
                            if (GdtRewardVideoAdapter.this.activity == null) {
                                return;
                            }
                            if (activity == GdtRewardVideoAdapter.this.activity) {
                                // 移除并缓存view
                                viewCache = new SparseArray<>();
                                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                                // The snapshot must be taken before removeAllViews, which empties
                                // the child list it reads from.
                                for (int i = 0; i < decorView.getChildCount(); i++) {
                                    viewCache.put(i, decorView.getChildAt(i));
                                }
                                LogUtil.debug("adkit_RVAI", "decorView remove size=" + viewCache.size());
                                decorView.removeAllViews();
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    try {
                        if (adConfig.isActivityGuardEnabled()) {
                            LogUtil.info("adkit_RVAI", "onActivityStopped activity=" + activity + "   mActivity==" + GdtRewardVideoAdapter.this.activity);
                            // Unregistering here also clears activity and viewCache, so nothing
                            // keeps references to the destroyed ad activity.
                            if (activity == GdtRewardVideoAdapter.this.activity) {
                                LogUtil.debug("adkit_RVAI", "onActivityDestroyed");
                                unregisterLifecycle();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            };
        }
        return lifecycleCallbacks;
    }

    /**
     * Registers only while lifecycleCallbacks is null. Because unregisterLifecycle leaves that
     * field set, registration happens at most once per adapter instance. A null Application or a
     * null adConfig, which throws and is caught, registers nothing.
     */
    private void registerLifecycle() {
        try {
            if (adConfig.isActivityGuardEnabled()) {
                Application app = MhExtSdk.getApplication();
                if (app != null) {
                    if (lifecycleCallbacks == null) {
                        LogUtil.info("adkit_RVAI", "-----registerActivityLifecycleCallbacks-----------");
                        app.registerActivityLifecycleCallbacks(lifecycleCallbacks = createLifecycleCallbacks());
                    }
                }
            } else {
                LogUtil.info("adkit_RVAI", "-----not sen-----------");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clears activity and viewCache even when there is no Application or no callbacks instance, so
     * the callbacks stop matching any activity.
     */
    private void unregisterLifecycle() {
        try {
            Application app = MhExtSdk.getApplication();
            if (app != null && lifecycleCallbacks != null) {
                LogUtil.info("adkit_RVAI", "-----unregisterActivityLifecycleCallbacks-----------");
                app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            activity = null;
            viewCache = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void show(Context context) {
        try {
            LogUtil.info("adkit_RVAI", "showGdtRewardVideoAd");
            // Shows only an ad that exists and is still valid; otherwise the listener gets 100166,
            // the same code used when showing throws.
            if (rewardVideoAd != null && rewardVideoAd.isValid()) {
                // Registering before showAD lets the callbacks see the stop and resume events of
                // the ad activity that showAD opens.
                registerLifecycle();
                rewardVideoAd.showAD();
            } else {
                LogUtil.info("adkit_RVAI", "showGdtRewardVideoAd error");
                if (listener != null) {
                    listener.onADError(100166);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (listener != null) {
                listener.onADError(100166);
            }
        }
    }

    @Override
    public void load(AdConfig adConfig, AdapterListener innerListener) {
        // These three fields are set before the availability check, so later calls can still read
        // the config and listener after an early return.
        context = adConfig.getContext();
        listener = innerListener;
        this.adConfig = adConfig;
        // Ends the load with 100162 when the GDT SDK is not available at runtime; no request is
        // made in that case.
        if (!SdkSwitch.isGdtAvailable()) {
            LogUtil.info("adkit_RVAI", "getAd, gdt aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }
            return;
        }
        try {
            adType = adConfig.getSequence();
            appId = this.adConfig.getAdId();
            placementId = this.adConfig.getAppId();
            sceneId = this.adConfig.getPosId();
            // Shake is turned on only when it is enabled and not disabled.
            // GlobalSetting.setExtraUserData is a static setting, so it is not scoped to this one
            // request.
            if (!adConfig.isShakeDisabled() && adConfig.isShakeEnabled()) {
                // 通过全局用户数据开启摇一摇
                Map<String, String> userMap = new HashMap<>();
                userMap.put("shakable", "1");
                LogUtil.info("adkit_RVAI", "gdt shakable open");
                GlobalSetting.setExtraUserData(userMap);
            }
            AdBidHelper.initGdtSdk(context, adConfig);
            // Captured as a final local so the anonymous listener can pass the price type to every
            // load report, including the one in the exception path.
            final int ext3 = adConfig.getPriceType();
            RewardVideoADListener gdtRewardVideoADListener = new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    // Only logs; pricing and the cached callback wait for onVideoCached.
                    LogUtil.info("adkit_RVAI", "gdt onADLoad");
                }

                @Override
                public void onVideoCached() {
                    LogUtil.info("adkit_RVAI", "gdt onVideoCached");
                    int ext1, ext2, ext4, ext5, ext6;
                    try {
                        // A new request id is made for each cache event, and every later report
                        // and AdInfo for this ad reuses it.
                        requestId = IdGenerator.generate();
                        /**
                         * 0: 广点通竞价
                         * 1: 自定义打折
                         * 2: 通用兜底价
                         */
                        ext1 = getEcpmOrFloor(rewardVideoAd);
                        ext2 = getFinalPrice(rewardVideoAd);
                        ext4 = getPriceByType(rewardVideoAd);
                        ext5 = getEcpmSafely(rewardVideoAd);
                        ext6 = getDiscountedPrice(rewardVideoAd);
                        // The same five figures are built again in onADShow, onADClick and
                        // onFailure, so every report carries price info computed the same way.
                        AdPriceInfo priceInfo = buildPriceInfo(ext1, ext2, ext4, ext5, ext6);
                        MhExtSdk.logi("adkit_RVAI", "filP=" + adConfig.getFloorPrice());
                        MhExtSdk.logi("adkit_RVAI", "gdt type=" + adConfig.getPriceType() + " p1=" + ext1 + " p2=" + ext2 + " p3=" + ext4);
                        // A floor price of 0 or less skips all price checks and goes straight to
                        // the success branch below.
                        if (adConfig.getFloorPrice() > 0) {
                            // This check runs before the floor comparison and can only fire for
                            // price type 1. A failure reports reason 5, tells GDT the result is 0
                            // and ends with 100168.
                            if (isPriceInvalid(rewardVideoAd)) {
                                LogUtil.info("adkit_RVAI", "gdt invalid fail");
                                notifyBidResult(rewardVideoAd, 0);
                                AdReporter.reportLoadFail(context, adType, appId, 3, 1, placementId, sceneId, requestId, 5, ext3, priceInfo);
                                if (listener == null) {
                                    return;
                                }
                                listener.onADError(100168);
                                return;
                            }
                            // The comparison uses the ECPM-or-default, not the type-specific
                            // price. For example, with floor 300, ECPM 250 fails here, while ECPM
                            // 0 with default 400 passes and reports success code 2.
                            if (ext1 < adConfig.getFloorPrice()) {
                                // 低于兜底价
                                LogUtil.info("adkit_RVAI", "gdt  final price load bidding fail");
                                notifyBidResult(rewardVideoAd, 0);
                                // 加载失败上报
                                AdReporter.reportLoadFail(context, adType, appId, 3, 1, placementId, sceneId, requestId, 1, ext3, priceInfo);

                                if (listener == null) {
                                    return;
                                }
                                listener.onADError(100168);
                                return;
                            } else {
                                LogUtil.info("adkit_RVAI", "gdt  final price bidding success");
                                // 加载成功上报
                                AdReporter.reportLoadSuccess(context, adType, appId, 3, 1, placementId, sceneId, requestId, 2, ext3, priceInfo);
                                if (listener == null) {
                                    return;
                                }
                                LogUtil.info("adkit_RVAI", "onVideoCached ECPM > FinalPrice");
                                // 加载完成回调
                                listener.onADCached();
                                return;
                            }
                        } else {
                            // 无兜底价
                            // 上报
                            AdReporter.reportLoadSuccess(context, adType, appId, 3, 1, placementId, sceneId, requestId, 1, ext3, priceInfo);
                            if (listener == null) {
                                return;
                            }
                            LogUtil.info("adkit_RVAI", "gdt no final price load success");
                            listener.onADCached();
                        }
                    } catch (Exception e) {
                        // Reports reason 6 with no price info, because priceInfo may not have been
                        // built when the exception was thrown.
                        LogUtil.error("adkit_RVAI", "gdt load Exception", e);
                        AdReporter.reportLoadFail(context, adType, appId, 3, 1, placementId, sceneId, requestId, 6, ext3, null);
                        if (listener != null) {
                            listener.onADError(100168);
                        }
                    }
                }

                @Override
                public void onADShow() {
                    LogUtil.info("adkit_RVAI", "gdt onADShow");
                    if (rewardVideoAd != null) {
                        // Exposure reports include price info only while the ad object exists;
                        // otherwise the shorter overload is used.
                        int ext1 = getEcpmOrFloor(rewardVideoAd);
                        int ext2 = getFinalPrice(rewardVideoAd);
                        int ext4 = getPriceByType(rewardVideoAd);
                        int ext5 = getEcpmSafely(rewardVideoAd);
                        int ext6 = getDiscountedPrice(rewardVideoAd);
                        AdPriceInfo priceInfo = buildPriceInfo(ext1, ext2, ext4, ext5, ext6);
                        if (listener != null) {
                            listener.onADExposure(priceInfo, buildAdInfo());
                        }
                        AdReporter.reportExposure(context, adType, appId, 3, 1, placementId, sceneId, requestId, priceInfo);
                    } else {
                        AdReporter.reportExposure(context, adType, appId, 3, 1, placementId, sceneId, requestId);
                    }
                }

                @Override
                public void onADExpose() {
                    LogUtil.info("adkit_RVAI", "gdt onADExpose");
                    try {
                        LogUtil.info("adkit_RVAI", "onADShow " + adConfig.isActivityGuardEnabled());
                        if (adConfig.isActivityGuardEnabled()) {
                            // 记录广点通自身的广告页面，供生命周期回调使用
                            Activity activity = MhExtSdk.getCurrentTopActivity();
                            if (activity != null) {
                                String name = activity.getClass().getName();
                                boolean contains = name.contains("com.qq.e.ads");
                                LogUtil.info("adkit_RVAI", "activity name=" + name + "  contains=" + contains);
                                if (contains) {
                                    GdtRewardVideoAdapter.this.activity = activity;
                                    LogUtil.debug("adkit_RVAI", "get gdt activity=" + GdtRewardVideoAdapter.this.activity);
                                } else {
                                    LogUtil.info("adkit_RVAI", "not gdt activity ignored");
                                }
                            }
                            LogUtil.info("adkit_RVAI", "mActivity " + GdtRewardVideoAdapter.this.activity);
                        }
                    } catch (Throwable t) {
                    }
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    LogUtil.info("adkit_RVAI", "gdt onReward");
                    if (listener != null) {
                        // The reward map from GDT is not read; the listener gets a plain reward
                        // signal.
                        listener.onReward();
                    }
                }

                @Override
                public void onADClick() {
                    LogUtil.info("adkit_RVAI", "gdt onADClick");
                    if (listener != null) {
                        // The listener is told about the click before the report is built, so an
                        // exception while building the report cannot stop the callback.
                        listener.onADClicked(buildAdInfo());
                    }
                    try {
                        if (rewardVideoAd != null) {
                            int ext1 = getEcpmOrFloor(rewardVideoAd);
                            int ext2 = getFinalPrice(rewardVideoAd);
                            int ext4 = getPriceByType(rewardVideoAd);
                            int ext5 = getEcpmSafely(rewardVideoAd);
                            int ext6 = getDiscountedPrice(rewardVideoAd);
                            AdPriceInfo priceInfo = buildPriceInfo(ext1, ext2, ext4, ext5, ext6);
                            AdReporter.reportClick(context, adType, appId, 3, 1, placementId, sceneId, requestId, priceInfo);
                        } else {
                            AdReporter.reportClick(context, adType, appId, 3, 1, placementId, sceneId, requestId);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onVideoComplete() {
                    LogUtil.info("adkit_RVAI", "gdt onVideoComplete");
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onADClose() {
                    LogUtil.info("adkit_RVAI", "gdt onADClose");
                    if (listener != null) {
                        listener.onADClose();
                    }
                }

                @Override
                public void onError(AdError adError) {
                    LogUtil.info("adkit_RVAI", "gdt onError=" + adError.getErrorCode());
                    // GDT error 4015 maps to the adapter's 100166 code, and every other GDT error
                    // maps to 100167.
                    if (adError.getErrorCode() == 4015) {
                        if (listener != null) {
                            listener.onADError(100166);
                        }
                    } else {
                        if (listener != null) {
                            listener.onADError(100167);
                        }
                    }
                }

            };
            // The volume flag passed to GDT is the inverse of the config's mute setting.
            rewardVideoAd = new RewardVideoAD(context, adConfig.getPosId(), gdtRewardVideoADListener, !adConfig.isMute());
            rewardVideoAd.loadAD();
        } catch (Throwable t) {
            // Any throwable during setup, including from SDK init or the RewardVideoAD
            // constructor, ends the load with 100167.
            if (listener != null) {
                listener.onADError(100167);
            }
        }
    }

    @Override
    public int getPrice() {
        // Returns the discounted ECPM-or-default whatever the price type, unlike getBidPrice.
        return getDiscountedPrice(rewardVideoAd);
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void onStart() {
        AdReporter.reportStart(context, adType, appId, 3, 1, placementId, sceneId, requestId);
    }

    @Override
    public int getBidPrice() {
        // Returns -1 for price type 0, so callers can tell a GDT-bid ad from a fixed or discounted
        // price.
        return getFinalPrice(rewardVideoAd);
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, adType, appId, 3, 1, placementId, sceneId, requestId);
    }

    @Override
    public void onFailure() {
        /**
         * 加载失败上报
         */
        try {
            // Failure reports carry price info only when an ad object exists, matching the
            // exposure and click reports.
            if (rewardVideoAd != null) {
                int ext1 = getEcpmOrFloor(rewardVideoAd);
                int ext2 = getFinalPrice(rewardVideoAd);
                int ext4 = getPriceByType(rewardVideoAd);
                int ext5 = getEcpmSafely(rewardVideoAd);
                int ext6 = getDiscountedPrice(rewardVideoAd);
                AdPriceInfo priceInfo = buildPriceInfo(ext1, ext2, ext4, ext5, ext6);
                AdReporter.reportFailure(context, adType, appId, 3, 1, placementId, sceneId, requestId, priceInfo);
            } else {
                AdReporter.reportFailure(context, adType, appId, 3, 1, placementId, sceneId, requestId);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void reportBidFail() {
        try {
            // GDT is told about a loss only when a positive raw ECPM exists; a default-price
            // substitute does not count.
            if (getEcpmSafely(rewardVideoAd) > 0) {
                LogUtil.info("adkit_RVAI", "gdt bidFail ");
                notifyBidResult(rewardVideoAd, 1);
            } else {
                LogUtil.warn("adkit_RVAI", "gdt bidFail not need");
            }
        } catch (Throwable t) {

        }
    }

    @Override
    public void sendLossNotification(int ext2, int ext3) {
        try {
            if (rewardVideoAd == null) {
                LogUtil.info("adkit_RVAI", "gdt loss ad null");
            }
            // Both arguments are only logged. Like reportBidFail, it sends result 1 with the
            // scaled price, and only when a raw ECPM is present.
            if (getEcpmSafely(rewardVideoAd) > 0) {
                LogUtil.info("adkit_RVAI", "gdt sendLossNotification price=" + ext2 + " reason=" + ext3);
                notifyBidResult(rewardVideoAd, 1);
            } else {
                LogUtil.warn("adkit_RVAI", "gdt sendLossNotification not need");
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void sendWinNotification(int ext1) {
        try {
            if (rewardVideoAd == null) {
                LogUtil.info("adkit_RVAI", "gdt win ad null");
            }

            // The win is reported at the ad's own raw ECPM rather than at the ext1 argument, and
            // it is skipped when that ECPM is 0 or unreadable.
            int price = getEcpmSafely(rewardVideoAd);
            if (price > 0) {
                LogUtil.info("adkit_RVAI", "gdt sendWinNotification success");
                GdtRewardBidding.reportWin(rewardVideoAd, price);
            } else {
                LogUtil.warn("adkit_RVAI", "gdt sendWinNotification not need");
            }
        } catch (Throwable t) {

        }
    }
}

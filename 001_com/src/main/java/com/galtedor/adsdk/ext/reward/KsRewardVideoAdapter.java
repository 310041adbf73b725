/*
 * Connects the Ks SDK reward-video flow to RewardAdapter. load() starts the SDK and requests one
 * ad. It checks the ad's price against the configured floor and keeps an accepted ad in rewardAd
 * before telling the listener it is cached. show() attaches an interaction listener that forwards
 * playback events to the AdapterListener and reports exposure and clicks with a five-value price
 * snapshot. The bidding callbacks and price getters all read the cached ad together with the
 * config that load() stored. Every method other than load() therefore depends on load() having
 * run, and show() only plays once an ad has been accepted.
 */
package com.galtedor.adsdk.ext.reward;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

import java.util.List;
import java.util.Map;

public class KsRewardVideoAdapter implements RewardAdapter {
    private static final String TAG = "galtedor_RVAI";

    /**
     * Set by load(); every callback null-checks it, so an adapter loaded with a null listener
     * still runs and reports silently.
     */
    private AdapterListener listener;
    /**
     * Stored by load(). The pricing helpers dereference it inside try blocks, so before load()
     * they fall back to 0 instead of throwing.
     */
    private AdConfig config;
    private Context context;
    /**
     * Assigned only when a loaded ad passes the floor check. While it is null, show() fails with
     * 100165 and the price getters yield 0.
     */
    private KsRewardVideoAd rewardAd;
    /**
     * This field and the three String fields below are copied from config in load(): posId holds
     * config.getAdId(), adSource holds getAppId() and adTag holds getPosId(). They are passed to
     * every AdReporter call.
     */
    private int slotIndex = 0;
    private String posId;
    private String adSource;
    private String adTag;
    /**
     * Regenerated each time a non-empty ad list arrives. Reports sent before the first fill carry
     * null.
     */
    private String requestId;

    public KsRewardVideoAdapter() {
    }


    /**
     * Takes the ECPM (with the default fallback) times one minus the normalized discount ratio,
     * truncated to int. For example, 1000 with a ratio of 0.2 gives 800. A ratio above 1 would go
     * negative, so the result is clamped to 0, and any exception (such as a null config) also
     * yields 0.
     */
    private int getDiscountedPrice(KsRewardVideoAd ad) {
        try {
            int ecpm = getEcpmOrDefault(ad);
            int disPrice = (int) (ecpm * (1 - PriceUtil.normalizeRatio(config.getDiscountRate())));
            disPrice = Math.max(disPrice, 0);
            return disPrice;
        } catch (Exception e) {
        }
        return 0;
    }



    /**
     * Builds a new object on each call, filling its appId, posId and adId from adSource, adTag and
     * posId respectively.
     */
    private AdInfo buildCallbackInfo() {
        AdInfo ai = new AdInfo();
        ai.platform = 2;
        ai.adType = 3;
        ai.requestId = getRequestId();
        ai.appId = adSource;
        ai.posId = adTag;
        ai.adId = posId;
        return ai;
    }

    @Override
    public void show(Context context) {
        try {
            // The final local lets the anonymous listener below capture the ad, and it stays fixed
            // even if rewardAd is replaced later.
            final KsRewardVideoAd rewardVideoAd = rewardAd;
            if (rewardVideoAd == null) {
                LogUtil.info(TAG, "no ad");
                if (listener != null) {
                    listener.onADShowError(100165);
                }
                return;
            }
            // The Ks show call needs an Activity, so a plain Context is rejected through onADError
            // rather than onADShowError.
            if (!(context instanceof Activity)) {
                LogUtil.info(TAG, "need activity to show");
                if (this.listener != null) {
                    listener.onADError(100164);
                }
                return;
            }
            // The listener is attached before showRewardVideoAd so that no early playback event is
            // missed.
            rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onPageDismiss() {
                    if (listener != null) {
                        listener.onADClose();
                    }
                }

                @Override
                public void onVideoPlayError(int code, int extra) {

                }

                @Override
                public void onVideoPlayEnd() {
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onVideoSkipToEnd(long l) {

                }

                // Playback start is treated as the exposure. The five price values are taken at
                // this moment, so they reflect the config and ECPM current at display time.
                @Override
                public void onVideoPlayStart() {
                    if (rewardVideoAd != null) {
                        int req = getEcpmOrDefault(rewardVideoAd);
                        int resp = resolvePrice(rewardVideoAd);
                        int billing = getSettlePrice(rewardVideoAd);
                        int bidEcpm = readEcpm(rewardVideoAd);
                        int effectiveEcpm = getDiscountedPrice(rewardVideoAd);
                        AdPriceInfo pinfo = buildPriceInfo(req, resp, billing, bidEcpm, effectiveEcpm);
                        if (listener != null) {
                            listener.onADExposure(pinfo, buildCallbackInfo());
                        }
                        AdReporter.reportExposure(KsRewardVideoAdapter.this.context, slotIndex, posId, 3, 2, adSource, adTag, requestId, pinfo);
                    } else {
                        AdReporter.reportExposure(KsRewardVideoAdapter.this.context, slotIndex, posId, 3, 2, adSource, adTag, requestId);
                    }
                }

                @Override
                public void onRewardVerify() {
                    if (listener != null) {
                        listener.onReward();
                    }
                }

                @Override
                public void onRewardVerify(Map<String, Object> map) {

                }

                @Override
                public void onExtraRewardVerify(int i) {

                }

                @Override
                public void onRewardStepVerify(int taskType, int currentTaskStatus) {

                }

                @Override
                public void onAdClicked() {
                    // The listener is told about the click first. Reporting sits in its own try,
                    // so a reporting exception cannot undo the callback that was already
                    // delivered.
                    if (listener != null) {
                        listener.onADClicked(buildCallbackInfo());
                    }
                    try {
                        if (rewardVideoAd != null) {
                            int req = getEcpmOrDefault(rewardVideoAd);
                            int resp = resolvePrice(rewardVideoAd);
                            int billing = getSettlePrice(rewardVideoAd);
                            int bidEcpm = readEcpm(rewardVideoAd);
                            int effectiveEcpm = getDiscountedPrice(rewardVideoAd);
                            AdPriceInfo pinfo = buildPriceInfo(req, resp, billing, bidEcpm, effectiveEcpm);
                            AdReporter.reportClick(KsRewardVideoAdapter.this.context, slotIndex, posId, 3, 2, adSource, adTag, requestId, pinfo);
                        } else {
                            AdReporter.reportClick(KsRewardVideoAdapter.this.context, slotIndex, posId, 3, 2, adSource, adTag, requestId);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Play config type 1 sets sound from the mute flag and type 2 forces landscape. Any
            // other value passes null, leaving the SDK's own settings.
            KsVideoPlayConfig playConfig = null;
            if (config.getPlayConfigType() == 1) {
                playConfig = new KsVideoPlayConfig.Builder().videoSoundEnable(!config.isMute()).build();
            } else if (config.getPlayConfigType() == 2) {
                playConfig = new KsVideoPlayConfig.Builder().showLandscape(true).build();
            }
            rewardVideoAd.showRewardVideoAd((Activity) context, playConfig);

        } catch (Throwable e) {
            e.printStackTrace();
            if (this.listener != null) {
                listener.onADShowError(100166);
            }
        }

    }

    /**
     * Positional slots: p1 is the ECPM or default, p2 the bid price, p3 the settle price, p4 the
     * raw ECPM and p5 the discounted price. Config-derived fields stay unset when config is null.
     */
    private AdPriceInfo buildPriceInfo(int req, int resp, int billing, int bidEcpm, int effectiveEcpm) {
        AdPriceInfo pinfo = new AdPriceInfo();
        if (config != null) {
            pinfo.floorPrice = config.getFloorPrice();
            pinfo.defaultPrice = config.getDefaultPrice();
            pinfo.fixedPrice = config.getFixedPrice();
            pinfo.priceType = config.getPriceType();
            pinfo.discountRate = config.getDiscountRate();
        }
        pinfo.p1 = req;
        pinfo.p2 = resp;
        pinfo.p3 = billing;
        pinfo.p4 = bidEcpm;
        pinfo.p5 = effectiveEcpm;
        return pinfo;
    }

    /**
     * Does nothing for a null ad. Otherwise it reports the exposure failure with getWinPrice() as
     * the winning ECPM. Any Throwable is swallowed, so callers never see a reporting error.
     */
    private void reportExposureFailure(KsRewardVideoAd cpmAd, int reason) {
        try {
            if (cpmAd != null) {
                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                adExposureFailedReason.setWinEcpm(getWinPrice());
                cpmAd.reportAdExposureFailed(2, adExposureFailedReason);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * This is the discounted price of the cached ad, so with no accepted ad it is 0.
     */
    @Override
    public int getPrice() {
        return getDiscountedPrice(rewardAd);
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void onStart() {
        AdReporter.reportStart(context, slotIndex, posId, 3, 2, adSource, adTag, requestId);
    }

    /**
     * Follows resolvePrice: -1 for price type 0, the discounted price for type 1, the fixed price
     * for type 2, and 0 otherwise.
     */
    @Override
    public int getBidPrice() {
        return resolvePrice(rewardAd);
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, slotIndex, posId, 3, 2, adSource, adTag, requestId);
    }

    /**
     * Includes a price snapshot only when an ad is cached. Otherwise it sends the plain failure
     * report.
     */
    @Override
    public void onFailure() {
        try {
            KsRewardVideoAd cpmAd = rewardAd;
            if (cpmAd != null) {
                int req = getEcpmOrDefault(rewardAd);
                int resp = resolvePrice(rewardAd);
                int billing = getSettlePrice(rewardAd);
                int bidEcpm = readEcpm(rewardAd);
                int effectiveEcpm = getDiscountedPrice(rewardAd);
                AdPriceInfo pinfo = buildPriceInfo(req, resp, billing, bidEcpm, effectiveEcpm);
                AdReporter.reportFailure(context, slotIndex, posId, 3, 2,
                        adSource, adTag, requestId, pinfo);
            } else {
                AdReporter.reportFailure(context, slotIndex, posId, 3, 2, adSource, adTag, requestId);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void reportBidFail() {
        try {
            // Reads the field once into a local so the ECPM check and the report use the same ad.
            // An absent ad or an ECPM of 0 or less sends nothing.
            KsRewardVideoAd rewardAd = this.rewardAd;
            int ecpm = readEcpm(rewardAd);
            if (ecpm <= 0) {
                return;
            }
            reportExposureFailure(rewardAd, 1);
        } catch (Exception e) {
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void load(AdConfig config, AdapterListener listener) {
        // Context, listener and config are stored before the availability check so that the
        // failure path below can still notify the listener.
        context = config.getContext();
        this.listener = listener;
        this.config = config;
        if (!SdkSwitch.isKsAvailable()) {
            LogUtil.info(TAG, "getAd, ks aar failed");
            if (this.listener != null) {
                this.listener.onADError(100162);
            }
            return;
        }
        try {
            // Identifiers are copied here because every later report and callback reads them from
            // these fields, not from config.
            slotIndex = config.getSequence();
            posId = this.config.getAdId();
            adSource = config.getAppId();
            adTag = config.getPosId();
            final int adType = config.getPriceType();
            SdkConfig sdkConfig = new SdkConfig.Builder()
                    .appId(config.getAppId())
                    .appName(config.getAppName())
                    .showNotification(true)
                    .build();
            // The SDK is initialised on every load. A failure in start() is ignored so that
            // loading is still attempted.
            KsAdSDK.init(context.getApplicationContext(), sdkConfig);
            try {
                KsAdSDK.start();
            } catch (Throwable e) {
            }
            // Every 'L' is removed from the position id before parsing, so "12345L" becomes 12345.
            // A non-numeric id throws, and the outer catch turns that into onADError(100167), as
            // it does for a null context.
            final KsScene scene = new KsScene.Builder(Long.valueOf(config.getPosId().replace("L", "")))
                    .build();
            KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    if (KsRewardVideoAdapter.this.listener != null) {
                        KsRewardVideoAdapter.this.listener.onADError(100167);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                    // A null or empty list produces no callback at all, so the caller gets neither
                    // onADCached nor an error.
                    if (list != null && list.size() > 0) {
                        LogUtil.info(TAG, "onKSCached");
                        try {
                            requestId = IdGenerator.generate();
                            // Only the first ad in the list is used. Note that p2 here is the
                            // discounted price, where the other snapshots use resolvePrice.
                            KsRewardVideoAd video = list.get(0);
                            int req = getEcpmOrDefault(video);
                            int resp = getDiscountedPrice(video);
                            int billing = getSettlePrice(video);
                            int bidEcpm = readEcpm(video);
                            int effectiveEcpm = getDiscountedPrice(video);
                            AdPriceInfo pinfo = buildPriceInfo(req, resp, billing, bidEcpm, effectiveEcpm);
                            MhExtSdk.logi(TAG, "filP=" + KsRewardVideoAdapter.this.config.getFloorPrice());
                            MhExtSdk.logi(TAG, "ks type=" + KsRewardVideoAdapter.this.config.getPriceType() + " p1=" + req + " p2=" + resp + " p3=" + billing);
                            // A floor of 0 or less skips validation. Otherwise an invalid price is
                            // reported with load-fail code 5, and an ECPM-or-default under the
                            // floor with code 1. For example, with a floor of 500, an ad ECPM of 0
                            // and a default of 300, req becomes 300 and fails. Rejected ads never
                            // reach rewardAd.
                            if (KsRewardVideoAdapter.this.config.getFloorPrice() > 0) {
                                if (isPriceInvalid(video)) {
                                    LogUtil.info(TAG, "ks invalid fail");
                                    reportExposureFailure(video, 0);
                                    AdReporter.reportLoadFail(context, slotIndex, posId, 3, 2,
                                            adSource, adTag, requestId, 5, adType, pinfo);
                                    if (KsRewardVideoAdapter.this.listener != null) {
                                        KsRewardVideoAdapter.this.listener.onADError(100168);
                                    }
                                } else {
                                    if (req < KsRewardVideoAdapter.this.config.getFloorPrice()) {
                                        LogUtil.info(TAG, "ks  final price load bidding fail");
                                        reportExposureFailure(video, 0);
                                        AdReporter.reportLoadFail(context, slotIndex, posId, 3, 2,
                                                adSource, adTag, requestId, 1, adType, pinfo);
                                        if (KsRewardVideoAdapter.this.listener != null) {
                                            KsRewardVideoAdapter.this.listener.onADError(100168);
                                        }
                                    } else {
                                        // Only this branch and the no-floor branch below cache the
                                        // ad. They report load-success codes 2 and 1 respectively.
                                        rewardAd = video;
                                        LogUtil.info(TAG, "ks  final price bidding success");
                                        AdReporter.reportLoadSuccess(context, slotIndex, posId, 3, 2,
                                                adSource, adTag, requestId, 2, adType,
                                                pinfo);
                                        if (KsRewardVideoAdapter.this.listener != null) {
                                            KsRewardVideoAdapter.this.listener.onADCached();
                                        }
                                    }
                                }
                            } else {
                                LogUtil.info(TAG, "ks no final price load success");
                                rewardAd = video;
                                AdReporter.reportLoadSuccess(context, slotIndex, posId, 3, 2,
                                        adSource, adTag, requestId, 1, adType,
                                        pinfo);
                                if (KsRewardVideoAdapter.this.listener != null) {
                                    KsRewardVideoAdapter.this.listener.onADCached();
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.error(TAG, "ks load Exception", e);
                            AdReporter.reportLoadFail(context, slotIndex, posId, 3, 2, adSource,
                                    adTag, requestId, 6, adType,
                                    null);
                            if (KsRewardVideoAdapter.this.listener != null) {
                                KsRewardVideoAdapter.this.listener.onADError(100168);
                            }
                        }
                    }
                }

                @Override
                public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onADError(100167);
            }
        }

    }

    /**
     * Applies only to price type 1. The ad is invalid when both its own ECPM and the configured
     * default are below 1. Exceptions count as valid.
     */
    private boolean isPriceInvalid(final KsRewardVideoAd video) {
        try {
            if (config.getPriceType() == 1) {
                int ecpm = getEcpmOrDefault(video);
                if (ecpm < 1) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Types 0 and 2 settle at the fixed price, type 1 at the discounted price, and any other type
     * (or an exception) at 0.
     */
    private int getSettlePrice(final KsRewardVideoAd video) {
        try {
            if (config.getPriceType() == 0) {
                return config.getFixedPrice();
            }else if (config.getPriceType() == 1) {
                return getDiscountedPrice(video);
            }else if (config.getPriceType() == 2) {
                return config.getFixedPrice();
            }
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Unlike getSettlePrice, type 0 returns -1 here.
     */
    private int resolvePrice(final KsRewardVideoAd video) {
        try {
            if (config.getPriceType() == 0) {
                return -1;
            }else if (config.getPriceType() == 1) {
                return getDiscountedPrice(video);
            }else if (config.getPriceType() == 2) {
                return config.getFixedPrice();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Uses the ad's ECPM when it is at least 1 and otherwise the configured default, returned
     * unchecked even if that is 0. A null ad or an exception gives 0.
     */
    private int getEcpmOrDefault(final KsRewardVideoAd video) {
        if (video != null) {
            try {
                int ecpm = video.getECPM();
                if (ecpm < 1) {
                    ecpm = config.getDefaultPrice();
                }
                return ecpm;
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Returns the raw ECPM with no default fallback. The notification methods use this to decide
     * whether the ad has a real bid.
     */
    private int readEcpm(KsRewardVideoAd video) {
        if (video != null) {
            try {
                return video.getECPM();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * The passed winPrice and lossReason are only logged. The failure sent to the SDK carries
     * getWinPrice(), and nothing is sent when there is no ad or the raw ECPM is 0 or less.
     */
    @Override
    public void sendLossNotification(int winPrice, int lossReason) {
        LogUtil.info(TAG, "ks sendLossNotification price=" + winPrice + " reason=" + lossReason);
        try {
            int ecpm = readEcpm(rewardAd);
            if (ecpm <= 0) {
                LogUtil.debug(TAG, "ks sendLossNotification not need");
                return;
            }
            LogUtil.info(TAG, "ks sendLossNotification price=" + winPrice + " reason=" + lossReason);
            reportExposureFailure(rewardAd, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Multiplies the ECPM or default by PriceUtil.randomMultiplier() and truncates toward zero, so
     * 999 × 1.5 = 1498.5 becomes 1498.
     */
    private int getWinPrice() {
        int v = getEcpmOrDefault(rewardAd);
        v = (int) (v * PriceUtil.randomMultiplier());
        return v;
    }

    /**
     * Sets the ad's bid ECPM to its own raw ECPM rather than the passed price. It is skipped when
     * no ad is cached or the ECPM is 0 or less.
     */
    @Override
    public void sendWinNotification(int price) {
        LogUtil.info(TAG, "ks sendWinNotification price=" + price);
        try {
            int ecpm = readEcpm(rewardAd);
            KsRewardVideoAd cpmAd = rewardAd;
            if (cpmAd != null && ecpm > 0) {
                cpmAd.setBidEcpm(ecpm);
            }
        } catch (Throwable e) {
        }
    }
}

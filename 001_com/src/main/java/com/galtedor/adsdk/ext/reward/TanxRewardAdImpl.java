/*
 * Adapts a Tanx reward-video express ad to the RewardAdapter contract. load builds an ad slot from
 * the AdConfig and asks the Tanx loader for ads. It prices the first ad returned and either keeps
 * it or rejects it against the configured floor. A kept ad is held in rewardAd, which the pricing
 * helpers, show, the win/loss notifications and the reporters all read, so load must succeed
 * before show or any bid call has an effect. Every price starts from the ad's bid price and is
 * then replaced or adjusted by AdConfig values according to its price type. Lifecycle events go to
 * the AdapterListener and to AdReporter with the identifiers captured during load.
 */
package com.galtedor.adsdk.ext.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alimm.tanx.core.ad.ad.reward.ITanxRewardVideoAd;
import com.alimm.tanx.core.ad.ad.reward.model.VideoParam;
import com.alimm.tanx.core.ad.ad.template.rendering.reward.ITanxRewardExpressAd;
import com.alimm.tanx.core.ad.bean.RewardParam;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.ad.listener.ITanxAdLoader;
import com.alimm.tanx.core.ad.view.TanxAdView;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.core.request.TanxPlayerError;
import com.alimm.tanx.ui.TanxSdk;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.init.AdCacheManager;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TanxRewardAdImpl implements RewardAdapter {

    /**
     * Taken from AdConfig in load and used for reports and for creating loaders. destroy sets it
     * to null, so any later report or loader call receives null.
     */
    private Context context;
    /**
     * ITanxRewardExpressAd 缓存
     */
    private ITanxRewardExpressAd rewardAd;
    /**
     * Set in load. The pricing helpers read it inside try blocks, so before load they return their
     * fallback values instead of failing.
     */
    private AdConfig adParams;
    private AdapterListener listener;
    /**
     * Copied from AdConfig.getSequence in load and passed unchanged to every AdReporter call.
     */
    private int sourceType = 0;
    /**
     * Stays null until onLoaded receives at least one ad. Each such load replaces it with a newly
     * generated id.
     */
    private String requestId;
    private String adSpaceId;
    private String mediaId;
    private String placeId;


    @Override
    public int getPrice() {
        // Returns the discounted price of the cached ad. With no ad loaded the result is 0,
        // because getWinPrice returns 0 for a null ad.
        int price = getDiscountedPrice(rewardAd);
        return price;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void onStart() {

        // The literals 3 and 4 match the adType and platform values that buildAdResult fills in.
        // Every report in this class passes them in this order.
        AdReporter.reportStart(context, sourceType, adSpaceId, 3, 4, mediaId, placeId, requestId);
    }


    @Override
    public int getBidPrice() {
        return getTypePrice(rewardAd);
    }

    /**
     * Maps the configured price type to the price offered in bidding. Type 0 gives -1, type 1
     * gives the discounted ad price, and type 2 gives the fixed price. Any other type, or an
     * exception such as no config yet, gives 0. Example: type 1, bid 500 and a normalized discount
     * of 0.2 give 400.
     */
    private int getTypePrice(ITanxRewardExpressAd ad) {

        try {


            if (adParams.getPriceType() == 0) {
                return -1;
            } else if (adParams.getPriceType() == 1) {
                return getDiscountedPrice(ad);
            } else if (adParams.getPriceType() == 2) {
                return adParams.getFixedPrice();
            }
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    public void onSuccess() {
        AdReporter.reportSuccess(context, sourceType, adSpaceId, 3, 4, mediaId, placeId, requestId);
    }

    @Override
    public void onFailure() {
        // With an ad cached, the failure report carries the full price breakdown. Otherwise the
        // overload without price info is used.
        try {

            if (rewardAd != null) {
                AdPriceInfo adPriceInfo = buildAdInfo(getWinPrice(rewardAd),
                        getTypePrice(rewardAd), getFallbackPrice(rewardAd), getBidPrice6(rewardAd), getDiscountedPrice(rewardAd));

                AdReporter.reportFailure(context, sourceType, adSpaceId, 3, 4,
                        mediaId, placeId, requestId, adPriceInfo);

            } else {
                AdReporter.reportFailure(context, sourceType, adSpaceId, 3, 4,
                        mediaId, placeId, requestId);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void reportBidFail() {
        try {

            // A loss is sent to the SDK only when the ad has a positive raw bid price.
            // getBidPrice6 returns 0 for a null ad, so nothing is sent before a successful load.
            if (getBidPrice6(rewardAd) > 0) {
                LogUtil.info("galtedor_TnxRVAI", "tanx bidFail ");
                reportLossBidding(rewardAd, 1);
            } else {
                LogUtil.debug("galtedor_TnxRVAI", "tanx bidFail not need");
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void sendLossNotification(int price, int reason) {

        LogUtil.info("galtedor_TnxRVAI", "tanx sendLossNotification price=" + price + " reason=" + reason);
        try {

            // The price and reason arguments appear only in the log. The loss sent to the SDK uses
            // reportLossBidding with reason 1 and its own computed price.
            if (getBidPrice6(rewardAd) > 0) {
                LogUtil.info("galtedor_TnxRVAI", "tanx sendLossNotification price=" + price + " reason=" + reason);
                reportLossBidding(rewardAd, 1);
            } else {
                LogUtil.debug("galtedor_TnxRVAI", "tanx sendLossNotification not need");
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void sendWinNotification(int price) {
        LogUtil.info("galtedor_TnxRVAI", "tanx sendWinNotification price=" + price);
        try {

            // This uses the same positive-bid gate as the loss path. The win price sent to the SDK
            // comes from getWinPrice, not from the price argument.
            if (getBidPrice6(rewardAd) > 0) {
                LogUtil.info("galtedor_TnxRVAI", "tanx bidFail ");
                reportWinBidding(rewardAd);
            } else {
                LogUtil.debug("galtedor_TnxRVAI", "tanx bidFail not need");
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Marks the ad's bidding info as won with the win price and attaches it to the ad. It then
     * submits a one-element list through a newly created loader, whose callback only logs. Nothing
     * happens when the ad or its bidding info is null, and any throwable is swallowed.
     */
    private void reportWinBidding(ITanxRewardExpressAd ad) {
        try {
            if (ad != null) {
                TanxBiddingInfo info = ad.getBiddingInfo();
                if (info != null) {
                    info.setBidResult(true);
                    info.setWinPrice(getWinPrice(ad));
                    ad.setBiddingResult(info);
                    List<ITanxRewardExpressAd> objects = new ArrayList<>();
                    objects.add(ad);
                    TanxSdk.getSDKManager().createAdLoader(context).biddingResult(objects, result -> logWinBidding(result));
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Mirrors reportWinBidding, but sets bidResult to false and fills the win-price field from
     * getLossPrice.
     */
    private void reportLossBidding(ITanxRewardExpressAd ad, int reason) {
        try {

            if (ad != null) {
                TanxBiddingInfo info = ad.getBiddingInfo();
                if (info != null) {
                    info.setBidResult(false);
                    // The loss price is the win price scaled by PriceUtil.randomMultiplier, so
                    // repeated loss reports for the same ad can carry different values.
                    info.setWinPrice(getLossPrice(ad));
                    ad.setBiddingResult(info);
                    List<ITanxRewardExpressAd> objects = new ArrayList<>();
                    objects.add(ad);
                    TanxSdk.getSDKManager().createAdLoader(context).biddingResult(objects, result -> logLossBidding(result));
                }

            }
        } catch (Throwable e) {
        }
    }

    /**
     * Logs success for any non-empty result list, and fail for a null or empty one.
     */
    private static void logWinBidding(List result) {
        String desc = "";
        try {

            if (result != null && result.size() > 0) {
                desc = "tanx  biddingResult success";
            } else {
                desc = "tanx  biddingResult fail";

            }

            LogUtil.info("galtedor_TnxRVAI", desc);
        } catch (Exception e) {
        }
    }

    /**
     * Applies the same rule as logWinBidding, here for the loss callback.
     */
    private static void logLossBidding(List result) {

        String desc = "";
        try {

            if (result != null && result.size() > 0) {
                desc = "tanx  biddingResult success";
            } else {
                desc = "tanx  biddingResult fail";
            }

            LogUtil.info("galtedor_TnxRVAI", desc);

        } catch (Exception e) {
        }

    }

    /**
     * Truncates the ad's bid price to int. A result below 1, such as 0, a negative value or 0.5
     * truncated to 0, is replaced by the configured default price. Returns 0 for a null ad, and
     * also when reading the bid info or the config throws.
     */
    private int getWinPrice(ITanxRewardExpressAd ad) {

        try {

            if (ad != null) {
                int price = (int) ad.getBidInfo().getBidPrice();
                // 无效出价时使用配置的价格
                return price < 1 ? adParams.getDefaultPrice() : price;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Example: a win price of 1000 and a multiplier of 0.9 give 900, with the product truncated
     * toward zero.
     */
    private int getLossPrice(ITanxRewardExpressAd ad) {

        return (int) (getWinPrice(ad) * PriceUtil.randomMultiplier());
    }

    /**
     * The config-derived fields are filled only when adParams is set. p1 to p5 are stored in
     * argument order, so callers must pass win, type, fallback, raw bid and discounted prices in
     * that order.
     */
    private AdPriceInfo buildAdInfo(int winPrice, int price2, int fallbackPrice, int p6, int discountedPrice) {
        AdPriceInfo adInfo = new AdPriceInfo();
        if (adParams != null) {
            adInfo.floorPrice = adParams.getFloorPrice();
            adInfo.defaultPrice = adParams.getDefaultPrice();
            adInfo.fixedPrice = adParams.getFixedPrice();
            adInfo.priceType = adParams.getPriceType();
            adInfo.discountRate = adParams.getDiscountRate();
        }
        adInfo.p1 = winPrice;
        adInfo.p2 = price2;
        adInfo.p3 = fallbackPrice;
        adInfo.p4 = p6;
        adInfo.p5 = discountedPrice;
        return adInfo;
    }

    /**
     * Applies the normalized discount rate to the win price and clamps the result at 0. For
     * example, win price 800 with a normalized ratio of 0.25 gives 600, and a ratio above 1 is
     * clamped to 0. Any exception, including a missing config, yields 0.
     */
    private int getDiscountedPrice(ITanxRewardExpressAd ad) {

        try {

            return Math.max((int) (getWinPrice(ad) * (1 - PriceUtil.normalizeRatio(adParams.getDiscountRate()))), 0);
        } catch (Exception e) {

            return 0;
        }
    }


    /**
     * Returns the raw bid price truncated to int, without the default-price substitution done by
     * getWinPrice. It is 0 for a null ad or when reading the price throws. The bid notification
     * methods use it to decide whether a result is sent to the SDK.
     */
    private int getBidPrice6(ITanxRewardExpressAd ad) {

        int price = 0;
        if (ad != null) {
            try {
                price = (int) ad.getBidInfo().getBidPrice();
                return price;
            } catch (Exception e) {
            }
        }
        return price;
    }

    /**
     * Differs from getTypePrice only for price type 0, where it returns the fixed price instead of
     * -1. Unknown types and exceptions give 0.
     */
    private int getFallbackPrice(ITanxRewardExpressAd ad) {

        try {

            if (adParams.getPriceType() == 0) {
                return adParams.getFixedPrice();
            } else if (adParams.getPriceType() == 1) {
                return getDiscountedPrice(ad);
            } else if (adParams.getPriceType() == 2) {
                return adParams.getFixedPrice();
            }
        } catch (Exception e) {

        }
        return 0;
    }


    /**
     * True only for price type 1 with a win price below 1. That case arises only when the bid is
     * below 1 and the configured default price is also below 1. Exceptions give false.
     */
    private boolean isLowPrice(ITanxRewardExpressAd ad) {
        try {
            if (adParams.getPriceType() == 1 && getWinPrice(ad) < 1) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Collects identifiers for listener callbacks. requestId is read at call time, so it reflects
     * the most recent non-empty load.
     */
    private AdInfo buildAdResult() {
        AdInfo adInfo = new AdInfo();
        adInfo.platform = 4;
        adInfo.adType = 3;
        adInfo.requestId = getRequestId();
        adInfo.appId = mediaId;
        adInfo.posId = placeId;
        adInfo.adId = adSpaceId;
        return adInfo;
    }

    @Override
    public void destroy() {
        // Detaches the playback listener and drops the context. rewardAd, adParams and listener
        // keep their values.
        try {
            if (rewardAd != null) {
                rewardAd.setOnRewardAdListener(null);
            }
            this.context = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void show(Context context) {
        // Without a cached ad, the show-error callback is used. The failures further down go
        // through onADError instead.
        if (rewardAd == null) {
            if (listener != null) {
                listener.onADShowError(100165);
            }
            return;
        }
        // showAd takes an Activity, so any other Context is rejected before the ad is touched.
        if (context instanceof Activity) {
            try {
                VideoParam param = new VideoParam();
                param.mute = adParams.isMute();
                // The playback listener is attached just before showing, so each show installs a
                // fresh handler bound to this instance.
                rewardAd.setOnRewardAdListener(createRewardListener());
                rewardAd.showAd((Activity) context, param);
            } catch (Throwable e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onADError(100166);
                }
            }

        } else {
            LogUtil.info("galtedor_TnxRVAI", "need activity to show");
            if (listener != null) {
                listener.onADError(100164);
            }

        }

    }

    /**
     * Builds the playback listener. Its callbacks read the instance fields at call time, so they
     * see the current rewardAd, listener and context.
     */
    private ITanxRewardExpressAd.OnRewardAdListener createRewardListener() {

        return new ITanxRewardExpressAd.OnRewardAdListener() {
            @Override
            public void onAdShow(ITanxRewardVideoAd adInfo) {
                LogUtil.info("galtedor_TnxRVAI", "onAdShow");

                // When an ad is cached, the exposure goes to the listener and to AdReporter with
                // the full price breakdown. With no ad, only the short report is sent and the
                // listener is not told.
                if (rewardAd != null) {
                    AdPriceInfo adInfo2 = buildAdInfo(
                            getWinPrice(rewardAd),
                            getTypePrice(rewardAd), getFallbackPrice(rewardAd), getBidPrice6(rewardAd), getDiscountedPrice(rewardAd));

                    if (listener != null) {
                        listener.onADExposure(adInfo2, buildAdResult());
                    }

                    AdReporter.reportExposure(context, sourceType, adSpaceId, 3, 4,
                            mediaId, placeId, requestId, adInfo2);


                } else {
                    AdReporter.reportExposure(context, sourceType, adSpaceId, 3, 4,
                            mediaId, placeId, requestId);
                }

            }

            @Override
            public void onAdClicked(TanxAdView tanxAdView, ITanxRewardVideoAd adInfo) {
                LogUtil.info("galtedor_TnxRVAI", "onAdClicked");

                // The listener call and the report sit in separate try blocks, so an exception in
                // one does not skip the other.
                try {

                    if (listener != null) {
                        listener.onADClicked(buildAdResult());
                    }
                } catch (Exception e) {

                }
                try {
                    if (rewardAd != null) {
                        AdPriceInfo adInfo2 = buildAdInfo(
                                getWinPrice(rewardAd),
                                getTypePrice(rewardAd), getFallbackPrice(rewardAd), getBidPrice6(rewardAd), getDiscountedPrice(rewardAd));

                        AdReporter.reportClick(context, sourceType, adSpaceId, 3, 4,
                                mediaId, placeId, requestId, adInfo2);
                    } else {
                        AdReporter.reportClick(context, sourceType, adSpaceId, 3, 4,
                                mediaId, placeId, requestId);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdClose() {
                LogUtil.info("galtedor_TnxRVAI", "onAdClose");

                if (listener != null) {
                    listener.onADClose();
                }
            }

            @Override
            public void onError(TanxError tanxError) {

                try {
                    LogUtil.info("galtedor_TnxRVAI", "onError " + tanxError.getMessage() + " code==" + tanxError.getCode());
                    // Error code 6402 is passed on as a close rather than an error. Any other
                    // code, or an exception while reading the error, falls through to onADError.
                    if (tanxError.getCode() == 6402) {
                        if (listener != null) {
                            listener.onADClose();
                        }
                        return;
                    }
                } catch (Exception e) {

                }
                if (listener != null) {
                    listener.onADError(100168);
                }

            }

            @Override
            public void onRewardArrived(boolean isValid, int rewardType, Map<String, Object> extraInfo) {
                LogUtil.info("galtedor_TnxRVAI", "isRewardValid=" + isValid + "  rewardType==" + rewardType);
                // A reward is passed on only when the SDK marks it valid and the reward type is
                // positive. In that case onReward is immediately followed by onADClose.
                if (isValid) {
                    if (rewardType > 0) {
                        if (listener != null) {
                            listener.onReward();
                            listener.onADClose();
                        }
                    } else {
                        LogUtil.debug("galtedor_TnxRVAI", "rewardType==" + rewardType + "  ignore onReward");
                    }
                }
                // The extra reward info is flattened into key:value pairs, each followed by a
                // comma, and used for logging only.
                if (extraInfo != null) {
                    try {
                        String logS = "";
                        Iterator<Map.Entry<String, Object>> it = extraInfo.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Object> entry = it.next();
                            logS += entry.getKey() + ":" + entry.getValue() + ",";
                        }
                        MhExtSdk.logi("galtedor_TnxRVAI", logS);
                    } catch (Exception e) {

                    }

                }
            }

            @Override
            public void onSkippedVideo() {
                LogUtil.info("galtedor_TnxRVAI", "onSkippedVideo");
            }

            @Override
            public void onVideoComplete() {
                LogUtil.info("galtedor_TnxRVAI", "onVideoComplete");
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            // Player errors are only logged; the listener is not notified here.
            @Override
            public void onVideoError(TanxPlayerError tanxPlayerError) {
                LogUtil.info("galtedor_TnxRVAI", "onVideoError");
            }
        };
    }


    @Override
    public void load(AdConfig adParams, AdapterListener listener) {

        // These fields are set before the availability check, so every later path, including the
        // early error, sees this config and listener.
        context = adParams.getContext();
        this.listener = listener;
        this.adParams = adParams;
        // When the SDK is unavailable, no loader is created and the listener gets an error
        // immediately.
        if (SdkSwitch.isTanxAvailable()) {
            // AdCacheManager is asked to initialize the SDK with this config before every load
            // attempt.
            AdCacheManager.initTanxSdk(context, adParams);
            String mediaUid;
            try {
                sourceType = adParams.getSequence();
                adSpaceId = this.adParams.getAdId();
                this.mediaId = adParams.getAppId();
                this.placeId = adParams.getPosId();
                // The media uid is the first 15 characters of the MD5 of the user id, or empty
                // when the hash is empty.
                String s = MhExtSdk.md5(adParams.getUid());

                mediaUid = TextUtils.isEmpty(s) ? "" : s.substring(0, 15);
                // Captured here so the load-result reports inside the callbacks can include the
                // price type.
                int adType = adParams.getPriceType();
                // The slot requests WiFi caching and playback, autoplay and the reward options,
                // and passes the mute flag from the config.
                TanxAdSlot adSlot = new TanxAdSlot.Builder().pid(adParams.getPosId()).
                        setMediaUid(mediaUid)
                        .setCacheUnderWifi(true)
                        .setPlayUnderWifi(true)
                        .setNotAutoPlay(false)
                        .setRewardParam(new RewardParam(true, true, true))
                        .setVideoParam(new VideoParam(adParams.isMute()))
                        .build();

                TanxSdk.getSDKManager().createAdLoader(context).loadRewardAd(adSlot, new ITanxAdLoader.OnRewardAdLoadListener<ITanxRewardExpressAd>() {
                    @Override
                    public void onLoaded(List<ITanxRewardExpressAd> ads) {
                        LogUtil.info("galtedor_TnxRVAI", "onLoaded");

                        try {
                            if (ads != null && ads.size() > 0) {
                                // A fresh request id is created for each non-empty result before
                                // any report, so the load-fail or load-success report below
                                // carries it.
                                requestId = IdGenerator.generate();
                                // Only the first ad in the list is considered; any others are
                                // ignored.
                                ITanxRewardExpressAd ad = ads.get(0);
                                int p1 = getWinPrice(ad);
                                int p2 = getTypePrice(ad);
                                int p3 = getFallbackPrice(ad);
                                AdPriceInfo info = buildAdInfo(p1, p2, p3,
                                        getBidPrice6(ad), getDiscountedPrice(ad));
                                MhExtSdk.logi("galtedor_TnxRVAI", "filP=" + adParams.getFloorPrice());
                                MhExtSdk.logi("galtedor_TnxRVAI", "tanx type=" + adParams.getPriceType() + " p1=" + p1 + " p2=" + p2 + " p3=" + p3);

                                // The floor checks run only when a positive floor is configured.
                                // An invalid price under type 1 is rejected first and reported
                                // with 5. Otherwise a win price below the floor is rejected and
                                // reported with 1, for example floor 300 against win price 250.
                                // Both paths send a loss to the SDK and leave rewardAd unchanged.
                                if (adParams.getFloorPrice() > 0) {
                                    if (isLowPrice(ad)) {
                                        LogUtil.info("galtedor_TnxRVAI", "tanx invalid fail");
                                        reportLossBidding(ad, 0);
                                        AdReporter.reportLoadFail(context, sourceType, adSpaceId, 3, 4, mediaId, placeId, requestId, 5, adType, info);

                                        if (listener != null) {
                                            listener.onADError(100176);
                                        }
                                        return;
                                    } else if (p1 < adParams.getFloorPrice()) {
                                        reportLossBidding(ad, 0);
                                        LogUtil.info("galtedor_TnxRVAI", "tanx  final price load bidding fail");
                                        AdReporter.reportLoadFail(context, sourceType, adSpaceId, 3, 4, mediaId, placeId, requestId, 1, adType, info);
                                        if (listener != null) {
                                            listener.onADError(100176);
                                        }
                                        return;
                                    }
                                }
                                // The ad is cached only after it passes the floor checks, so from
                                // here on show and the bid calls can use it.
                                TanxRewardAdImpl.this.rewardAd = ad;
                                LogUtil.info("galtedor_TnxRVAI", "ks  final price bidding success");
                                // The success report passes 2 when a floor was applied and 1 when
                                // it was not.
                                if (adParams.getFloorPrice() > 0) {
                                    AdReporter.reportLoadSuccess(context, sourceType, adSpaceId, 3, 4,
                                            mediaId, placeId, requestId, 2, adType, info);
                                } else {
                                    AdReporter.reportLoadSuccess(context, sourceType, adSpaceId, 3, 4,
                                            mediaId, placeId, requestId, 1, adType, info);
                                }
                                if (listener != null) {
                                    listener.onADCached();
                                }


                            } else {
                                LogUtil.info("galtedor_TnxRVAI", "tanx no ad");
                                if (listener != null) {
                                    listener.onADError(100172);
                                }
                            }
                        } catch (Exception e) {
                            // An exception while handling the result is reported as a load failure
                            // with 6 and no price info.
                            LogUtil.error("galtedor_TnxRVAI", "tanx load Exception", e);
                            AdReporter.reportLoadFail(context, sourceType, adSpaceId, 3, 4, mediaId, placeId, requestId, 6, adType, null);
                            if (listener != null) {
                                listener.onADError(100168);
                            }

                        }
                    }

                    @Override
                    public void onError(TanxError tanxError) {
                        if (tanxError != null) {
                            try {
                                LogUtil.info("galtedor_TnxRVAI", "onError error code=" + tanxError.getCode() + " " + tanxError.getMessage());
                            } catch (Exception e) {

                            }
                        }
                        // SDK load errors are logged and passed to the listener; no AdReporter
                        // load-fail report is made for them.
                        if (listener != null) {
                            listener.onADError(100167);
                        }
                    }

                    @Override
                    public void onRewardVideoCached(ITanxRewardExpressAd ad) {
                        // Video caching is only logged; success is decided in onLoaded alone.
                        LogUtil.info("galtedor_TnxRVAI", "onRewardVideoCached");

                    }

                    @Override
                    public void onTimeOut() {
                        LogUtil.info("galtedor_TnxRVAI", "onError onTimeOut");
                        if (listener != null) {
                            listener.onADError(100173);
                        }
                    }
                }, 1000L);

            } catch (Throwable e) {
                // Any throwable while building the slot or starting the load reaches the listener
                // with the same code as an SDK load error.
                e.printStackTrace();
                if (listener != null) {
                    listener.onADError(100167);
                }
            }

        } else {
            LogUtil.info("galtedor_TnxRVAI", "getAd, Tnx aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }
        }
    }
}

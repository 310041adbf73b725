/*
 * Adapts the Tanx table-screen ad loader to the InterstitialAdapter contract. load() initializes
 * the SDK and requests one slot. Its onLoaded callback derives a set of prices from the first ad's
 * bid info and AdConfig, checks them against the floor price, reports the outcome through
 * AdReporter, and only then keeps that ad in tanxAd. show() displays the stored ad on the Activity
 * held in context and forwards exposure, click, close and error events to the InterstitialListener
 * with freshly computed price info. Win and loss notifications write a bid result and a computed
 * win price back into the ad and send it through the same adLoader. Later calls read the config,
 * ids, loader and context that load() stores, and clear() drops the ad, loader and context.
 */
package com.galtedor.adsdk.ext.interstitial;

import android.app.Activity;
import android.content.Context;

import com.alimm.tanx.core.ad.ITanxAd;
import com.alimm.tanx.core.ad.ad.reward.model.VideoParam;
import com.alimm.tanx.core.ad.ad.table.screen.model.TableScreenParam;
import com.alimm.tanx.core.ad.ad.template.rendering.table.screen.ITanxTableScreenExpressAd;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.ad.listener.ITanxAdLoader;
import com.alimm.tanx.core.ad.view.TanxAdView;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.ui.TanxSdk;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdInfo;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.ext.init.AdCacheManager;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

import java.util.ArrayList;
import java.util.List;

public class TanxInterstitialAd implements InterstitialAdapter {
    /**
     * Created in load() and reused by notifyBidWin and notifyBidLose to send bidding results; both
     * return early while it is null, as after clear().
     */
    private ITanxAdLoader adLoader;
    private String appId;
    private AdConfig adConfig;
    private InterstitialListener listener;
    private String placementId;
    /**
     * Holds the first ad of a load that passed the floor checks. It is null before that, after a
     * failed check and after clear(), so show() then reports 100172 and the price getters fall
     * back to 0 or a config value.
     */
    private ITanxTableScreenExpressAd tanxAd;
    /**
     * Set only when onLoaded receives at least one ad. Every report and buildAdInfo reuse it, so
     * reports made earlier carry null.
     */
    private String requestId;
    private Context context;
    private String slotId;
    /**
     * Copied from adConfig.getSequence() and passed as the second argument of every AdReporter
     * call.
     */
    private int sourceType = 0;



    /**
     * Raw bid price with no default substitution, with the long narrowed to int. A null ad or any
     * exception, such as missing bid info, gives 0. The notification methods treat a result above
     * 0 as the sign that a bidding report is needed.
     */
    private int getBidPrice2(ITanxAd ad) {
        if (ad != null) {
            try {
                long bidPrice = ad.getBidInfo().getBidPrice();
                return (int) bidPrice;
            } catch (Exception e) {
            }
        }
        return 0;
    }


    /**
     * Copies the config pricing fields only when adConfig is set, then stores the five prices in
     * p1..p5 in argument order. Callers differ on p2: load and click pass resolvePrice, while
     * exposure passes the settlement price.
     */
    private AdPriceInfo buildReportInfo(int price, int ecpm, int fallbackPrice, int bidPrice, int settlementPrice) {
        AdPriceInfo reportInfo = new AdPriceInfo();
        if (adConfig != null) {
            reportInfo.floorPrice = adConfig.getFloorPrice();
            reportInfo.defaultPrice = adConfig.getDefaultPrice();
            reportInfo.fixedPrice = adConfig.getFixedPrice();
            reportInfo.priceType = adConfig.getPriceType();
            reportInfo.discountRate = adConfig.getDiscountRate();
        }
        reportInfo.p1 = price;
        reportInfo.p2 = ecpm;
        reportInfo.p3 = fallbackPrice;
        reportInfo.p4 = bidPrice;
        reportInfo.p5 = settlementPrice;
        return reportInfo;
    }



    /**
     * Marks the bid as won, sets the win price to computeEcpm and sends a one-element list through
     * adLoader.biddingResult. Nothing is sent when the ad has no bidding info, and every throwable
     * is swallowed so the caller's flow continues.
     */
    private void notifyBidWin(ITanxTableScreenExpressAd ad) {
        try {
            if (ad == null || adLoader == null) {
                return;
            }

            // 获取竞价信息
            TanxBiddingInfo biddingInfo = ad.getBiddingInfo();
            if (biddingInfo != null) {
                // 设置竞价结果为成功
                biddingInfo.setBidResult(true);
                // 设置最终成交价格: ECPM
                biddingInfo.setWinPrice(computeEcpm(ad));
                // 回写竞价信息
                ad.setBiddingResult(biddingInfo);

                // 创建广告列表用于上报
                List<ITanxTableScreenExpressAd> ads = new ArrayList<>();
                ads.add(ad);

                // 向ADX上报竞价结果
                adLoader.biddingResult(ads, list -> logBidResultCallback(list));
            }
        } catch (Throwable t) {
        }
    }



    /**
     * Mirrors notifyBidWin but sets the bid result to false. The win price written is still
     * computeEcpm of the ad.
     */
    private void notifyBidLose(ITanxTableScreenExpressAd ad, int n) {
        try {
            if (ad == null || adLoader == null) {
                return;
            }

            // 获取竞价信息
            TanxBiddingInfo biddingInfo = ad.getBiddingInfo();
            if (biddingInfo != null) {
                // 设置竞价结果为失败
                biddingInfo.setBidResult(false);
                // 设置最终成交价格: ECPM
                biddingInfo.setWinPrice(computeEcpm(ad));
                // 回写竞价信息
                ad.setBiddingResult(biddingInfo);

                // 创建广告列表用于上报
                List<ITanxTableScreenExpressAd> ads = new ArrayList<>();
                ads.add(ad);

                // 向ADX上报竞价结果
                adLoader.biddingResult(ads, list -> logBidResult(list));
            }
        } catch (Throwable t) {
        }
    }



    /**
     * Result callback for loss reports: a null or empty returned list is logged as fail, anything
     * else as success.
     */
    private static void logBidResult(List list) {
        try {
            if (list == null || list == null || list.size() <= 0) {
                LogUtil.info("galtedor_interstitial", "tanx  biddingResult fail");
            } else {
                LogUtil.info("galtedor_interstitial", "tanx  biddingResult success");
            }
        } catch (Exception e) {
        }
    }


    /**
     * Maps the price type to a price: 0 gives -1, 1 gives the settlement price and 2 gives the
     * configured fixed price. Any other type, or an exception such as a null adConfig, gives 0.
     * For example, type 2 with fixed price 500 returns 500 whatever the bid.
     */
    private int resolvePrice(ITanxAd ad) {
        try {
            // 按价格类型返回价格
            if (this.adConfig.getPriceType() == 0) {
                return -1;
            }

            if (this.adConfig.getPriceType() == 1) {
                return getSettlementPrice(ad);
            }

            if (this.adConfig.getPriceType() == 2) {
                return this.adConfig.getFixedPrice();
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }


    /**
     * Multiplies getPriceOrDefault by PriceUtil.randomMultiplier() and truncates to int. This
     * product, not the raw bid, becomes the win price in both win and loss notifications.
     */
    private int computeEcpm(ITanxTableScreenExpressAd ad) {
        return (int)(PriceUtil.randomMultiplier() * (float) getPriceOrDefault(ad));
    }

    /**
     * Result callback for win reports, with the same null or empty test as logBidResult.
     */
    private static void logBidResultCallback(List list) {
        try {
            if (list == null || list == null || list.size() <= 0) {
                LogUtil.info("galtedor_interstitial", "tanx  biddingResult fail");
            } else {
                LogUtil.info("galtedor_interstitial", "tanx  biddingResult success");
            }
        } catch (Exception e) {
        }
    }

    // ==================== 竞价相关辅助方法 ====================

    private int getPriceOrDefault(ITanxAd ad) {
        // A bid below 1 is replaced by the config's default price, so bid 0 with default 300 gives
        // 300, and bid 450 gives 450. A null ad, missing bid info or null adConfig throws inside
        // and gives 0.
        try {
            int bidPrice = (int) ad.getBidInfo().getBidPrice();
            return bidPrice < 1 ? adConfig.getDefaultPrice() : bidPrice;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A null or empty list reports 100172. Otherwise the first ad is stored and onADReceive fires,
     * which is the point after which show() can succeed.
     */
    private void handleLoadedAds(List<ITanxTableScreenExpressAd> ads) {
        try {
            if (ads == null || ads.size() == 0) {
                if (listener != null) {
                    listener.onADError(100172);
                }
                return;
            }
            tanxAd = ads.get(0);
            if (listener != null) {
                listener.onADReceive();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Discounted price: getPriceOrDefault × (1 − normalizeRatio(discountRate)), truncated and
     * clamped at 0. If the ratio came back as 0.2, a price of 1000 gives 800; a ratio above 1
     * makes the product negative, and the clamp turns it into 0.
     */
    private int getSettlementPrice(ITanxAd ad) {
        try {
            int bidPrice = getPriceOrDefault(ad);
            float reduce = 1.0F - PriceUtil.normalizeRatio(adConfig.getDiscountRate());
            return Math.max((int)((float) bidPrice * reduce), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same mapping as resolvePrice except that type 0 gives the fixed price instead of -1. Any
     * other type or exception gives 0. Reported as p3.
     */
    private int getFallbackPrice(ITanxAd ad) {
        try {
            if (this.adConfig.getPriceType() == 0) {
                return this.adConfig.getFixedPrice();
            }

            if (this.adConfig.getPriceType() == 1) {
                return getSettlementPrice(ad);
            }

            if (this.adConfig.getPriceType() == 2) {
                return this.adConfig.getFixedPrice();
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * True only for price type 1 when the price after default substitution is below 1, meaning
     * both bid and default are under 1. A null ad there yields 0 and so counts as invalid, while a
     * null adConfig throws on the type check and returns false.
     */
    private boolean isPriceInvalid(ITanxAd ad) {
        try {
            if (this.adConfig.getPriceType() == 1) {
                if (getPriceOrDefault(ad) < 1) {
                    return true;
                }
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Builds the event description passed to the exposure and click callbacks: fixed platform and
     * type codes plus the ids captured in load() and the current requestId.
     */
    private AdInfo buildAdInfo() {
        AdInfo adInfo = new AdInfo();
        adInfo.platform = 4;
        adInfo.adType = 3;
        adInfo.requestId = getRequestId();
        adInfo.appId = appId;
        adInfo.posId = slotId;
        adInfo.adId = placementId;
        return adInfo;
    }

    @Override
    public void clear() {
        // Removes the ad's show listener before dropping the references. listener and adConfig are
        // kept, so a later show() still reaches the listener with 100172.
        try {
            if (tanxAd != null) {
                tanxAd.setOnTableScreenAdListener(null);
            }
            tanxAd = null;
            adLoader = null;
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load(final AdConfig adConfig, InterstitialListener listener) {
        // Assigned before the availability check so that error paths and every later call see this
        // config and listener.
        this.context = adConfig.getContext();
        this.listener = listener;
        this.adConfig = adConfig;

        // Stops with 100162 before any SDK call when the Tanx library is not available.
        boolean ret = SdkSwitch.isTanxAvailable();
        if (!ret) {
            LogUtil.info("galtedor_interstitial", "getAd, tnx aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }
            return;
        }

        try {
            this.sourceType = adConfig.getSequence();
            this.placementId = this.adConfig.getAdId();
            this.appId = adConfig.getAppId();
            this.slotId = adConfig.getPosId();

            // A non-Activity context only raises 100164 and loading continues. show() later casts
            // context to Activity, and a failing cast there lands in its catch and reports 100166.
            if (!(this.context instanceof Activity)) {
                if (listener != null) {
                    listener.onADError(100164);
                }
            }

            // The SDK is initialized through AdCacheManager before the loader is created from
            // TanxSdk's manager.
            AdCacheManager.initTanxSdk(this.context, adConfig);
            // Captured once so that every report made inside the load callbacks carries the same
            // bid type.
            final int bidType = adConfig.getPriceType();

            adLoader = TanxSdk.getSDKManager().createAdLoader(context);
            // Slot for the configured position id: cache and play under wifi, auto play on, and
            // mute taken from the config.
            TanxAdSlot adSlot = new TanxAdSlot.Builder()
                    .pid(adConfig.getPosId())
                    .setCacheUnderWifi(true)
                    .setPlayUnderWifi(true)
                    .setNotAutoPlay(false)
                    .setVideoParam(new VideoParam(adConfig.isMute()))
                    .build();

            adLoader.loadTableScreenAd(adSlot, new ITanxAdLoader.OnAdLoadListener<ITanxTableScreenExpressAd>() {
                @Override
                public void onError(TanxError error) {
                    try {
                        // Error code 1 maps to 100172, and any other or null error maps to 100168.
                        // The message is logged only when the error is non-null.
                        if (error != null && error.getCode() == 1) {
                            if (TanxInterstitialAd.this.listener != null) {
                                TanxInterstitialAd.this.listener.onADError(100172);
                            }
                        } else {
                            if (TanxInterstitialAd.this.listener != null) {
                                TanxInterstitialAd.this.listener.onADError(100168);
                            }
                        }
                        if (error != null) {
                            LogUtil.info("galtedor_interstitial", "tanx error =" + error.getMessage() + "  code=" + error.getCode());
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoaded(List<ITanxTableScreenExpressAd> ads) {
                    try {
                        if (ads != null && ads.size() > 0) {
                            // Generated before pricing so that every load report for this ad,
                            // including one from the catch below, shares the id.
                            requestId = IdGenerator.generate();
                            ITanxTableScreenExpressAd ad = ads.get(0);
                            // All prices come from the first ad only. p1 is the price with default
                            // substitution, p2 follows the price type, p3 is the fallback, p4 is
                            // the raw bid and p5 is the settlement price.
                            int reportPrice = getPriceOrDefault(ad);
                            int ecpm = resolvePrice(ad);
                            int fallback = getFallbackPrice(ad);
                            int bidPrice = getBidPrice2(ad);
                            int settlement = getSettlementPrice(ad);
                            AdPriceInfo reportInfo = buildReportInfo(reportPrice, ecpm, fallback, bidPrice, settlement);

                            MhExtSdk.logi("galtedor_interstitial", "tanx type=" + TanxInterstitialAd.this.adConfig.getPriceType() + " p1=" + reportPrice + " p2=" + ecpm + " p3=" + fallback + " 截断价=" + TanxInterstitialAd.this.adConfig.getFloorPrice()
                                    + " 利润率=" + TanxInterstitialAd.this.adConfig.getDiscountRate() + " 上游广告位配置固定价=" + TanxInterstitialAd.this.adConfig.getDefaultPrice() + "  媒体广告位ecpm固定值=" + TanxInterstitialAd.this.adConfig.getFixedPrice());

                            MhExtSdk.logi("galtedor_interstitial", "filP=" + adConfig.getFloorPrice());

                            // 底价大于0时才进行价格校验
                            if (TanxInterstitialAd.this.adConfig.getFloorPrice() > 0) {
                                // With a floor above 0, the invalid-price check runs first, then
                                // p1 is compared with the floor. Each failure reports a load
                                // failure, sends 100176 and a loss notification, and returns
                                // without storing the ad. Example: type 1, floor 500, bid 0,
                                // default 300 gives p1 = 300, which is valid but below 500, so it
                                // fails.
                                if (isPriceInvalid(ad)) {
                                    LogUtil.info("galtedor_interstitial", "tanx invalid fail");
                                    AdReporter.reportLoadFail(context, sourceType, placementId, 3, 4, appId, slotId, requestId, 5,
                                            bidType, reportInfo);
                                    if (TanxInterstitialAd.this.listener != null) {
                                        TanxInterstitialAd.this.listener.onADError(100176);
                                    }
                                    notifyBidLose(ad, 0);
                                    return;
                                } else {
                                    if (reportPrice < TanxInterstitialAd.this.adConfig.getFloorPrice()) {
                                        LogUtil.info("galtedor_interstitial", "tanx  final price load bidding fail");
                                        AdReporter.reportLoadFail(context, sourceType, placementId, 3, 4, appId, slotId, requestId, 1, bidType, reportInfo);
                                        if (TanxInterstitialAd.this.listener != null) {
                                            TanxInterstitialAd.this.listener.onADError(100176);
                                        }
                                        notifyBidLose(ad, 0);
                                        return;
                                    } else {
                                        ArrayList<ITanxTableScreenExpressAd> list = new ArrayList<>();
                                        list.add(ad);
                                        LogUtil.info("galtedor_interstitial", "tanx  final price bidding success");
                                        // Success path with a floor: p1 is at least the floor, and
                                        // execution falls through to handleLoadedAds.
                                        AdReporter.reportLoadSuccess(context, sourceType, placementId, 3, 4, appId, slotId, requestId, 2, bidType, reportInfo);
                                    }
                                }
                            } else {
                                // A floor of 0 or below skips every price check, and the load is
                                // reported as successful.
                                LogUtil.info("galtedor_interstitial", "tanx success  no need bid");
                                AdReporter.reportLoadSuccess(context, sourceType, placementId, 3, 4, appId, slotId, requestId, 1,
                                        bidType, reportInfo);
                            }
                            // Reached only on the two success paths above, so tanxAd is never set
                            // for an ad that failed the floor checks.
                            handleLoadedAds(ads);
                        } else {
                            LogUtil.info("galtedor_interstitial", "tanx no ad");
                            if (TanxInterstitialAd.this.listener != null) {
                                TanxInterstitialAd.this.listener.onADError(100172);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in pricing or reporting sends a load failure with no price
                        // info and error 100168; requestId may already be set by then.
                        e.printStackTrace();
                        LogUtil.error("galtedor_interstitial", "tanx Exception", e);
                        AdReporter.reportLoadFail(context, sourceType, placementId, 3, 4, appId, slotId, requestId, 6, bidType, null);
                        if (TanxInterstitialAd.this.listener != null) {
                            TanxInterstitialAd.this.listener.onADError(100168);
                        }
                    }
                }

                @Override
                public void onTimeOut() {
                    try {
                        // Timeout reports 100173. Nothing is stored, so tanxAd keeps its previous
                        // value.
                        LogUtil.info("galtedor_interstitial", "tanx onTimeOut");
                        if (TanxInterstitialAd.this.listener != null) {
                            TanxInterstitialAd.this.listener.onADError(100173);
                        }
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        } catch (Throwable t) {
            // Exceptions during SDK init, loader creation or slot building report 100163.
            t.printStackTrace();
            if (listener != null) {
                listener.onADError(100163);
            }
        }
    }

    @Override
    public int getPrice() {
        // Settlement price of the stored ad, which is 0 when no ad is stored.
        return getSettlementPrice(tanxAd);
    }

    @Override
    public String getRequestId() {
        return this.requestId;
    }

    @Override
    public void onStart() {
        AdReporter.reportStart(context, sourceType, placementId, 3, 4, appId, slotId, requestId);
    }

    @Override
    public int getBidPrice() {
        // resolvePrice of the stored ad. Price type 0 returns -1 even without an ad, while type 1
        // with no ad returns 0.
        return resolvePrice(tanxAd);
    }

    @Override
    public void show() {
        // Without a stored ad, show() only reports 100172.
        if (tanxAd == null) {
            if (listener != null) {
                listener.onADError(100172);
            }
            return;
        }
        try {
            // Uses the load-time context as the Activity and registers the event listener right
            // after the showAd call.
            tanxAd.showAd((Activity) context, new TableScreenParam());
            tanxAd.setOnTableScreenAdListener(new ITanxTableScreenExpressAd.OnTableScreenAdListener() {
                @Override
                public void onAdShow(ITanxAd tanxAd) {
                    // The callback parameter shadows the tanxAd field. p2 here is the settlement
                    // price, unlike load and click, and the same price info goes to both the
                    // listener and reportExposure.
                    int reportPrice = getPriceOrDefault(tanxAd);
                    int ecpm = getSettlementPrice(tanxAd);
                    int fallback = getFallbackPrice(tanxAd);
                    int bidPrice = getBidPrice2(tanxAd);
                    int settlement = getSettlementPrice(tanxAd);
                    AdPriceInfo reportInfo = buildReportInfo(reportPrice, ecpm, fallback, bidPrice, settlement);
                    if (listener != null) {
                        listener.onADExposure(reportInfo, buildAdInfo());
                    }
                    try {
                        AdReporter.reportExposure(context, sourceType, placementId, 3, 4, appId, slotId, requestId, reportInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(TanxError error) {
                    try {
                        if (listener != null) {
                            // Any show-time error is reported to the listener as 102006, and the
                            // SDK's code is only logged.
                            listener.onADError(102006);
                        }
                        if (error != null) {
                            LogUtil.info("galtedor_interstitial", "tanx show error =" + error.getMessage() + "  code=" + error.getCode());
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdClose() {
                    if (listener != null) {
                        // Close is forwarded without any reporting or clearing of the stored ad.
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdClicked(TanxAdView view, ITanxAd tanxAd) {
                    // The listener call and the click report sit in separate try blocks, so a
                    // failure in one does not skip the other.
                    try {
                        if (listener != null) {
                            listener.onADClicked(buildAdInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        int reportPrice = getPriceOrDefault(tanxAd);
                        int ecpm = resolvePrice(tanxAd);
                        int fallback = getFallbackPrice(tanxAd);
                        int bidPrice = getBidPrice2(tanxAd);
                        int settlement = getSettlementPrice(tanxAd);
                        AdPriceInfo reportInfo = buildReportInfo(reportPrice, ecpm, fallback, bidPrice, settlement);
                        AdReporter.reportClick(context, sourceType, placementId, 3, 4, appId, slotId, requestId, reportInfo);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onAdShake() {

                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            if (listener != null) {
                listener.onADError(100166);
            }
        }
    }

    @Override
    public void onSuccess() {
        // Success report with ids only and no price info.
        AdReporter.reportSuccess(context, sourceType, placementId, 3, 4, appId, slotId, requestId);
    }

    @Override
    public void onFailure() {
        try {
            // With a stored ad the failure report carries the full price info; without one, only
            // the ids are reported.
            if (tanxAd != null) {
                int reportPrice = getPriceOrDefault(tanxAd);
                int ecpm = resolvePrice(tanxAd);
                int fallback = getFallbackPrice(tanxAd);
                int bidPrice = getBidPrice2(tanxAd);
                int settlement = getSettlementPrice(tanxAd);
                AdPriceInfo reportInfo = buildReportInfo(reportPrice, ecpm, fallback, bidPrice, settlement);
                AdReporter.reportFailure(context, sourceType, placementId, 3, 4, appId, slotId, requestId, reportInfo);
            } else {
                AdReporter.reportFailure(context, sourceType, placementId, 3, 4, appId, slotId, requestId);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void reportBidFail() {
        try {
            // A loss is sent only when the raw bid is above 0. A price that comes only from the
            // default, such as bid 0 with default 300, sends nothing.
            if (getBidPrice2(tanxAd) > 0) {
                LogUtil.info("galtedor_interstitial", "tanx bidFail ");
                notifyBidLose(tanxAd, 1);
            } else {
                LogUtil.debug("galtedor_interstitial", "tanx bidFail not need");
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void sendLossNotification(int price, int type) {
        try {
            // The price argument is only logged, while type is passed through to notifyBidLose.
            // The same raw-bid test as reportBidFail decides whether anything is sent.
            if (getBidPrice2(tanxAd) > 0) {
                LogUtil.info("galtedor_interstitial", "tanx sendWinNotification price=" + price);
                notifyBidLose(tanxAd, type);
            } else {
                LogUtil.debug("galtedor_interstitial", "tanx sendWinNotification not need");
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void sendWinNotification(int price) {
        // The price argument is only logged. The win price written into the ad comes from
        // computeEcpm, and nothing is sent unless the raw bid is above 0.
        LogUtil.info("galtedor_interstitial", "tanx sendWinNotification price=" + price);
        try {
            if (getBidPrice2(tanxAd) > 0) {
                LogUtil.info("galtedor_interstitial", "tanx sendWinNotification price=" + price);
                notifyBidWin(tanxAd);
            } else {
                LogUtil.debug("galtedor_interstitial", "tanx sendWinNotification not need");
            }
        } catch (Throwable ignored) {
        }
    }
}

/*
 * Requests native feed ads from the Tanx SDK and turns each returned ad into a NativeAdAdapter for
 * the caller's AdLoadListener. loadAd2 stores the config and listener, initialises the SDK and
 * sends the request. The asynchronous onSuccess callback then caps the batch, prices each ad and
 * drops it on a keyword match or a floor-price failure. Surviving ads pass through buildNativeAd
 * and then limitVideoAds. Every kept or dropped ad is reported through AdReporter with one shared
 * AdPriceInfo. destroy clears the listener and loader, so callbacks that arrive later notify
 * nobody.
 */
package com.galtedor.adsdk.ext.feed;

import android.content.Context;
import android.text.TextUtils;

import com.alimm.tanx.core.TanxCoreSdk;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.ad.reward.model.VideoParam;
import com.alimm.tanx.core.ad.bean.CreativeItem;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.ext.init.AdCacheManager;
import com.galtedor.adsdk.ext.debug.AdConfigUtils;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.KeywordFilter;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

import java.util.ArrayList;
import java.util.List;

public class TanxFeedAdLoader implements NativeAdLoader {
    private AdConfig config;
    private AdLoadListener listener;
    /**
     * Created fresh by each loadAd2 call. notifyBiddingFail sends loss notices through it and does
     * nothing once destroy has set it to null.
     */
    private ITanxRequestLoader requestLoader;
    private Context context;
    /**
     * These four reporting values are copied from config in loadAd2 and passed to every AdReporter
     * call, including those in limitVideoAds. appKey comes from the ad id, slotId from the app id
     * and appId from the position id, and they are passed in that order.
     */
    private int sourceType = 0;
    private String appKey;
    private String appId;
    private String slotId;

    @Override
    public void loadAd2(AdConfig config, AdLoadListener listener) {
        context = config.getContext();
        this.listener = listener;
        this.config = config;
        // If the Tanx library is unavailable, the load fails at once with 100162 and no SDK call
        // is made.
        if (SdkSwitch.isTanxAvailable()) {
            LogUtil.i("adsdk_NAI", "getAd, Tnx aar ok");
            try {
                sourceType = config.getSequence();
                appKey = this.config.getAdId();
                slotId = config.getAppId();
                appId = config.getPosId();
                // max caps how many returned ads are examined; ads beyond it are ignored without
                // any report.
                final int max = AdConfigUtils.clampSourceCount(config);
                final int chargeType = config.getPriceType();
                // The SDK must be initialised before createRequestLoader, because the loader is
                // taken from the SDK manager.
                AdCacheManager.initTanxSdk(context, config);
                requestLoader = TanxCoreSdk.getSDKManager().createRequestLoader(context);
                TanxAdSlot adSlot = new TanxAdSlot.Builder()
                        .adCount(config.getAdCount())
                        .pid(config.getPosId())
                        .setCacheUnderWifi(true)
                        .setPlayUnderWifi(true)
                        .setNotAutoPlay(false)
                        .setVideoParam(new VideoParam(config.isMute()))
                        .build();
                // Results arrive asynchronously through this listener. onSuccess, onError and
                // onTimeOut each end by calling the stored listener, unless destroy has already
                // cleared it.
                requestLoader.request(adSlot, new ITanxRequestLoader.ITanxRequestListener<ITanxFeedAd>() {
                    @Override
                    public void onSuccess(List<ITanxFeedAd> list) {
                        LogUtil.i("adsdk_NAI", "tanx, onSuccess ");
                        try {
                            List<ITanxFeedAd> ad = new ArrayList<>();
                            if (list != null && list.size() > 0) {
                                // Keeps only the first max ads in order. For example, 5 returned
                                // ads with max 3 leave the first 3.
                                if (list.size() > max) {
                                    ad.addAll(list.subList(0, max));
                                } else {
                                    ad.addAll(list);
                                }
                                List<NativeAdAdapter> videoList = new ArrayList<>();
                                MhExtSdk.logi("adsdk_NAI", "filP="+ TanxFeedAdLoader.this.config.getFloorPrice());
                                for (ITanxFeedAd tanxAd : ad) {
                                    // The five prices are computed once per ad, so every report
                                    // for this ad carries the same AdPriceInfo.
                                    int adPrice = getAdPrice(tanxAd);
                                    int settlementPrice = getSettlePrice(tanxAd);
                                    int floorPrice = getFloorPrice(tanxAd);
                                    int bidPrice = getBidPrice3(tanxAd);
                                    int discountedBidPrice = getDiscountedPrice(tanxAd);
                                    AdPriceInfo adPriceInfo = createAdInfo(adPrice, settlementPrice, floorPrice, bidPrice, discountedBidPrice);

                                    // If the bid info or creative item is null, the exception
                                    // jumps to the outer catch, and the whole batch fails with
                                    // 100168 rather than only this ad.
                                    CreativeItem creativeItem = tanxAd.getBidInfo().getCreativeItem();
                                    String ad_title = creativeItem.getTitle();
                                    String ad_desc = creativeItem.getDescription();
                                    // A fresh id per ad ties its report to the adapter built from
                                    // it; limitVideoAds later reads it back from the adapter.
                                    String adSlotId = IdGenerator.generate();
                                    // The keyword filter runs before any price check. Ads it
                                    // rejects are reported with code 3, and no bidding-loss notice
                                    // is sent to Tanx for them.
                                    if (KeywordFilter.containsKeyword(config.getDataJson(), ad_title, ad_desc)) {
                                        LogUtil.w("adsdk_NAI", "tanx keyWorks filter " +config.getDataJson() );
                                        AdReporter.reportLoadFail(context, sourceType, appKey, 2, 4, slotId, appId, adSlotId, 3, chargeType, adPriceInfo);
                                    } else {
                                        // A floor applies only when the configured floor is above
                                        // 0. For example, with floor 100, an ad priced 80 (after
                                        // the default-price substitution in getAdPrice) is sent a
                                        // loss notice and reported with code 1, while 120 is built
                                        // and kept.
                                        if(config.getFloorPrice() > 0) {
                                            // 设置了过滤价
                                            if (isInvalidBid(tanxAd)) {
                                                // 折扣模式下竞价返回值 < 1
                                                LogUtil.i("adsdk_NAI", "tanx invalid fail");
                                                notifyBiddingFail(tanxAd, 0);
                                                AdReporter.reportLoadFail(context, sourceType, appKey, 2, 4, slotId, appId, adSlotId, 5, chargeType, adPriceInfo);
                                            } else if (adPrice < config.getFloorPrice()) {
                                                // 竞价返回值 < 过滤价
                                                LogUtil.i("adsdk_NAI", "tanx  final price load bidding fail");
                                                notifyBiddingFail(tanxAd, 0);
                                                AdReporter.reportLoadFail(context, sourceType, appKey, 2, 4, slotId, appId, adSlotId, 1, chargeType, adPriceInfo);
                                            } else {
                                                // 竞价返回值 >= 过滤价
                                                LogUtil.i("adsdk_NAI", "tanx  final price bidding success");
                                                NativeAdAdapter adForm = buildNativeAd(config, tanxAd, adPriceInfo, adSlotId);
                                                if (adForm != null) {
                                                    videoList.add(adForm);
                                                    AdReporter.reportLoadSuccess(context, sourceType, appKey, 2, 4, slotId, appId, adSlotId, 2, chargeType, adPriceInfo);
                                                } else {
                                                    AdReporter.reportLoadFail(context, sourceType, appKey, 2, 4, slotId, appId, adSlotId, 4, chargeType, adPriceInfo);
                                                }
                                            }
                                        } else {
                                            // 未设置过滤价
                                            LogUtil.i("adsdk_NAI", "tanx no final price load success");
                                            NativeAdAdapter adForm = buildNativeAd(config, tanxAd, adPriceInfo, adSlotId);
                                            if (adForm != null) {
                                                videoList.add(adForm);
                                                AdReporter.reportLoadSuccess(context, sourceType, appKey, 2, 4, slotId, appId, adSlotId, 1, chargeType, adPriceInfo);
                                            }else {
                                                AdReporter.reportLoadFail(context, sourceType, appKey, 2, 4, slotId, appId, adSlotId, 4, chargeType, adPriceInfo);
                                            }
                                        }
                                    }
                                }
                                // The video cap runs after every ad is built, so it can add
                                // further failure reports for ads that were already reported as
                                // loaded.
                                videoList = limitVideoAds(videoList, chargeType);
                                // An empty result after filtering gives the same 100172 as an
                                // empty response from the SDK.
                                if (videoList.size() == 0) {
                                    LogUtil.i("adsdk_NAI", "tanx no ad size =0");
                                    if (TanxFeedAdLoader.this.listener != null) {
                                        TanxFeedAdLoader.this.listener.onADError(100172);
                                    }
                                } else {
                                    if (TanxFeedAdLoader.this.listener != null) {
                                        LogUtil.i("adsdk_NAI", "tanx load finish");
                                        TanxFeedAdLoader.this.listener.onADLoaded(videoList);
                                    } else {
                                        LogUtil.w("adsdk_NAI", "tanx load finish no listener");
                                    }
                                }
                            } else {
                                LogUtil.i("adsdk_NAI", "tanx no ad");
                                if (TanxFeedAdLoader.this.listener != null) {
                                    TanxFeedAdLoader.this.listener.onADError(100172);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e("adsdk_NAI", "tanx load Exception", e);
                            if (TanxFeedAdLoader.this.listener != null) {
                                TanxFeedAdLoader.this.listener.onADError(100168);
                            }
                        }

                    }

                    @Override
                    public void onError(TanxError tanxError) {
                        if (tanxError != null) {
                            LogUtil.i("adsdk_NAI", "tanx, onError -----" + tanxError.getMessage() + "  " + tanxError.getCode());
                        }
                        if (TanxFeedAdLoader.this.listener != null) {
                            TanxFeedAdLoader.this.listener.onADError(100167);
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        LogUtil.i("adsdk_NAI", "tanx ,onTimeOut ");
                        if (TanxFeedAdLoader.this.listener != null) {
                            TanxFeedAdLoader.this.listener.onADError(100173);
                        }
                    }
                });
            } catch (Throwable e) {
                // Throwable is caught here, not only Exception, so errors raised while
                // initialising the SDK or building the request also end in 100167.
                LogUtil.e("adsdk_NAI", "tanx init load ad ", e);
                if (this.listener != null) {
                    this.listener.onADError(100167);
                }
            }
        } else {
            LogUtil.i("adsdk_NAI", "getAd, Tnx aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }
        }
    }

    /**
     * Returns null for ad types it does not handle, and the caller reports that as code 4.
     * Exceptions such as a failed integer parse propagate into onSuccess's catch.
     */
    private NativeAdAdapter buildNativeAd(AdConfig config, ITanxFeedAd tanxAd, AdPriceInfo priceInfo, String adSlotId) {
        NativeAdAdapter ad = new NativeAdAdapter(context);
        ad.setBidInfo(priceInfo);
        ad.setAdSlotId(adSlotId);
        ad.setVideoSettings(config);
        CreativeItem creativeItem = tanxAd.getBidInfo().getCreativeItem();
        String title = creativeItem.getTitle();
        String ad_desc = creativeItem.getDescription();
        String ad_icon = "http://static.adsdk.example/static/logo_256.png";
        // An empty title falls back to a fixed sponsor label; an empty small image falls back to a
        // fixed default logo below.
        String ad_source = TextUtils.isEmpty(title) ? "赞助商" : title;
        ad.setAdSource(ad_source);
        ad.setAdTag(ad_desc);
        // Types 11 and 13 are the video path, and only it sets refresh interval 1. limitVideoAds
        // depends on that value to recognise videos.
        if (tanxAd.getAdType() == 11 || tanxAd.getAdType() == 13) {
            // 视频广告
            ad.setPlatform(15);
            ad.setRefreshInterval(1);
            ad.setAdPriority(0);
            ad.setLandingUrl("查看详情");
            ad.setTanxFeedAd(tanxAd);

            ad_icon = TextUtils.isEmpty(creativeItem.getImgSm()) ? ad_icon : creativeItem.getImgSm();
            ad.setAdDesc(ad_icon);
            // Integer.parseInt throws NumberFormatException on a null or non-numeric dimension,
            // which aborts the whole batch with 100168.
            ad.setFeedHeight(Integer.parseInt(creativeItem.getVideoHeight()));
            ad.setFeedWidth(Integer.parseInt(creativeItem.getVideoWidth()));
            ad.setVideoWidth(Integer.parseInt(creativeItem.getVideoDuration()));
            LogUtil.i("adsdk_NAI", "tanx video width=" + creativeItem.getVideoWidth() + " height=" + creativeItem.getVideoHeight());
        } else if (tanxAd.getAdType() == 10 || tanxAd.getAdType() == 12) {
            // 图片广告
            ad.setLandingUrl("查看详情");
            ad.setPlatform(16);
            ad.setRefreshInterval(0);
            ad.setCreativeId(creativeItem.getImageUrl());
            ad_icon = TextUtils.isEmpty(creativeItem.getImgSm()) ? ad_icon : creativeItem.getImgSm();
            ad.setAdDesc(ad_icon);
            ad.setAdPriority(0);
            ad.setTanxFeedAd(tanxAd);
            ad.setVideoDuration(Integer.parseInt(creativeItem.getImageHeight()));
            ad.setVideoHeight(Integer.parseInt(creativeItem.getImageWidth()));
            LogUtil.i("adsdk_NAI", "tanx image width=" + creativeItem.getImageWidth() + " height=" + creativeItem.getImageHeight());
        } else {
            LogUtil.w("adsdk_NAI", "tanx no support ad");
            return null;
        }
        return ad;
    }

    @Override
    public void destroy() {
        // Only the references are cleared. A request already in flight still runs its callback,
        // but the listener null checks stop any notification, and notifyBiddingFail skips its
        // notice.
        listener = null;
        requestLoader = null;
    }

    /**
     * 限制视频的数量为1，其他都丢弃
     *
     * @param videoList 原始视频list
     * @return 过滤后的list
     */
    private List<NativeAdAdapter> limitVideoAds(List<NativeAdAdapter> videoList, int chargeType) {
        if (videoList == null || videoList.size() <= 0) {
            return videoList;
        }

        List<NativeAdAdapter> newList = new ArrayList<>();
        boolean hasVideo = false;
        // The first video is kept and later videos are reported with code 2 and dropped; non-video
        // ads keep their order. For example, [video A, image B, video C] becomes [A, B], and C is
        // reported.
        for (NativeAdAdapter ad : videoList) {
            if (ad.getRefreshInterval() == 1) {
                if (hasVideo) {
                    AdReporter.reportLoadFail(context, sourceType, appKey, 2, 4, slotId, appId, ad.getAdSlotId(), 2, chargeType, ad.getBidInfo());
                } else {
                    newList.add(ad);
                    hasVideo = true;
                }
            } else {
                newList.add(ad);
            }
        }
        return newList;
    }

    /**
     * Marks the ad as lost with a computed win price and sends it back as a one-element list. Any
     * throwable is swallowed, so the per-ad loop in onSuccess continues.
     */
    private void notifyBiddingFail(ITanxFeedAd tanxInfo, int reason) {
        try {
            if (tanxInfo != null && requestLoader != null) {
                TanxBiddingInfo biddingInfo = tanxInfo.getBiddingInfo();
                if (biddingInfo != null) {
                    biddingInfo.setBidResult(false);
                    biddingInfo.setWinPrice(getWinPrice(tanxInfo));
                    tanxInfo.setBiddingResult(biddingInfo);
                    List<ITanxFeedAd> list = new ArrayList<>();
                    list.add(tanxInfo);
                    requestLoader.biddingResult(list, TanxFeedAdLoader::logBiddingResult);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Used as the biddingResult callback; it logs success only for a non-empty result list.
     */
    private static void logBiddingResult(List<ITanxFeedAd> res) {
        try {
            LogUtil.i("adsdk_NAI", (res != null && res.size() > 0) ? "tanx  biddingResult success" : "tanx  biddingResult fail");
        } catch (Exception e) {
        }
    }

    /**
     * Returns the raw bid truncated to int, with no default-price substitution. It gives 0 for a
     * null ad or when reading the bid throws.
     */
    private int getBidPrice3(ITanxFeedAd tanxAd) {
        int adPrice = 0;
        try {
            if (tanxAd != null) {
                adPrice = (int) tanxAd.getBidInfo().getBidPrice();
            }
        } catch (Exception ingore) {
        }
        return adPrice;
    }

    /**
     * Settlement depends on the price type: 0 gives -1, 1 gives the discounted price and 2 gives
     * the fixed price. Any other type, or an exception, gives 0.
     */
    private int getSettlePrice(ITanxFeedAd tanxAd) {
        try {
            // 价格模式：0 不结算，1 折扣价，2 固定价
            if (config.getPriceType() == 0) {
                return -1;
            } else if (config.getPriceType() == 1) {
                return getDiscountedPrice(tanxAd);
            } else if (config.getPriceType() == 2) {
                return config.getFixedPrice();
            }
        } catch (Exception ingore) {
        }
        return 0;
    }
    /**
     * Copies the pricing configuration and stores the five computed prices in p1 to p5 in argument
     * order. Without a config, only the prices are set.
     */
    private AdPriceInfo createAdInfo(int adPrice, int settlePrice, int floorPrice, int bidPrice, int discountedPrice) {
        AdPriceInfo adInfo = new AdPriceInfo();
        if (config != null) {
            adInfo.floorPrice = config.getFloorPrice();
            adInfo.defaultPrice = config.getDefaultPrice();
            adInfo.fixedPrice = config.getFixedPrice();
            adInfo.priceType = config.getPriceType();
            adInfo.discountRate = config.getDiscountRate();
        }
        adInfo.p1 = adPrice;
        adInfo.p2 = settlePrice;
        adInfo.p3 = floorPrice;
        adInfo.p4 = bidPrice;
        adInfo.p5 = discountedPrice;
        return adInfo;
    }
    /**
     * Bids below 1 are replaced by the configured default price. For example, a bid of 0.6
     * truncates to 0, so the default is used, while a bid of 250.7 gives 250.
     */
    private int getAdPrice(ITanxFeedAd tanxAd) {
        int adPrice = 0;
        try {
            if (tanxAd != null) {
                int bidPrice = (int) tanxAd.getBidInfo().getBidPrice();
                // 无有效出价时使用默认价
                adPrice = bidPrice < 1 ? config.getDefaultPrice() : bidPrice;
            }
        } catch (Exception ingore) {
        }
        return adPrice;
    }

    private int getWinPrice(ITanxFeedAd tanxAd) {
        // The result scales the ad price by PriceUtil.randomMultiplier() and truncates it to int,
        // so repeated calls for the same ad can give different win prices.
        int winPrice = (int) (PriceUtil.randomMultiplier() * getAdPrice(tanxAd));
        return winPrice;
    }

    private int getDiscountedPrice(ITanxFeedAd tanxAd) {
        try {
            // For example, an ad price of 200 with a normalised ratio of 0.2 gives (int)(200 ×
            // 0.8) = 160. Math.max keeps the result at 0 or above if the ratio exceeds 1.
            return Math.max((int) (getAdPrice(tanxAd) * (1 - PriceUtil.normalizeRatio(config.getDiscountRate()))), 0);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Price type 0 returns the fixed price at once, type 1 uses the discounted price and type 2
     * the fixed price. Other types, or an exception, leave 0.
     */
    private int getFloorPrice(ITanxFeedAd tanxAd) {
        int floorPrice = 0;
        try {
            if (config.getPriceType() == 0) {
                return config.getFixedPrice();
            } else if (config.getPriceType() == 1) {
                floorPrice = getDiscountedPrice(tanxAd);
            } else if (config.getPriceType() == 2) {
                floorPrice = config.getFixedPrice();
            }
        } catch (Exception ingore) {
        }
        return floorPrice;
    }

    /**
     * Applies only to price type 1. Because getAdPrice substitutes the default price, this is true
     * only when that default is also below 1, or when reading the price failed.
     */
    private boolean isInvalidBid(ITanxFeedAd tanxAd) {
        try {
            if (config.getPriceType() == 1) {
                int adPrice = getAdPrice(tanxAd);
                return adPrice < 1;
            }
        } catch (Exception ingore) {
        }
        return false;
    }
}

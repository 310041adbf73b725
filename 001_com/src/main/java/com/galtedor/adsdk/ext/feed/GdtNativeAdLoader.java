/*
 * Loads native ads from the GDT SDK for one AdConfig and hands the survivors to an AdLoadListener.
 * loadAd2 copies the config, context, listener and ids into fields, initialises the SDK and starts
 * a request. The asynchronous onADLoaded callback then trims the batch, prices each ad through the
 * private price helpers, and drops ads that fail the keyword filter or the floor price. Each kept
 * ad is wrapped in a NativeAdAdapter, and each outcome is reported through AdReporter. The helpers
 * read the config field, so loadAd2 must set it before the callback runs; destroy only detaches
 * the listener.
 */
package com.galtedor.adsdk.ext.feed;

import android.content.Context;

import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.bidding3.GdtBiddingNotifier;
import com.galtedor.adsdk.ext.init.AdBidHelper;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.ext.debug.AdConfigUtils;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.KeywordFilter;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdtNativeAdLoader implements NativeAdLoader {
    private static final String TAG = "galtedor_NAI";

    private NativeUnifiedAD nativeUnifiedAD;
    private AdConfig config;
    /**
     * posId is filled from config.getAppId() and appId from config.getPosId(), and they are passed
     * to AdReporter in that order.
     */
    private String requestId, posId, appId;
    private int index = 0;
    private Context context;
    /**
     * Held weakly so the previous batch can be destroyed on the next load without this loader
     * keeping the SDK objects alive.
     */
    private WeakReference<List<NativeUnifiedADData>> adListRef;

    /**
     * Set to null by destroy; every callback path checks it, so late SDK callbacks are ignored
     * after destroy.
     */
    private AdLoadListener listener;

    /**
     * 加载广告
     */
    @Override
    public void loadAd2(AdConfig adConfig, AdLoadListener adLoadListener) {
        context = adConfig.getContext();
        this.listener = adLoadListener;
        config = adConfig;
        // When the SDK is unavailable, nothing is requested and the listener gets error 100162.
        if (SdkSwitch.isGdtAvailable()) {
            try {
                index = config.getSequence();
                requestId = config.getAdId();
                posId = config.getAppId();
                appId = config.getPosId();
                int type = config.getPriceType();
                // Upper bound on how many returned ads are processed; the request itself still
                // asks for config.getAdCount().
                final int maxLoadSize = AdConfigUtils.clampSourceCount(config);

                // The shake option is written through a static GlobalSetting call and is not reset
                // by this class, so it also stays in effect for later loads.
                if (!config.isShakeDisabled() && config.isShakeEnabled()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("shakable", "1");
                    LogUtil.debug(TAG, "gdt shakable open");
                    GlobalSetting.setExtraUserData(map);
                }
                // Runs before the NativeUnifiedAD is built, so the SDK is initialised with this
                // config first.
                AdBidHelper.initGdtSdk(context, config);

                NativeADUnifiedListener unifiedListener = new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {
                        try {
                            // The whole returned list is stored, even when empty and including ads
                            // trimmed or rejected below, so the next loadAd2 destroys all of them.
                            adListRef = new WeakReference<>(list);
                            if (list == null || list.isEmpty()) {
                                LogUtil.debug(TAG, "gdt no ad");
                                if (GdtNativeAdLoader.this.listener != null) {
                                    GdtNativeAdLoader.this.listener.onADError(100172);
                                }
                                return;
                            }
                            final List<NativeAdAdapter> resultList = new ArrayList<>();

                            final List<NativeUnifiedADData> cutList = new ArrayList<>();
                            // 当返回的广告大于需要的广告数量时，取前N条
                            if (list.size() > maxLoadSize) {
                                cutList.addAll(list.subList(0, maxLoadSize));
                            } else {
                                cutList.addAll(list);
                            }

                            // If the listener was cleared before the callback arrives, no ad is
                            // priced, reported or delivered.
                            if (GdtNativeAdLoader.this.listener != null) {
                                for (int i = 0; i < cutList.size(); i++) {
                                    NativeUnifiedADData unifiedADData = cutList.get(i);
                                    String adSource = unifiedADData.getTitle();
                                    String desc = unifiedADData.getDesc();
                                    String adId = IdGenerator.generate();
                                    // p1 is the bid compared with the floor: the ECPM, or the
                                    // default price when the ECPM is below 1.
                                    int p1 = getFinalPrice(unifiedADData);
                                    int p0 = getSettlementPrice(unifiedADData);
                                    int p2 = getPriceForMode(unifiedADData);

                                    int p3 = getEcpm(unifiedADData);
                                    int p4 = getDiscountedPrice(unifiedADData);
                                    LogUtil.debug(TAG, "gdt type=" + config.getPriceType());
                                    LogUtil.debug(TAG, "gdt p0=" + config.getFloorPrice());
                                    LogUtil.debug(TAG, "gdt p1=" + p0);
                                    LogUtil.debug(TAG, "gdt p2=" + p3);

                                    MhExtSdk.logi(TAG, "gdt type=" + config.getPriceType() + " p1=" + p1 + " p2=" + p0 + " p3=" + p2 + " rp=" + config.getDefaultPrice());

                                    // Argument order shifts the slots: info.p2 gets the settlement
                                    // price p0, p3 the mode price, p4 the raw ECPM, p5 the
                                    // discounted price.
                                    AdPriceInfo adPriceInfo = buildBidInfo(p1, p0, p2, p3, p4);

                                    // The keyword check runs first; a filtered ad is reported as a
                                    // failure with reason 3 and gets no loss notice.
                                    if (!KeywordFilter.containsKeyword(adConfig.getDataJson(), adSource, desc)) {
                                        MhExtSdk.logi(TAG, "filP=" + config.getFloorPrice());

                                        // A floor of zero or less accepts every unfiltered ad,
                                        // reported with 1 in the slot where the floor-passing path
                                        // reports 2.
                                        if (config.getFloorPrice() <= 0) {
                                            LogUtil.debug(TAG, "gdt no final price load success");
                                            NativeAdAdapter feedItem = buildFeedItem(unifiedADData, adPriceInfo, adId);

                                            resultList.add(feedItem);
                                            AdReporter.reportLoadSuccess(context, index, requestId, 2, 1, posId, appId, adId, 1, type, adPriceInfo);
                                            continue;
                                        }
                                        // Only under price type 1: an ad whose final price is
                                        // below 1 is rejected with reason 5 before the floor
                                        // comparison.
                                        if (isBelowFloor(unifiedADData)) {
                                            LogUtil.debug(TAG, "gdt invalid fail");
                                            reportPrice(unifiedADData, 0);
                                            AdReporter.reportLoadFail(context, index, requestId, 2, 1, posId, appId, adId, 5, type, adPriceInfo);
                                            continue;
                                        }
                                        // Example: floor 100 and ECPM 120 gives p1 120, so the ad
                                        // is kept; ECPM 80 falls through to the loss path. An ECPM
                                        // of 0 with default price 150 still passes, because p1
                                        // becomes 150.
                                        if (p1 >= config.getFloorPrice()) {
                                            LogUtil.debug(TAG, "gdt  final price bidding success");
                                            NativeAdAdapter feedItem = buildFeedItem(unifiedADData, adPriceInfo, adId);
                                            resultList.add(feedItem);
                                            AdReporter.reportLoadSuccess(context, index, requestId, 2, 1, posId, appId, adId, 2, type, adPriceInfo);
                                            continue;
                                        }
                                        LogUtil.debug(TAG, "gdt bid fail");
                                        // Rejected bids send a loss notice with report type 0
                                        // before the failure report.
                                        reportPrice(unifiedADData, 0);
                                        AdReporter.reportLoadFail(context, index, requestId, 2, 1, posId, appId, adId, 1, type, adPriceInfo);
                                        continue;
                                    }
                                    LogUtil.warn(TAG, "gdt keyWorks filter " + adConfig.getDataJson());
                                    AdReporter.reportLoadFail(context, index, requestId, 2, 1, posId, appId, adId, 3, type, adPriceInfo);
                                }
                                // Every ad was filtered or rejected, so the caller gets the same
                                // no-ad code 100172 as for an empty batch.
                                if (resultList.size() == 0) {
                                    LogUtil.debug(TAG, "gdt no ad size =0");
                                    if (GdtNativeAdLoader.this.listener != null) {
                                        GdtNativeAdLoader.this.listener.onADError(100172);
                                    }
                                    return;
                                }
                                if (GdtNativeAdLoader.this.listener != null) {
                                    LogUtil.debug(TAG, "gdt load finish");
                                    GdtNativeAdLoader.this.listener.onADLoaded(resultList);
                                } else {
                                    LogUtil.warn(TAG, "gdt load finish no listener");
                                }
                            }

                        } catch (Exception e) {
                            // Any exception in pricing or wrapping drops the ads already
                            // collected; the caller gets only error 102006.
                            LogUtil.error(TAG, "gdt load Exception", e);
                            if (GdtNativeAdLoader.this.listener != null) {
                                GdtNativeAdLoader.this.listener.onADError(102006);

                            }
                        }
                    }

                    // Copies display, price and app-download fields from the SDK ad into a new
                    // adapter; the adapter keeps the SDK object through setGdtUnifiedAd.
                    private NativeAdAdapter buildFeedItem(NativeUnifiedADData unifiedADData, AdPriceInfo adPriceInfo, String adId) {
                        NativeAdAdapter feedItem = new NativeAdAdapter(context);
                        feedItem.setBidInfo(adPriceInfo);
                        feedItem.setAdSlotId(adId);
                        feedItem.setVideoSettings(config);
                        feedItem.setAdSource(unifiedADData.getTitle());
                        feedItem.setAdTag(unifiedADData.getDesc());

                        feedItem.setCreativeId(unifiedADData.getImgUrl());
                        feedItem.setAdDesc(unifiedADData.getIconUrl());

                        // App ads get priority 1, a download label, and compliance details when
                        // the SDK supplies them; other ads get priority 0 and a details label.
                        if (unifiedADData.isAppAd()) {
                            feedItem.setAdPriority(1);
                            feedItem.setLandingUrl("立即下载");
                            try {
                                NativeUnifiedADAppMiitInfo appMiitInfo = unifiedADData.getAppMiitInfo();
                                if (appMiitInfo != null) {
                                    feedItem.setAdTemplate(appMiitInfo.getAuthorName());
                                    // The cast keeps the low 32 bits of the long, so package sizes
                                    // above Integer.MAX_VALUE wrap.
                                    feedItem.setAdIndex((int) appMiitInfo.getPackageSizeBytes());
                                    feedItem.setAdImageUrl(appMiitInfo.getPermissionsUrl());
                                    feedItem.setRequestId(appMiitInfo.getPrivacyAgreement());
                                    feedItem.setAdScene(appMiitInfo.getVersionName());
                                    feedItem.setDownloadUrl(appMiitInfo.getDescriptionUrl());
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        } else {
                            feedItem.setAdPriority(0);
                            feedItem.setLandingUrl("查看详情");
                        }
                        feedItem.setPlatform(4);
                        // Pattern type 2 fills the feed size from the picture size and passes the
                        // video duration to setVideoWidth; other types pass picture height and
                        // width to setVideoDuration and setVideoHeight.
                        if (unifiedADData.getAdPatternType() == 2) {
                            feedItem.setRefreshInterval(1);
                            LogUtil.verbose(TAG, "video width=" + unifiedADData.getPictureWidth() + " height=" + unifiedADData.getPictureHeight());
                            feedItem.setFeedHeight(unifiedADData.getPictureHeight());
                            feedItem.setFeedWidth(unifiedADData.getPictureWidth());
                            feedItem.setVideoWidth(unifiedADData.getVideoDuration());
                        } else {
                            feedItem.setRefreshInterval(0);
                            feedItem.setVideoDuration(unifiedADData.getPictureHeight());
                            feedItem.setVideoHeight(unifiedADData.getPictureWidth());
                            LogUtil.verbose(TAG, "img width=" + unifiedADData.getPictureWidth() + " height=" + unifiedADData.getPictureHeight());
                        }
                        feedItem.setGdtUnifiedAd(unifiedADData, config.getDownloadConfirmPolicy());
                        return feedItem;
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // The SDK error code is only logged; the caller always receives 100167.
                        LogUtil.debug(TAG, "getGDTNativeUnifiedAD，onNoAD， err: " + adError.getErrorCode());
                        if (GdtNativeAdLoader.this.listener != null) {
                            GdtNativeAdLoader.this.listener.onADError(100167);
                        }
                    }
                };

                // Destroys the ads from the previous load while the weak reference still resolves,
                // before a new request replaces them.
                destroyAds();

                nativeUnifiedAD = new NativeUnifiedAD(context, config.getPosId(), unifiedListener);
                // Both duration limits are passed as 0 before loading.
                nativeUnifiedAD.setMinVideoDuration(0);
                nativeUnifiedAD.setMaxVideoDuration(0);
                nativeUnifiedAD.loadData(config.getAdCount());//返回广告个数

            } catch (Throwable throwable) {
                LogUtil.error(TAG, "gdt init load ad ", throwable);
                if (listener != null) {
                    listener.onADError(100167);
                }
            }
        } else {
            LogUtil.debug(TAG, "getAd, gdt aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }
        }
    }

    /**
     * Config price settings are copied only when config is set; p1 to p5 are stored as given.
     */
    private AdPriceInfo buildBidInfo(int p1, int p2, int p3, int p4, int p5) {
        AdPriceInfo adPriceInfo = new AdPriceInfo();
        if (config != null) {
            adPriceInfo.floorPrice = config.getFloorPrice();
            adPriceInfo.defaultPrice = config.getDefaultPrice();
            adPriceInfo.fixedPrice = config.getFixedPrice();
            adPriceInfo.priceType = config.getPriceType();
            adPriceInfo.discountRate = config.getDiscountRate();
        }
        adPriceInfo.p1 = p1;
        adPriceInfo.p2 = p2;
        adPriceInfo.p3 = p3;
        adPriceInfo.p4 = p4;
        adPriceInfo.p5 = p5;
        return adPriceInfo;
    }

    /**
     * Sends a loss notice with a randomly scaled price; any throwable, including from the
     * notifier, is swallowed so reporting never interrupts loading.
     */
    private void reportPrice(NativeUnifiedADData adExposureData, int reportType) {
        try {
            if (adExposureData != null) {
                GdtBiddingNotifier.reportLoss(adExposureData, reportType, getScaledPrice(adExposureData));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Raw ECPM, with no default fallback; null data or an exception gives 0.
     */
    private int getEcpm(NativeUnifiedADData adExposureData) {
        try {
            if (adExposureData != null) {
                return adExposureData.getECPM();
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * 获取最终竞价
     */
    private int getFinalPrice(NativeUnifiedADData adExposureData) {
        try {
            if (adExposureData != null) {
                final int ecpm = adExposureData.getECPM();
                if (ecpm < 1) {
                    return config.getDefaultPrice();
                }
                return ecpm;
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    private int getScaledPrice(NativeUnifiedADData unifiedADData) {
        // The multiplier times the final price is truncated toward zero by the int cast.
        return (int) (PriceUtil.randomMultiplier() * getFinalPrice(unifiedADData));
    }

    private int getDiscountedPrice(NativeUnifiedADData adExposureData) {
        try {
            // Final price times one minus the normalised discount rate, floored at 0. If
            // normalizeRatio yields 0.2 for a final price of 200, the result is 160. A ratio above
            // 1 gives a negative product, which becomes 0.
            return Math.max((int) ((getFinalPrice(adExposureData)) * (1.0F - PriceUtil.normalizeRatio(config.getDiscountRate()))), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Price types 0 and 2 use the fixed price, type 1 the discounted price, and any other type or
     * exception gives 0.
     */
    private int getPriceForMode(NativeUnifiedADData adExposureData) {
        try {
            if (config.getPriceType() == 0) {
                return config.getFixedPrice();
            } else if (config.getPriceType() == 1) {
                return getDiscountedPrice(adExposureData);
            } else if (config.getPriceType() == 2) {
                return config.getFixedPrice();
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * 获取结算竞价
     */
    private int getSettlementPrice(NativeUnifiedADData adExposureData) {
        try {
            if (config.getPriceType() == 0) {
                return -1;
            } else if (config.getPriceType() == 1) {
                return getDiscountedPrice(adExposureData);
            } else if (config.getPriceType() == 2) {
                return config.getFixedPrice();
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Only price type 1 can fail here; it fails when neither the ECPM nor the default price
     * reaches 1. Exceptions count as not below the floor.
     */
    private boolean isBelowFloor(NativeUnifiedADData adExposureData) {
        try {
            if (config.getPriceType() == 1) {
                return getFinalPrice(adExposureData) < 1;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private void destroyAds() {
        try {
            // The list is read twice, so the null check inside guards against it being collected
            // between the reads.
            if (adListRef != null && adListRef.get() != null) {
                List<NativeUnifiedADData> ads = adListRef.get();
                if (ads != null) {
                    for (NativeUnifiedADData ad : ads) {
                        LogUtil.debug(TAG, "gdt destroy");
                        ad.destroy();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // Only the listener is dropped; loaded ads and the NativeUnifiedAD are not destroyed here.
        listener = null;
    }
}

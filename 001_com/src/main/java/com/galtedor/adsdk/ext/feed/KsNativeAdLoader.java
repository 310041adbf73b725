/*
 * Loads native feed ads through the KsAdSDK library and turns each returned ad into a
 * NativeAdAdapter for the listener. loadAd2 stores the config and listener in fields, initialises
 * and starts the SDK, then requests ads. The asynchronous callback trims the list, derives prices,
 * filters by keyword and floor price, and reports each outcome through AdReporter. It then keeps
 * one video ad and hands the remaining ads to the listener. The price helpers all read the shared
 * config field, so they only give meaningful results after loadAd2 has set it.
 */
package com.galtedor.adsdk.ext.feed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.api.model.NativeAdExtraData;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.ext.debug.AdConfigUtils;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.KeywordFilter;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * 快手feed加载器
 */
public class KsNativeAdLoader implements NativeAdLoader {

    private static final String MTAG = "adsdk_NAI";

    private Context context;
    /**
     * The callback reads this field when it fires instead of capturing it, so clearing it in
     * destroy() suppresses any later onADLoaded or onADError.
     */
    private AdLoadListener mListener;
    private AdConfig config;
    /**
     * Taken from the config's sequence and passed, with appId, adSlotId and tagId, to every
     * AdReporter call.
     */
    private int requestType = 0;
    /**
     * Together with the next two fields, filled from getAdId(), getAppId() and getPosId() in that
     * order, and used only as AdReporter arguments.
     */
    private String appId;
    private String adSlotId;
    private String tagId;

    @Override
    public void destroy() {
        // Only the listener is released; fields and any in-flight SDK request remain, and each
        // callback checks mListener for null before notifying.
        mListener = null;
    }

    @Override
    public void loadAd2(AdConfig adConfig, final AdLoadListener listener) {
        // All state is overwritten on each call, so a second loadAd2 before the first callback
        // fires sends the first result to the new listener.
        context = adConfig.getContext();
        mListener = listener;
        config = adConfig;
        // If the library is not available, nothing is requested and the listener gets error 100162
        // at once.
        if (SdkSwitch.isKsAvailable()) {
            try {
                requestType = adConfig.getSequence();
                appId = config.getAdId();
                adSlotId = adConfig.getAppId();
                tagId = adConfig.getPosId();
                // Upper bound on how many returned ads the callback processes; final so the
                // anonymous listener can read it.
                final int configAdNum = AdConfigUtils.clampSourceCount(adConfig);
                // Forwarded to the reporting calls; the price helpers read the same value again
                // from config.
                final int priceMode = adConfig.getPriceType();
                //传入广告位Id
                Long posId = Long.valueOf(adConfig.getPosId().replace("L", ""));
                // The SDK is initialised on every load with the application context, using the
                // config's app id and name.
                KsAdSDK.init(context.getApplicationContext(),
                        new SdkConfig.Builder().appId(adConfig.getAppId()).appName(adConfig.getAppName()).showNotification(true).build());
                // A failure from start() is swallowed, so the load is still attempted.
                try {
                    KsAdSDK.start();
                } catch (Throwable e) {
                }
                KsScene scene = new KsScene.Builder(posId).build();
                // 加载信息流广告
                boolean enableShake = adConfig.isShakeEnabled() && adConfig.isExtShake();
                LogUtil.info(MTAG,   "ks  ad count=" + adConfig.getAdCount()+"  shake="+adConfig.isShakeEnabled()+"  ext shake="+adConfig.isExtShake()+"  enable="+enableShake);
                // If attaching extra data fails, the failure is ignored and the load continues
                // without the shake setting.
                try {
                    NativeAdExtraData extraData = new NativeAdExtraData();
                    extraData.setEnableShake(enableShake);
                    scene.setNativeAdExtraData(extraData);
                }catch (Exception e){
                }
                // The request size is capped at 3: a count of 5 asks for 3, and a count of 2 asks
                // for 2.
                if (adConfig.getAdCount() > 3) {
                    scene.setAdNum(3);
                } else {
                    scene.setAdNum(adConfig.getAdCount());
                }
                // The callback runs later and uses only final locals and the instance fields set
                // above.
                KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        LogUtil.info(MTAG,   "ks  code==" + i + "  msg==" + s);
                        if (mListener != null) {
                            LogUtil.info(MTAG,   "mListener ERROR_CODE_AD_ERROR" );
                            // The SDK's own code and message are only logged; the listener always
                            // receives 100167 here.
                            mListener.onADError(100167);

                        } else {
                            LogUtil.info(MTAG,   "mListener null" );
                        }
                    }

                    @Override
                    public void onNativeAdLoad(@Nullable List<KsNativeAd> adList) {
                        LogUtil.info(MTAG,   "ks  onNativeAdLoad" );
                        try {
                            List<NativeAdAdapter> list = new ArrayList<>();
                            // A null or empty result is reported as 102006 and ends the callback
                            // without any AdReporter call.
                            if (adList == null || adList.isEmpty()) {
                                if (mListener != null) {
                                    mListener.onADError(102006);
                                    LogUtil.info(MTAG,   "adList is null" );
                                }
                                return;
                            }
                            MhExtSdk.logi(MTAG, "filP=" + config.getFloorPrice());
                            List<KsNativeAd> adList2 = new ArrayList<>();
                            // Keeps the first configAdNum ads in SDK order: 3 returned with a
                            // limit of 2 keeps the first two, and the third is neither reported
                            // nor shown.
                            if (adList.size() > configAdNum) {
                                adList2.addAll(adList.subList(0, configAdNum));
                            } else {
                                adList2.addAll(adList);
                            }
                            for (KsNativeAd ad : adList2) {
                                // Five prices are derived for each ad and bundled as p1 to p5 into
                                // the AdPriceInfo attached to every report about that ad.
                                int priceOrFloor = getEcpmOrFloor(ad);
                                int price = getPriceByMode(ad);
                                int fallbackPrice = getFallbackPrice(ad);
                                int ecpm = getEcpm(ad);
                                int cpmPrice = getCompetePrice(ad);

                                AdPriceInfo adPriceInfo = buildPriceInfo(priceOrFloor, price, fallbackPrice, ecpm, cpmPrice);
                                MhExtSdk.logi(MTAG, "ks type=" + config.getPriceType() + " p1=" + priceOrFloor + " p2=" + price + " p3=" + fallbackPrice);
                                String appName = ad.getAppName();
                                String appDesc = ad.getAdDescription();
                                // A fresh id for each ad links its load report, its adapter
                                // (stored via setAdSlotId) and any later dedupe report.
                                String requestId = IdGenerator.generate();
                                // When KeywordFilter flags the app name or description against the
                                // config's data JSON, the ad is dropped and reported as a load
                                // failure with reason 3.
                                if (KeywordFilter.containsKeyword(adConfig.getDataJson(), appName, appDesc)) {
                                    //过滤的广告
                                    AdReporter.reportLoadFail(context, requestType, appId, 2, 2, adSlotId, tagId, requestId, 3, priceMode, adPriceInfo);
                                } else {
                                    //竞价
                                    if (adConfig.getFloorPrice() <= 0) {
                                        // With no positive floor price, every ad that passes the
                                        // filter is accepted whatever its eCPM.
                                        LogUtil.info(MTAG,   "ks no final price load success" );
                                        NativeAdAdapter adItem = buildAdItem(adConfig, ad, adPriceInfo, requestId);
                                        list.add(adItem);
                                        AdReporter.reportLoadSuccess(context, requestType, appId, 2, 2, adSlotId, tagId, requestId, 2, priceMode, adPriceInfo);
                                    } else {
                                        // In pricing mode 1, an ad whose p1 is below 1 is reported
                                        // as a failure with reason 5, but the floor comparison
                                        // below still runs for the same ad.
                                        if (isInvalidPrice(ad)) {
                                            LogUtil.info(MTAG,   "ks invalid fail" );
                                            reportExposureFailed(ad, 0);
                                            AdReporter.reportLoadFail(context, requestType, appId, 2, 2, adSlotId, tagId, requestId, 5, priceMode, adPriceInfo);
                                        }
                                        // Accepts the ad when p1 reaches the floor: eCPM 0 with
                                        // default price 50 passes a floor of 40 but fails a floor
                                        // of 60.
                                        if (priceOrFloor >= adConfig.getFloorPrice()) {
                                            LogUtil.info(MTAG,   "ks  final price bidding success" );
                                            NativeAdAdapter adItem2 = buildAdItem(adConfig, ad, adPriceInfo, requestId);
                                            list.add(adItem2);
                                            AdReporter.reportLoadSuccess(context, requestType, appId, 2, 2, adSlotId, tagId, requestId, 2, priceMode, adPriceInfo);
                                        } else {
                                            LogUtil.info(MTAG,   "ks  final price load bidding fail" );
                                            // The losing ad is reported to the SDK as an exposure
                                            // failure and to AdReporter with reason 1.
                                            reportExposureFailed(ad, 0);
                                            AdReporter.reportLoadFail(context, requestType, appId, 2, 2, adSlotId, tagId, requestId, 1, priceMode, adPriceInfo);
                                        }
                                    }
                                }
                            }
                            // The video limit is applied only after all ads are classified, so it
                            // can turn accepted ads into reported failures.
                            List<NativeAdAdapter> resultList = dedupeVideoAds(list, priceMode);
                            // When every ad was filtered or below the floor, the listener gets
                            // 100172 instead of an empty list.
                            if (resultList.size() == 0) {
                                LogUtil.info(MTAG,   "ks no ad size =0" );
                                if (mListener != null) {
                                    mListener.onADError(100172);
                                }
                            } else if (mListener != null) {
                                LogUtil.info(MTAG,   "ks load finish" );
                                mListener.onADLoaded(resultList);
                            } else {
                                LogUtil.warn(MTAG, "ks load finish no listener" );
                            }
                        } catch (Exception e) {
                            // An exception here ends the batch without delivering anything;
                            // reports already sent for earlier ads stay sent.
                            LogUtil.error(MTAG,   "ks load Exception", e );
                            if (mListener != null) {
                                mListener.onADError(100168);
                            }
                        }
                    }
                });
            } catch (Throwable e) {
                // Catches failures from setup and from the load call, including SDK init and the
                // posId parse.
                LogUtil.error(MTAG, "ks init load ad ", e);
                if (mListener != null) {
                    mListener.onADError(100167);
                }
            }
        } else {
            LogUtil.info(MTAG,   "getAd, ks aar failed" );
            if (mListener != null) {
                mListener.onADError(100162);
            }
        }
    }

    /**
     * Returns the SDK eCPM, or 0 for a null ad or a thrown call; unlike getEcpmOrFloor, it never
     * substitutes the default price.
     */
    private int getEcpm(KsNativeAd ad) {
        try {
            return ad != null ? ad.getECPM() : 0;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Copies the config's pricing settings next to the five derived prices; when config is null
     * only p1 to p5 are set.
     */
    private AdPriceInfo buildPriceInfo(int priceOrFloor, int price, int fallbackPrice, int ecpm, int cpmPrice) {
        AdPriceInfo adPriceInfo = new AdPriceInfo();
        if (config != null) {
            adPriceInfo.floorPrice = config.getFloorPrice();
            adPriceInfo.defaultPrice = config.getDefaultPrice();
            adPriceInfo.fixedPrice = config.getFixedPrice();
            adPriceInfo.priceType = config.getPriceType();
            adPriceInfo.discountRate =config.getDiscountRate();
        }

        adPriceInfo.p1 = priceOrFloor;
        adPriceInfo.p2 = price;
        adPriceInfo.p3 = fallbackPrice;
        adPriceInfo.p4 = ecpm;
        adPriceInfo.p5 = cpmPrice;
        return adPriceInfo;
    }

    /**
     * Values are stored by the mapping below, not by setter name: setAdDesc receives the icon URL
     * and setCreativeId the first image URL, so readers of NativeAdAdapter must use the same
     * mapping.
     */
    private NativeAdAdapter buildAdItem(AdConfig adConfig, KsNativeAd ad, AdPriceInfo adPriceInfo, String requestId) {
        NativeAdAdapter item = new NativeAdAdapter(context);
        // The per-ad id is kept in the adSlotId slot; dedupeVideoAds reads it back from there for
        // its reports.
        item.setAdSlotId(requestId);
        item.setBidInfo(adPriceInfo);
        item.setVideoSettings(adConfig);
        item.setLandingUrl(adConfig.getLandingUrl());

        item.setAdSource(ad.getAppName());
        // Download ads (interaction type 1) use the app name as source and other ads the product
        // name; this overwrites the value set on the previous line.
        item.setAdSource(ad.getInteractionType() == 1 ? ad.getAppName() : ad.getProductName());
        // Falls back to a fixed placeholder label when the chosen name is empty.
        if (TextUtils.isEmpty(item.getAdSource())) {
            item.setAdSource("赞助商");
        }
        item.setAdTag(ad.getAdDescription());
        // When the icon URL is empty, it is replaced below by a fixed default image URL.
        item.setAdDesc(ad.getAppIconUrl());
        item.setLandingUrl(ad.getActionDescription());
        // Only the first image is used, and only if the SDK marks it valid.
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            KsImage ksImage = ad.getImageList().get(0);
            if (ksImage != null && ksImage.isValid()) {
                item.setCreativeId(ksImage.getImageUrl());
            }
        }
        if (TextUtils.isEmpty(ad.getAppIconUrl())) {
            item.setAdDesc("http://static.example/static/logo_256.png");
        }
        // Download ads get priority 1 plus app details through the setters below; an exception is
        // printed and leaves the remaining fields unset.
        if (ad.getInteractionType() == 1) {
            LogUtil.info(MTAG,   "ks  DOWNLOAD" );
            item.setAdPriority(1);
            try {
                String publisher = ad.getCorporationName();
                item.setAdTemplate(publisher);
                // Narrowed to int, so a size above Integer.MAX_VALUE wraps.
                int pkgSize = (int) ad.getAppPackageSize();
                item.setAdIndex(pkgSize);
                String permissionInfoUrl = ad.getPermissionInfoUrl();
                item.setAdImageUrl(permissionInfoUrl);
                String appPrivacyUrl = ad.getAppPrivacyUrl();
                item.setRequestId(appPrivacyUrl);
                String appVersion = ad.getAppVersion();
                item.setAdScene(appVersion);
                String appinfoUrl = ad.getIntroductionInfoUrl();
                item.setDownloadUrl(appinfoUrl);
                LogUtil.info(MTAG,   "ks  publisher==" + publisher);
                LogUtil.info(MTAG,   "ks  pkgSize==" + pkgSize);
                LogUtil.info(MTAG,   "ks  permissionInfoUrl==" + permissionInfoUrl);
                LogUtil.info(MTAG,   "ks  appPrivacyUrl==" + appPrivacyUrl);
                LogUtil.info(MTAG,   "ks  appVersion==" + appVersion);
                LogUtil.info(MTAG,   "ks  appinfoUrl==" + appinfoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.info(MTAG,   "ks  getInteractionType=" + ad.getInteractionType() );
            item.setAdPriority(0);
        }
        // Material type 1 is treated as video: refresh interval 1 marks it for dedupeVideoAds,
        // with platform 9; any other type gets platform 8 and the cover image size.
        if (ad.getMaterialType() == 1) {
            //视频单独一行
            item.setRefreshInterval(1);
            item.setKsNativeAd(ad);
            item.setPlatform(9);
            item.setFeedWidth(ad.getVideoWidth());
            item.setFeedHeight(ad.getVideoHeight());
            // The duration is stored through setVideoWidth, while the width and height go to the
            // feed setters.
            item.setVideoWidth(ad.getVideoDuration());
            LogUtil.info(MTAG,   "ks  video" );
        } else {
            LogUtil.info(MTAG,   "ks  image" );
            item.setPlatform(8);
            item.setRefreshInterval(0);
            KsImage ksImage = ad.getVideoCoverImage();
            if (ksImage != null) {
                // Cover width and height are stored through setVideoHeight and setVideoDuration
                // respectively.
                item.setVideoHeight(ksImage.getWidth());
                item.setVideoDuration(ksImage.getHeight());
            }
        }
        // Attached in both branches, so the adapter always holds the SDK ad.
        item.setKsNativeAd(ad);
        return item;
    }

    // 只保留第一个视频广告，其余视频上报竞价失败
    private List<NativeAdAdapter> dedupeVideoAds(List<NativeAdAdapter> adList, int mode) {
        // A null or empty list is returned unchanged.
        if (adList != null && adList.size() > 0) {
            List<NativeAdAdapter> resultList = new ArrayList<>();
            boolean hasVideo = false;
            for (NativeAdAdapter feedAd : adList) {
                // Refresh interval 1 is the video marker set in buildAdItem: [image, videoA,
                // videoB] becomes [image, videoA], and videoB is reported with reason 2 using its
                // stored id and bid info.
                if (feedAd.getRefreshInterval() == 1) {
                    if (hasVideo) {
                        AdReporter.reportLoadFail(context, requestType, appId, 2, 2, adSlotId, tagId, feedAd.getAdSlotId(), 2, mode, feedAd.getBidInfo());
                    } else {
                        hasVideo = true;
                        resultList.add(feedAd);
                    }
                } else {
                    resultList.add(feedAd);
                }
            }
            return resultList;
        }
        return adList;
    }

    /**
     * Tells the SDK this ad lost, with a win eCPM from getScaledEcpm; any Throwable is ignored, so
     * reporting cannot break the load loop.
     */
    private void reportExposureFailed(KsNativeAd ksNativeAd, int bidEcpm) {
        try {
            if (ksNativeAd != null) {
                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                adExposureFailedReason.setWinEcpm(getScaledEcpm(ksNativeAd));
                ksNativeAd.reportAdExposureFailed(2, adExposureFailedReason);
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * p2 is -1 for mode 0, the discounted compete price for mode 1 and the fixed price for mode 2;
     * any other mode or an exception gives 0.
     */
    private int getPriceByMode(KsNativeAd ad) {
        try {
            if (config.getPriceType() == 0) {
                return -1;
            }
            if (config.getPriceType() == 1) {
                return getCompetePrice(ad);
            }
            if (config.getPriceType() == 2) {
                return config.getFixedPrice();
            }
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * p1 is the SDK eCPM, replaced by the config default when below 1, so eCPM 0 with default 30
     * gives 30; a null ad or an exception gives 0.
     */
    private int getEcpmOrFloor(KsNativeAd ad) {
        try {
            if (ad != null) {
                int price =  ad.getECPM();
                if (price<1){
                    price=config.getDefaultPrice();
                }
                return price;
            }
            return 0;

        } catch (Exception e) {
        }
        return 0;
    }
    private int getScaledEcpm(KsNativeAd ad) {
        // Scales p1 by a random multiplier from PriceUtil and truncates the result to int.
        return (int) (PriceUtil.randomMultiplier() * getEcpmOrFloor(ad));
    }
    private int getCompetePrice(KsNativeAd ad) {
        try {
            // Applies the normalised discount rate to p1 and clamps at 0: p1 100 with a rate of
            // 0.5 gives 50, and a rate above 1 gives 0.
            return Math.max((int) (getEcpmOrFloor(ad) * (1.0f - PriceUtil.normalizeRatio(config.getDiscountRate()))), 0);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * p3 is the fixed price for modes 0 and 2, the compete price for mode 1, and 0 otherwise.
     */
    private int getFallbackPrice(KsNativeAd ad) {
        try {
            if (config.getPriceType() == 0) {
                return config.getFixedPrice();
            }
            if (config.getPriceType() == 1) {
                return getCompetePrice(ad);
            }
            if (config.getPriceType() == 2) {
                return config.getFixedPrice();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Only pricing mode 1 can be invalid: true when p1 stays below 1 after substitution, meaning
     * both the eCPM and the default are below 1.
     */
    private boolean isInvalidPrice(KsNativeAd ad) {
        try {
            if (config.getPriceType() == 1) {
                return getEcpmOrFloor(ad) < 1;
            }
        } catch (Exception e) {
        }
        return false;
    }
}

/*
 * Loads feed ads from the ByteDance CSJ (Pangle) SDK for one ad config, prices each returned ad
 * from that config, and hands the survivors to a load listener as NativeAdAdapter items. loadAd2
 * stores the context, listener and config in fields, initialises and starts the SDK, then requests
 * a batch of feed ads. The asynchronous callback runs each ad through a keyword filter, then
 * floor-price checks, and reports every accept or drop through AdReporter. The price helpers all
 * read the stored config, so loadAd2 must run before any of them. destroy only detaches the
 * listener, which silences later callbacks.
 */
package com.galtedor.adsdk.ext.feed;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.galtedor.adsdk.comm.AdReporter;
import com.galtedor.adsdk.comm.IdGenerator;
import com.galtedor.adsdk.ext.MhExtSdk;
import com.galtedor.adsdk.ext.base.AdConfig;
import com.galtedor.adsdk.ext.model.AdPriceInfo;
import com.galtedor.adsdk.ext.init.CsjSdkManager;
import com.galtedor.adsdk.ext.debug.AdConfigUtils;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.ext.debug.KeywordFilter;
import com.galtedor.adsdk.ext.debug.PriceUtil;
import com.galtedor.adsdk.ext.debug.SdkSwitch;

import java.util.ArrayList;
import java.util.List;

public class CsjFeedLoader implements NativeAdLoader {
    /**
     * Copied from the config's sequence in loadAd2 and passed as the type argument of every
     * AdReporter call.
     */
    private int adType = 0;
    private String sessionId;
    private String sceneId;
    private String posId;
    private Context context;
    /**
     * Every callback reads this field at delivery time, not the loadAd2 argument, so after
     * destroy() sets it to null any pending result is dropped.
     */
    private AdLoadListener listener;
    private AdConfig adConfig;

    /**
     * Bundles the config's pricing settings with the five computed prices; when adConfig is null
     * only p1 to p5 are filled and the config fields keep their defaults.
     */
    private AdPriceInfo buildResultInfo(int bidPriceInCents, int winPriceInCents,
                                        int settlePriceInCents, int floorPriceInCents,
                                        int discountedPriceInCents) {
        AdPriceInfo resultInfo = new AdPriceInfo();
        if (adConfig != null) {
            resultInfo.floorPrice = adConfig.getFloorPrice();
            resultInfo.defaultPrice = adConfig.getDefaultPrice();
            resultInfo.fixedPrice = adConfig.getFixedPrice();
            resultInfo.priceType = adConfig.getPriceType();
            resultInfo.discountRate = adConfig.getDiscountRate();
        }

        // The slot order p1 to p5 is what the "csj type=... p1= p2= p3=" log line in the load
        // callback relies on.
        resultInfo.p1 = bidPriceInCents;
        resultInfo.p2 = winPriceInCents;
        resultInfo.p3 = settlePriceInCents;
        resultInfo.p4 = floorPriceInCents;
        resultInfo.p5 = discountedPriceInCents;

        return resultInfo;
    }

    /**
     * Maps one CSJ ad onto an adapter; the request's slot id, title, description and first image
     * URL go into adapter setters whose names differ from the data they receive.
     */
    private NativeAdAdapter buildFeedItem(AdConfig adConfig, TTFeedAd data, AdPriceInfo bidInfo, String requestId) {
        NativeAdAdapter item = new NativeAdAdapter(context);
        item.setBidInfo(bidInfo);
        item.setAdSlotId(requestId);
        item.setVideoSettings(adConfig);
        String landingUrl = adConfig.getLandingUrl();
        item.setLandingUrl(landingUrl);
        item.setAdSource(data.getTitle());
        item.setAdTag(data.getDescription());
        // Only the first image is used; an empty image list throws here, and the load callback's
        // catch turns that into error 100168 for the whole batch.
        TTImage image = data.getImageList().get(0);
        item.setCreativeId(image.getImageUrl());
        // Fallback logo used unless the ad has an icon and that icon reports itself valid.
        String logoUrl = "http://static.example/static/logo_256.png";
        if (data.getIcon() != null && data.getIcon().isValid()) {
            logoUrl = data.getIcon().getImageUrl();
        }
        item.setAdDesc(logoUrl);
        int adInteractionType = data.getInteractionType();
        // Interaction type 4 gets priority 1 plus app compliance details; type 5 and every other
        // value get priority 0, and the three cases differ in the label stored as the landing URL.
        switch (adInteractionType) {
            case 4:
                item.setAdPriority(1);
                //"立即下载"
                item.setLandingUrl("\u7acb\u5373\u4e0b\u8f7d");
                // Developer name, permission and privacy URLs, app version and function
                // description are read only in case 4 and are left unset for other types.
                ComplianceInfo info = data.getComplianceInfo();
                item.setAdTemplate(info.getDeveloperName());
                item.setAdIndex(data.getAppSize());
                item.setAdImageUrl(info.getPermissionUrl());
                item.setRequestId(info.getPrivacyUrl());
                item.setAdScene(info.getAppVersion());
                item.setDownloadUrl(info.getFunctionDescUrl());
                break;
            case 5:
                item.setAdPriority(0);
                //"立即拨打"
                item.setLandingUrl("\u7acb\u5373\u62e8\u6253");
                break;
            default:
                item.setAdPriority(0);
                //"查看详情"
                item.setLandingUrl("\u67e5\u770b\u8be6\u60c5");
                break;
        }

        // Image mode 5 takes the branch the code logs as video (platform 11, refresh interval 1);
        // every other mode takes the image branch (platform 10, interval 0).
        if (data.getImageMode() == 5) {
            LogUtil.info("adsdk_NAI", "csj  video");
            item.setRefreshInterval(1);
            item.setPlatform(11);
            item.setFeedWidth(image.getHeight());
            item.setFeedHeight(image.getWidth());
            LogUtil.info("adsdk_NAI", "csj  video height=" + image.getHeight() + "  width=" + image.getWidth());
        } else {
            LogUtil.info("adsdk_NAI", "csj  image");
            item.setPlatform(10);
            item.setRefreshInterval(0);
            item.setVideoDuration(image.getHeight());
            item.setVideoHeight(image.getWidth());
            LogUtil.info("adsdk_NAI", "csj  image height=" + image.getHeight() + "  width=" + image.getWidth());
        }

        // Keeps the SDK ad object on the adapter alongside the copied fields.
        item.setCsjFeedAd(data);
        return item;
    }

    /**
     * Price type 0 yields -1, type 1 the discounted price, type 2 the fixed price; any other type,
     * a null config or a throwing getter yields 0.
     */
    private int getWinPriceForType() {
        int price = 0;
        try {
            if (adConfig.getPriceType() == 0) {
                price = -1;
            } else if (adConfig.getPriceType() == 1) {
                price = getDiscountedPrice();
            } else if (adConfig.getPriceType() == 2) {
                price = adConfig.getFixedPrice();
            }
        } catch (Exception e) {
        }

        return price;
    }

    /**
     * The config's default price serves as the bid; 0 if the config is missing or throws.
     */
    private int getBidPrice() {
        int bidPrice = 0;
        try {
            bidPrice = adConfig.getDefaultPrice();
        } catch (Exception e) {
        }

        return bidPrice;
    }

    /**
     * 获取折扣后价格
     */
    private int getDiscountedPrice() {
        // Returns 0 whenever the config is missing or a step throws.
        int price = 0;
        try {
            float discount = PriceUtil.normalizeRatio(adConfig.getDiscountRate());
            // If normalizeRatio returns 0.2 and the default price is 1000, this gives (int)(1000 *
            // 0.8) = 800; the cast truncates toward zero.
            price = (int) (getBidPrice() * (1f - discount));
            // Stops a ratio above 1 from producing a negative price.
            price = Math.max(price, 0);
        } catch (Exception e) {
        }

        return price;
    }

    /**
     * Price types 0 and 2 both settle at the fixed price and type 1 at the discounted price; it
     * differs from getWinPriceForType only for type 0, where the win price is -1.
     */
    private int getSettlePrice() {
        int price = 0;
        try {
            if (adConfig.getPriceType() == 0) {
                price = adConfig.getFixedPrice();
            } else if (adConfig.getPriceType() == 1) {
                price = getDiscountedPrice();
            } else if (adConfig.getPriceType() == 2) {
                price = adConfig.getFixedPrice();
            }
        } catch (Exception e) {
        }

        return price;

    }

    /**
     * True only for price type 1 with a default price below 1; an exception counts as not
     * rejected.
     */
    private boolean isBidRejected() {
        boolean isRejected = false;
        try {
            if (adConfig.getPriceType() == 1 &&
                    getBidPrice() < 1) {
                isRejected = true;
            }
        } catch (Exception e) {
        }

        return isRejected;
    }

    @Override
    public void destroy() {
        // Leaves the SDK request running; its callbacks see the null listener and skip delivery.
        this.listener = null;
    }

    @Override
    public void loadAd2(final AdConfig adConfig, final AdLoadListener listener) {
        // The fields are stored before the availability check so the price helpers and the
        // callback can read them.
        this.context = adConfig.getContext();
        this.listener = listener;
        this.adConfig = adConfig;
        // When the CSJ SDK is unavailable, the listener receives error 100162 and no request is
        // made.
        if (SdkSwitch.isCsjAvailable()) {
            LogUtil.info("adsdk_NAI", "getAd, csj aar ok");
            try {
                adType = adConfig.getSequence();
                this.sessionId = this.adConfig.getAdId();
                this.sceneId = adConfig.getAppId();
                this.posId = adConfig.getPosId();
                // The application context goes to SDK init and start, while createAdNative
                // receives the config's own context.
                final Context appContext = this.context.getApplicationContext();
                final int priceMode = adConfig.getPriceType();
                // The helper's clamped count both sizes the request and caps how many returned ads
                // are processed.
                final int adCount = AdConfigUtils.clampSourceCount(adConfig);
                // Init must precede start, and both must precede getAdManager, since the native
                // loader is created from the started manager.
                CsjSdkManager.init(appContext, this.adConfig.getAppId(), this.adConfig.getAppName());
                CsjSdkManager.start(appContext);
                final TTAdNative ttAdNative = CsjSdkManager.getAdManager().createAdNative(this.context);
                AdSlot aslotTemp = new AdSlot.Builder()
                        .setCodeId(this.adConfig.getPosId())
                        .setSupportDeepLink(true)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .setAdCount(adCount)
                        .build();

                ttAdNative.loadFeedAd(aslotTemp, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        LogUtil.info("adsdk_NAI", "csj onError, code: " + i + " msg=" + s);
                        // SDK errors pass their own code straight through to the listener.
                        if(CsjFeedLoader.this.listener != null){
                            CsjFeedLoader.this.listener.onADError(i);
                        }
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> list) {
                        LogUtil.info("adsdk_NAI", "csj onFeedAdLoad ");
                        try {
                            // A null or empty result is reported as error 100172, the same code
                            // used when every ad is filtered out.
                            if (list == null || list.size() == 0) {
                                LogUtil.info("adsdk_NAI", "csj no ad");
                                if(CsjFeedLoader.this.listener != null){
                                    CsjFeedLoader.this.listener.onADError(100172);
                                }
                                return;
                            }
                            List<TTFeedAd> ttFeedAdListFinal = new ArrayList<TTFeedAd>();
                            // The SDK may return more than requested; with 5 ads and adCount 3,
                            // only the first 3 are kept.
                            ttFeedAdListFinal.addAll(list.size() > adCount ? list.subList(0, adCount) : list);
                            List<NativeAdAdapter> adList = new ArrayList<>();
                            for (int i = 0; i < ttFeedAdListFinal.size(); i++) {
                                TTFeedAd treeNodeInfo = ttFeedAdListFinal.get(i);
                                String ttFeedAdTitle = treeNodeInfo.getTitle();
                                String ttFeedAdDescription = treeNodeInfo.getDescription();
                                // Each ad gets a fresh id used both as the adapter's slot id and
                                // in its report.
                                String slotUuid = IdGenerator.generate();
                                // The prices depend only on the config, so every ad in a batch
                                // gets the same values; the bid price is passed twice, filling
                                // both p1 and p4.
                                int inBidPriceInCents = getBidPrice();
                                int winPriceForType = getWinPriceForType();
                                int settlePrice = getSettlePrice();
                                int bidPrice = getBidPrice();
                                int discountedPrice = getDiscountedPrice();
                                AdPriceInfo bidInfo = buildResultInfo(inBidPriceInCents, winPriceForType, settlePrice, bidPrice, discountedPrice);

                                MhExtSdk.logi("adsdk_NAI", "csj type=" + CsjFeedLoader.this.adConfig.getPriceType() + " p1=" + inBidPriceInCents + " p2=" + winPriceForType + " p3=" + settlePrice);
                                MhExtSdk.logi("adsdk_NAI", "csj filP=" + CsjFeedLoader.this.adConfig.getFloorPrice());

                                // The keyword check runs before any price rule, so a matching ad
                                // is dropped even when no floor is set.
                                if (KeywordFilter.containsKeyword(adConfig.getDataJson(), ttFeedAdTitle, ttFeedAdDescription)) {
                                    LogUtil.warn("adsdk_NAI", "csj keyWorks filter " + adConfig.getDataJson());
                                    AdReporter.reportLoadFail(context, adType, sessionId, 2, 5, sceneId, posId, slotUuid, 3, priceMode, bidInfo);
                                    continue;
                                }

                                // A floor of 0 or below skips the bid checks and accepts the ad
                                // with report code 1.
                                if (CsjFeedLoader.this.adConfig.getFloorPrice() <= 0) {
                                    NativeAdAdapter item = buildFeedItem(adConfig, treeNodeInfo, bidInfo, slotUuid);
                                    adList.add(item);
                                    AdReporter.reportLoadSuccess(context, adType, sessionId, 2, 5, sceneId, posId, slotUuid, 1, priceMode, bidInfo);
                                    LogUtil.info("adsdk_NAI", "csj no final price load success");
                                    continue;
                                }
                                // Runs only when a positive floor is set; a type 1 config without
                                // a usable default price drops the ad.
                                if (isBidRejected()) {
                                    LogUtil.info("adsdk_NAI", "csj invalid fail");
                                    AdReporter.reportLoadFail(context, adType, sessionId, 2, 5, sceneId, posId, slotUuid, 5, priceMode, bidInfo);
                                    continue;
                                }

                                // Example: floor 500 with default price 600 accepts the ad (code
                                // 2); default 400 drops it (code 1).
                                if (inBidPriceInCents >= CsjFeedLoader.this.adConfig.getFloorPrice()) {
                                    NativeAdAdapter item = buildFeedItem(adConfig, treeNodeInfo, bidInfo, slotUuid);
                                    adList.add(item);
                                    LogUtil.info("adsdk_NAI", "csj  final price bidding success");
                                    AdReporter.reportLoadSuccess(context, adType, sessionId, 2, 5, sceneId, posId, slotUuid, 2, priceMode, bidInfo);
                                    continue;
                                } else {
                                    LogUtil.info("adsdk_NAI", "csj  final price load bidding fail");
                                    AdReporter.reportLoadFail(context, adType, sessionId, 2, 5, sceneId, posId, slotUuid, 1, priceMode, bidInfo);
                                    continue;
                                }

                            }

                            // Reached when every ad was filtered or priced out, giving the same
                            // error as an empty SDK result.
                            if (adList.size() == 0) {
                                LogUtil.info("adsdk_NAI", "csj no ad size =0");
                                if(CsjFeedLoader.this.listener != null) {
                                    CsjFeedLoader.this.listener.onADError(100172);
                                }
                                return;
                            }
                            // The listener can be detached while a load is in flight, so a
                            // successful batch may be logged and discarded.
                            if (CsjFeedLoader.this.listener != null) {
                                LogUtil.info("adsdk_NAI", "csj load finish");
                                CsjFeedLoader.this.listener.onADLoaded(adList);
                            } else {
                                LogUtil.warn("adsdk_NAI", "csj load finish no listener");
                            }

                        } catch (Exception exception) {
                            // Any runtime failure while building items, such as an ad with no
                            // images, fails the whole batch with 100168.
                            LogUtil.error("adsdk_NAI", "csj load Exception", exception);
                            if(CsjFeedLoader.this.listener != null) {
                                CsjFeedLoader.this.listener.onADError(100168);
                            }
                        }
                    }
                });
            } catch (Throwable e) {
                // Covers failures while setting up the SDK or the request, including Errors, and
                // reports 100167 to the listener given to this call.
                LogUtil.error("adsdk_NAI", "csj init load ad ", e);
                if(listener != null) {
                    listener.onADError(100167);
                }
            }
        } else {
            // Reached when SdkSwitch reports the CSJ SDK as unavailable.
            LogUtil.info("adsdk_NAI", "getAd, csj aar failed");
            if (listener != null) {
                listener.onADError(100162);
            }
        }
    }
}

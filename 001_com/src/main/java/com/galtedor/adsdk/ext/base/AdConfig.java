/*
 * A mutable holder for one ad request: which network and placement to load, how to price the
 * result, the render size and the playback and interaction switches. Callers fill it through
 * setters before a load, and an adapter such as the Baidu interstitial one reads it back and
 * passes several values on, sometimes under other names (getSequence, getAdId, getToken,
 * getSlotId). No setter checks or clamps its input; range limits, where there are any, sit in the
 * readers. bidPrice starts at -1 and state at 0, and isPriceDefault and isPriceValid tell "never
 * set" apart from "set to a usable value".
 */
package com.galtedor.adsdk.ext.base;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 广告请求参数
 */
public class AdConfig {

    /**
     * 广告源index
     */
    private int adSource;

    /**
     * 视频封面
     */
    private String cover;
    /**
     * 应用id
     */
    private String appId;
    /**
     * 媒体渠道id
     */
    private String appSid;
    /**
     * 广告位id
     */
    private String placementId;

    /**
     * 广告位类型
     */
    private int displayType;

    /**
     * 价格类型: 0 fixed price, 1 the network's own bid, 2 floor price.
     */
    private int priceType;

    /**
     * 是否开启
     */
    private boolean enabled = false;

    /**
     * Starts at 0 and has only a getter here. The Baidu interstitial adapter turns on the dialog
     * frame only when it reads 1.
     */
    private int state = 0;

    /**
     * Stored and read back unchanged. It is separate from floorPrice, which is the value the Baidu
     * adapter compares the loaded eCPM against.
     */
    private int bidFloorPrice;

    /**
     * 分成比例: the share taken off a bid, 0..1.
     */
    private float discountRate;

    /**
     * Price floor: a loaded ad whose price is below it is failed. Zero or negative skips the check.
     */
    private int floorPrice;

    /**
     * Fallback price used when the network reports an eCPM below 1.
     */
    private int defaultPrice;

    /**
     * The fixed price, used by price types 0 and 2.
     */
    private int fixedPrice;

    /**
     * token
     */
    private String token;

    /**
     * The Baidu adapter keeps this in a field named appId, sends it in every report and puts it in
     * AdInfo.adId.
     */
    private String adId;

    /**
     * 一个位置的广告id
     */
    private String slotId;

    private String extra;

    /**
     * Kept as raw text; nothing in this class parses it.
     */
    private String dataJson;


    /**
     * 渲染宽高
     */
    private int width;
    /**
     * Set only together with width, through setSize.
     */
    private int height;
    /**
     * Only compared with zero: hasCloseDelay is true for any non-zero value, negative ones
     * included.
     */
    private int closeDelay;
    /**
     * 是否跳过广告
     */
    private boolean skipAllowed;
    /**
     * 当前试图宽高
     */
    private int maxWidth;
    /**
     * Set apart from the render size, through setMaxWidth and setMaxHeight.
     */
    private int maxHeight;

    private int retryCount = 0;
    private int loadCount = 0;

    //全屏模式  0非全屏 1全屏
    private int fullScreenMode = 0;


    /**
     * The Baidu interstitial adapter expects an Activity here. It reports error 100164 for any
     * other Context, and its show method casts this value to Activity.
     */
    private Context context;
    private ViewGroup container;

    /**
     * 取价格是否有效
     *
     * @return true 有效
     */
    public boolean isPriceValid() {
        // 0, and any negative value other than -1, makes both this and isPriceDefault false.
        return bidPrice > 0;
    }

    /**
     * @return 是否开启
     */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSkipAllowed() {
        return skipAllowed;
    }

    //是否全屏
    public boolean isFullScreenMode() {
        // Any mode other than 1, such as 0, 2 or a negative value, counts as not full screen.
        return fullScreenMode == 1;
    }

    public int getAdSource() {
        return adSource;
    }


    public void setDiscountRate(float discountRate) {
        this.discountRate = discountRate;
    }

    /**
     * No range check here. AdConfigUtils.clampSourceCount reads this value and clamps it to 1..3,
     * so 7 is used as 3.
     */
    public void setAdSource(int cache) {
        this.adSource = cache;
    }

    /**
     * Sets the render size in one call. It is separate from maxWidth and maxHeight.
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * The Baidu adapter reports this value under its appSid field and in AdInfo.appId.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean showCloseButton;
    private boolean allowDownload;
    private boolean autoPlay;
    private boolean muted;
    private boolean preload;


    /**
     * Replaces all five flags at once, so a caller that changes one must pass the other four
     * again. muted and autoPlay are read back through isMute and isAutoPlay.
     */
    public void setPlaybackFlags(boolean showCloseButton, boolean allowDownload,
                                 boolean autoPlay, boolean muted, boolean preload) {
        this.showCloseButton = showCloseButton;
        this.allowDownload = allowDownload;
        this.autoPlay = autoPlay;
        this.muted = muted;
        this.preload = preload;
    }


    /**
     * @return 应用id
     */
    public String getAppId() {
        return appId;
    }

    public void setDefaultPrice(int defaultPrice) {
        this.defaultPrice = defaultPrice;
    }


    /**
     * slot位id
     */
    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setSkipAllowed(boolean skipAllowed) {
        this.skipAllowed = skipAllowed;
    }


    /**
     * The Baidu adapter passes this value to ExpressInterstitialAd.setAppSid.
     */
    public String getSlotId() {
        return slotId;
    }


    public void setFixedPrice(int fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }


    public String getAdId() {
        return adId;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setCloseDelay(int closeDelay) {
        this.closeDelay = closeDelay;
    }


    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }


    public String getDataJson() {
        return dataJson;
    }

    /**
     * Example: a floor of 50 with a loaded eCPM of 40 makes the Baidu adapter fail the load with
     * error 100176.
     */
    public void setFloorPrice(int floorPrice) {
        this.floorPrice = floorPrice;
    }

    /**
     * @param placementId 广告位id
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }


    public float getDiscountRate() {
        return discountRate;
    }

    /**
     * @param price 报价
     */
    public void setBidPrice(int price) {
        // Passing -1 puts the config back into the state that isPriceDefault reports.
        this.bidPrice = price;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    public int getDefaultPrice() {
        return defaultPrice;
    }

    /**
     * @param floorPrice 竞价
     */
    public void setBidFloorPrice(int floorPrice) {
        this.bidFloorPrice = floorPrice;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public int getFixedPrice() {
        return fixedPrice;
    }

    public void setDisplayType(int type) {
        this.displayType = type;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }

    public Context getContext() {
        return context;
    }

    private int orientation;

    /**
     * Stored only. The Baidu adapter's field named orientation is filled from getSequence, not
     * from here.
     */
    public void setOrientation(int o) {
        this.orientation = o;
    }

    public int getState() {
        return state;
    }

    public void setMaxHeight(int h) {
        this.maxHeight = h;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setMaxWidth(int w) {
        this.maxWidth = w;
    }

    public int getFloorPrice() {
        return floorPrice;
    }

    public void setFullScreenMode(int mode) {
        this.fullScreenMode = mode;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * -1 marks a bid price that was never set. isPriceDefault tests for exactly -1, and
     * isPriceValid tests for any value above 0.
     */
    private int bidPrice = -1;

    public int getBidFloorPrice() {
        return bidFloorPrice;
    }

    public int getDisplayType() {
        return displayType;
    }

    /**
     * The Baidu interstitial adapter passes this as the second argument of the
     * ExpressInterstitialAd constructor.
     */
    public String getToken() {
        return token;
    }

    public String getAppSid() {
        return appSid;
    }

    public int getOrientation() {
        return orientation;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean hasCloseDelay() {
        return closeDelay != 0;
    }

    public boolean isPriceDefault() {
        return bidPrice == -1;

    }

    /** Place of this ad source in the slot's list, sent with every report. */
    private int sequence;
    /** The network's position id. */
    private String posId;
    /** The app's name as registered with the network. */
    private String appName;
    /**
     * Starts at 1. setAdCount stores any value without a check.
     */
    private int adCount = 1;
    private boolean mobileNetAutoPlay;
    /** Re-checks the showing activity before the reward video is shown. */
    private boolean activityGuardEnabled;
    /** Keeps the splash view across the activity being stopped and resumed. */
    private boolean viewCacheEnabled;
    /**
     * Set only together with shakeDisabled and extShake, through setShake. Each flag is stored as
     * given, so a caller can set shakeEnabled and shakeDisabled both true.
     */
    private boolean shakeEnabled;
    private boolean shakeDisabled;
    /** The network's own shake switch, on top of shakeEnabled. */
    private boolean extShake;
    /** 1 landscape, 2 portrait, else the network's default. */
    private int playConfigType;
    private String landingUrl;
    private String uid;
    /** How a network asks before an app download starts; 0 leaves the network's default. */
    private int downloadConfirmPolicy;
    private String adExtra;

    /**
     * The Baidu adapter stores this in its orientation field and passes it as the second argument
     * of every AdReporter call.
     */
    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * The Baidu adapter sends this as its placementId in every report and as AdInfo.posId.
     */
    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public boolean isMute() {
        return muted;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isMobileNetAutoPlay() {
        return mobileNetAutoPlay;
    }

    public void setMobileNetAutoPlay(boolean mobileNetAutoPlay) {
        this.mobileNetAutoPlay = mobileNetAutoPlay;
    }

    public boolean isActivityGuardEnabled() {
        return activityGuardEnabled;
    }

    public void setActivityGuardEnabled(boolean activityGuardEnabled) {
        this.activityGuardEnabled = activityGuardEnabled;
    }

    public boolean isViewCacheEnabled() {
        return viewCacheEnabled;
    }

    public void setViewCacheEnabled(boolean viewCacheEnabled) {
        this.viewCacheEnabled = viewCacheEnabled;
    }

    public boolean isShakeEnabled() {
        return shakeEnabled;
    }

    public boolean isShakeDisabled() {
        return shakeDisabled;
    }

    public boolean isExtShake() {
        return extShake;
    }

    public void setShake(boolean shakeEnabled, boolean shakeDisabled, boolean extShake) {
        this.shakeEnabled = shakeEnabled;
        this.shakeDisabled = shakeDisabled;
        this.extShake = extShake;
    }

    public int getPlayConfigType() {
        return playConfigType;
    }

    public void setPlayConfigType(int playConfigType) {
        this.playConfigType = playConfigType;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDownloadConfirmPolicy() {
        return downloadConfirmPolicy;
    }

    public void setDownloadConfirmPolicy(int downloadConfirmPolicy) {
        this.downloadConfirmPolicy = downloadConfirmPolicy;
    }

    public String getAdExtra() {
        return adExtra;
    }

    public void setAdExtra(String adExtra) {
        this.adExtra = adExtra;
    }
}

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
     * 广告类型
     */
    private int layoutType;

    /**
     * 是否开启
     */
    private boolean enabled = false;

    /**
     * Only the value 1 is acted on here: BaiduInterstitialAdapter turns on setDialogFrame when
     * state is 1 and off otherwise.
     */
    private int state = 0;

    private int bidFloorPrice;

    /**
     * 分成价
     */
    private float ratio;

    /**
     * BaiduInterstitialAdapter treats a positive timeout as a price floor. A loaded ad whose eCPM
     * is below it is failed. Zero or negative skips the check.
     */
    private int timeout;

    /**
     * Fallback price used when the SDK reports an eCPM level below 1.
     */
    private int ecpm;

    /**
     * Used as the loss rank for layout types 0 and 2, and as the bid result for type 2.
     */
    private int rank;

    /**
     * token
     */
    private String token;

    private String adId;

    /**
     * 一个位置的广告id
     */
    private String slotId;

    private String extra;

    private String dataJson;


    /**
     * 渲染宽高
     */
    private int width;
    private int height;
    private int closeDelay;
    /**
     * 是否跳过广告
     */
    private boolean skipAllowed;
    /**
     * 当前试图宽高
     */
    private int maxWidth;
    private int maxHeight;

    private int retryCount = 0;
    private int loadCount = 0;

    //全屏模式  0非全屏 1全屏
    private int fullScreenMode = 0;


    /**
     * Must be an Activity for the Baidu interstitial to show, because show casts it.
     */
    private Context context;
    private ViewGroup container;

    /**
     * 取价格是否有效
     *
     * @return true 有效
     */
    public boolean isPriceValid() {
        // bidPrice starts at -1 and keeps that value until setBidPrice is called.
        return AlbumAdapter.isValidPrice(bidPrice);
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
        // Any value other than 1, including the default 0, counts as not full screen.
        return fullScreenMode == 1;
    }

    public int getAdSource() {
        return adSource;
    }


    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Readers such as AdConfigUtils.clampSourceCount clamp this into 1..3.
     */
    public void setAdSource(int cache) {
        this.adSource = cache;
    }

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
     * Sets all five flags together. No flag can be changed on its own.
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

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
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


    public String getSlotId() {
        return slotId;
    }


    /**
     * 广告排名
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }


    public String getAdId() {
        return adId;
    }

    /**
     * 广告类型
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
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

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * @param placementId 广告位id
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }


    public float getRatio() {
        return ratio;
    }

    /**
     * @param price 报价
     */
    public void setBidPrice(int price) {
        this.bidPrice = price;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    public int getEcpm() {
        return ecpm;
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


    public int getRank() {
        return rank;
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

    public void setOrientation(int o) {
        this.orientation = o;
    }

    public int getState() {
        return state;
    }

    public void setMaxHeight(int h) {
        this.maxHeight = h;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setMaxWidth(int w) {
        this.maxWidth = w;
    }

    public int getTimeout() {
        return timeout;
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
     * Starts at -1 until setBidPrice is called. isPriceValid and isPriceDefault both judge this
     * value.
     */
    private int bidPrice = -1;

    public int getBidFloorPrice() {
        return bidFloorPrice;
    }

    public int getDisplayType() {
        return displayType;
    }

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
        // Any non-zero delay counts, negative values included.
        return closeDelay != 0;
    }

    public boolean isPriceDefault() {
        return AlbumAdapter.isDefaultPrice(bidPrice);

    }
}

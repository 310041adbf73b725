package cn.evvitra.ad.inland.base.javabean;

/**
 * 单次广告请求的配置
 */
public class EvvitraAdapterADConfig {
    /**
     * AdLoader2 switches on these values; any other adType makes the load fail with code 10006.
     */
    public static final int TYPE_SPLASH = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_INTERSTITIAL = 3;
    public static final int TYPE_REWARD_VIDEO = 4;
    public static final int TYPE_NATIVE = 5;
    public static final int TYPE_FEED = 6;
    public static final int TYPE_DRAW = 7;

    /** One of the TYPE_ values. */
    public int adType;
    public String appId;
    /** The platform's ad slot id. */
    public String placementId;
    public int width;
    public int height;
    /** Load timeout in milliseconds. */
    public long timeout;
}

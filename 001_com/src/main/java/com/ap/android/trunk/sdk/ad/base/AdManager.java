/*
 * Finds which ad-network integrations are on the classpath and hands out ad objects for them by
 * platform name. The single instance is built when the class loads. Its constructor walks a fixed
 * list of config class names. For each one present, it records the platform's name, version,
 * dynamic config and ad classes in a PlatformBean, sorting the classes into per-type primary,
 * secondary or variant slots. The getAd* methods look a platform up in that map, pick a slot from
 * the placement string, and build the ad through PlatformBean.createAd, falling back to an
 * EmptyAds object so callers never receive null.
 */
package com.ap.android.trunk.sdk.ad.base;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.base.annotation.Primary;
import com.ap.android.trunk.sdk.ad.base.annotation.Variant;
import com.ap.android.trunk.sdk.ad.base.banner.AdBanner;
import com.ap.android.trunk.sdk.ad.base.interstitial.AdInterstitial;
import com.ap.android.trunk.sdk.ad.base.nativ.AdNative;
import com.ap.android.trunk.sdk.ad.base.splash.AdSplash;
import com.ap.android.trunk.sdk.ad.base.video.AdVideo;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.RefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@Keep
public class AdManager {

    private static final String TAG = "AdManager";

    /**
     * Created eagerly at class load, so the classpath scan in the constructor runs once, before
     * the first getInstance call can return.
     */
    private static volatile AdManager instance = new AdManager();

    /**
     * Keyed by the name each platform's AdSDK reports, not by the class name in mSupportPlatforms;
     * if two platforms report the same name, only the later one in the list stays. Written only
     * during construction and read afterwards.
     */
    private final HashMap<String, PlatformBean> adBeanMap = new HashMap<>(5);

    /**
     * Scanned in this order. An entry whose class is absent is skipped, so any subset of these
     * integrations can be present.
     */
    private final List<String> mSupportPlatforms = Arrays.asList("com.ap.android.trunk.sdk.ad.platform.adx.SdkConfig",
            "com.ap.android.trunk.sdk.ad.platform.dsp.SdkConfig",
            "com.ap.android.trunk.sdk.ad.platform.g.SdkConfig",
            "com.ap.android.trunk.sdk.ad.platform.kuaishou.SdkConfig",
            "com.ap.android.trunk.sdk.ad.platform.jd.SdkConfig",
            "com.ap.android.trunk.sdk.ad.platform.pangle.SdkConfig",
            "com.ap.android.trunk.sdk.ad.platform.applovin.ApplovinSDKConfig",
            "com.ap.android.trunk.sdk.ad.platform.apltick.AplTickSDKConfig",
            "com.ap.android.trunk.sdk.ad.platform.uttick.SdkConfig",
            "com.ap.android.trunk.sdk.ad.platform.unity.SdkConfig"
    );

    private AdManager() {
        analyticalSupportPlatform();
    }

    /**
     * Runs once, from the constructor. Exceptions are caught per ad class, so a class that fails
     * to instantiate is logged and skipped. The platform is still registered with whatever slots
     * its other classes filled.
     */
    private void analyticalSupportPlatform() {
        for (String pkg : mSupportPlatforms) {
            if (CoreUtils.isClassExist(pkg)) {
                final Class<?> sdkCls = RefUtils.getClass(pkg);
                if (CoreUtils.isNotEmpty(sdkCls)) {
                    final PlatformBean bean = new PlatformBean(sdkCls);
                    final AdSDK sdk = bean.getSdk();
                    final Class<?>[] clazzes = sdk.getClasses();
                    final String platformName = sdk.getPlatformName();
                    bean.platformName = platformName;
                    bean.versionName = sdk.getVersionName();
                    bean.dynamicConfig = sdk.getDynamicConfig();
                    LogUtils.d(TAG, "platformName: " + platformName + ", versionName: " + bean.versionName + ", dynamic: " + bean.dynamicConfig);
                    // A null or empty class array still registers the platform, but with every
                    // slot null, so getSupportedPlatforms lists it for no ad type.
                    if (clazzes != null && clazzes.length > 0) {
                        for (Class<?> clazz : clazzes) {
                            try {
                                // The instance exists only so its type can be tested with
                                // instanceof, and it is then dropped. Each class therefore needs
                                // an accessible no-arg constructor; otherwise newInstance throws
                                // and the class is skipped.
                                final Object adClsObj = clazz.newInstance();
                                // Checks run in this order, so a class that is several ad types at
                                // once is filed under the first match only. Within one type, a
                                // later class overwrites an earlier one in the same slot.
                                if (adClsObj instanceof AdSplash) {
                                    final Primary primary = clazz.getAnnotation(Primary.class);
                                    if (primary != null) {
                                        bean.splashPrimary = clazz;
                                    } else {
                                        bean.splashSecondary = clazz;
                                    }
                                } else if (adClsObj instanceof AdNative) {
                                    bean.nativeClass = clazz;
                                } else if (adClsObj instanceof AdBanner) {
                                    final Primary primary = clazz.getAnnotation(Primary.class);
                                    if (primary != null) {
                                        bean.bannerPrimary = clazz;
                                    } else {
                                        bean.bannerSecondary = clazz;
                                    }
                                } else if (adClsObj instanceof AdInterstitial) {
                                    // Primary wins over Variant: a class carrying both annotations
                                    // lands in interstitialPrimary.
                                    final Primary primary = clazz.getAnnotation(Primary.class);
                                    if (primary != null) {
                                        bean.interstitialPrimary = clazz;
                                    } else {
                                        final Variant variant = clazz.getAnnotation(Variant.class);
                                        if (variant != null) {
                                            bean.interstitialVariant = clazz;
                                        } else {
                                            bean.interstitialSecondary = clazz;
                                        }
                                    }
                                } else if (adClsObj instanceof AdVideo) {
                                    final Primary primary = clazz.getAnnotation(Primary.class);
                                    if (primary != null) {
                                        bean.videoPrimary = clazz;
                                    } else {
                                        bean.videoSecondary = clazz;
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.w(TAG, "parserPlatformPkgNames exception!", e);
                                CoreUtils.handleExceptions(e);
                            }
                        }
                    }
                    adBeanMap.put(platformName, bean);
                }
            }
        }
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * 获取指定平台的闪屏广告代码, 无可用广告返回 EmptyAds.Splash ,避免业务代码发生空指针
     *
     * @param placementId 广告样式, 为 "native" 时使用原生样式的实现
     * @param platform    广告平台名称
     */
    public AdSplash getAdSplash(String platform, String placementId) {
        AdSplash adSplash = null;
        final PlatformBean platformBean = adBeanMap.get(platform);
        // An unknown platform name, including null, returns a fresh placeholder rather than null.
        if (platformBean == null) {
            LogUtils.v(TAG, platform + "暂不支持该类型广告");
            return new EmptyAds.Splash();
        } else {
            // Using "native".equals keeps a null placementId from throwing: null selects the
            // secondary class. Any other value, for example "splash", also selects the secondary
            // class.
            adSplash = (AdSplash) PlatformBean.createAd("native".equals(placementId)
                            ? platformBean.splashPrimary : platformBean.splashSecondary,
                    platformBean.platformName,
                    platformBean.dynamicConfig);
            // A null from createAd is also replaced by the placeholder, so callers can skip null
            // checks.
            return (adSplash == null) ? new EmptyAds.Splash() : adSplash;
        }
    }

    /**
     * 获取指定平台的横幅广告代码, 无可用广告返回 EmptyAds.Banner ,避免业务代码发生空指针
     *
     * @param placementId 广告样式, 为 "native" 时使用原生样式的实现
     * @param platform    广告平台名称
     */
    public AdBanner getAdBanner(String platform, String placementId) {
        AdBanner adBanner = null;
        final PlatformBean platformBean = adBeanMap.get(platform);
        if (platformBean == null) {
            LogUtils.v(TAG, platform + "暂不支持该类型广告");
            return new EmptyAds.Banner();
        } else {
            // Same selection as splash: only the exact string "native" picks bannerPrimary, while
            // null or any other value picks bannerSecondary.
            adBanner = (AdBanner) PlatformBean.createAd("native".equals(placementId)
                            ? platformBean.bannerPrimary : platformBean.bannerSecondary,
                    platformBean.platformName,
                    platformBean.dynamicConfig);
            return (adBanner == null) ? new EmptyAds.Banner() : adBanner;
        }
    }

    /**
     * 获取指定平台的插屏广告代码, 无可用广告返回 EmptyAds.Interstitial ,避免业务代码发生空指针
     *
     * @param placementId 广告样式, 为 "video" 时使用视频实现, 包含 "native" 时使用原生样式的实现
     * @param platform    广告平台名称
     */
    public AdInterstitial getAdInterstitial(String platform, String placementId) {
        AdInterstitial adInterstitial = null;
        final PlatformBean platformBean = adBeanMap.get(platform);
        if (platformBean == null) {
            LogUtils.v(TAG, platform + "暂不支持该类型广告");
            return new EmptyAds.Interstitial();
        } else {
            // An exact "video" picks the variant class first; otherwise a substring test applies.
            // So "native_full" picks the primary class and "full" picks the secondary class. A
            // null placementId fails the first test and reaches contains, which throws
            // NullPointerException, so callers must pass a non-null value here.
            adInterstitial = (AdInterstitial) PlatformBean.createAd("video".equals(placementId)
                            ? platformBean.interstitialVariant
                            : placementId.contains("native") ? platformBean.interstitialPrimary
                            : platformBean.interstitialSecondary,
                    platformBean.platformName,
                    platformBean.dynamicConfig);
            return (adInterstitial == null) ? new EmptyAds.Interstitial() : adInterstitial;
        }
    }

    /**
     * 获取指定平台的原生广告代码, 无可用广告返回 EmptyAds.Native ,避免业务代码发生空指针
     *
     * @param platform 广告平台名称
     */
    public AdNative getAdNative(String platform) {
        AdNative adNative = null;
        final PlatformBean platformBean = adBeanMap.get(platform);
        if (platformBean == null) {
            LogUtils.d(TAG, platform + "暂不支持该类型广告");
            return new EmptyAds.Native();
        } else {
            // Native ads have a single slot, so no placement is taken.
            adNative = (AdNative) PlatformBean.createAd(platformBean.nativeClass, platformBean.platformName, platformBean.dynamicConfig);
            return (adNative == null) ? new EmptyAds.Native() : adNative;
        }
    }

    /**
     * 获取指定平台的视频广告代码, 无可用广告返回 EmptyAds.Video ,避免业务代码发生空指针
     *
     * @param placementId 广告样式, 为 "native" 时使用原生样式的实现
     * @param platform    广告平台名称
     */
    public AdVideo getAdVideo(String platform, String placementId) {
        AdVideo adVideo = null;
        final PlatformBean platformBean = adBeanMap.get(platform);
        if (platformBean == null) {
            LogUtils.v(TAG, platform + "暂不支持该类型广告");
            return new EmptyAds.Video();
        } else {
            // Only the exact "native" picks videoPrimary; anything else, including null, picks
            // videoSecondary.
            adVideo = (AdVideo) PlatformBean.createAd("native".equals(placementId)
                            ? platformBean.videoPrimary : platformBean.videoSecondary,
                    platformBean.platformName,
                    platformBean.dynamicConfig);
            return (adVideo == null) ? new EmptyAds.Video() : adVideo;
        }
    }

    /**
     * 遍历获取已装配上的广告平台名称
     *
     * @param adType 广告类型{@link APAdType}
     */
    public List<String> getSupportedPlatforms(APAdType adType) {
        // Iterates a HashMap, so the returned order does not follow mSupportPlatforms. A platform
        // qualifies when any slot of the requested type is filled. For example, a bean with only
        // interstitialVariant set is listed for INTERSTITIAL, even though a non-"video" placement
        // would then select an empty slot. Any APAdType not tested below yields an empty list.
        List<String> platformNames = new ArrayList<>();
        try {
            final Collection<PlatformBean> beanCollection = adBeanMap.values();
            final Iterator<PlatformBean> beanIterator = beanCollection.iterator();
            while (beanIterator.hasNext()) {
                final PlatformBean bean = beanIterator.next();
                LogUtils.i(TAG, "遍历支持的平台名称 ： " + bean.platformName);
                String platformName = null;
                if (adType == APAdType.SPLASH && (bean.splashSecondary != null || bean.splashPrimary != null)) {
                    platformName = bean.platformName;
                } else if (adType == APAdType.NATIVE && bean.nativeClass != null) {
                    platformName = bean.platformName;
                } else if (adType == APAdType.INTERSTITIAL && (bean.interstitialSecondary != null || bean.interstitialPrimary != null || bean.interstitialVariant != null)) {
                    platformName = bean.platformName;
                } else if (adType == APAdType.BANNER && (bean.bannerSecondary != null || bean.bannerPrimary != null)) {
                    platformName = bean.platformName;
                } else if (adType == APAdType.REWARD_VIDEO && (bean.videoSecondary != null || bean.videoPrimary != null)) {
                    platformName = bean.platformName;
                }
                // Platforms that did not match the type still have a null name here and are left
                // out.
                if (CoreUtils.isNotEmpty(platformName)) {
                    platformNames.add(platformName);
                }
            }
        } catch (Exception e) {
            // On an exception, the names gathered so far are still returned, and the list is never
            // null.
            LogUtils.w(TAG, " get supported platforms exception!", e);
        }
        return platformNames;
    }


}

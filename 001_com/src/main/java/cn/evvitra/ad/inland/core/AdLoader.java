package cn.evvitra.ad.inland.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import cn.evvitra.ad.inland.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

/**
 * 广告加载宿主：平台初始化成功后（见 AdLoadInitCallback 等），按广告类型让适配器加载、展示广告，
 * 并上报竞价结果。适配器的事件按广告ID交给 AdLoadCallback。
 */
public class AdLoader {
    /** 插屏、激励视频需要 Activity 时使用的上下文 */
    public final Context context;
    /** 开屏广告展示的容器 */
    public ViewGroup showTarget;

    public AdLoader(Context context) {
        this.context = context;
    }

    public void loadAd(BaseAdAdapter adapter, String adId, AdLoadCallback adCallback, EvvitraAdapterADConfig config) {
        adapter.setEvvitraBiddingActionListener(new CallbackBridge(adId, adCallback));
        switch (config.adType) {
            case EvvitraAdapterADConfig.TYPE_SPLASH:
                adapter.loadSplashAD(context, config);
                break;
            case EvvitraAdapterADConfig.TYPE_REWARD_VIDEO:
                adapter.loadRewardVideoAD(context, config);
                break;
            case EvvitraAdapterADConfig.TYPE_NATIVE:
                adapter.loadNativeAD(context, config);
                break;
            case EvvitraAdapterADConfig.TYPE_FEED:
                adapter.loadFeedAD(context, config);
                break;
            case EvvitraAdapterADConfig.TYPE_DRAW:
                adapter.loadDrawAD(context, config);
                break;
            case EvvitraAdapterADConfig.TYPE_BANNER:
            case EvvitraAdapterADConfig.TYPE_INTERSTITIAL:
                // Banner and interstitial loads need an activity.
                if (!(context instanceof Activity)) {
                    adCallback.onAdFailed(adId, new EvvitraAdBaseError(10005, "activity needed"));
                } else if (config.adType == EvvitraAdapterADConfig.TYPE_BANNER) {
                    adapter.loadBannerAD((Activity) context, config);
                } else {
                    adapter.loadInterstitialAD((Activity) context, config);
                }
                break;
            default:
                adCallback.onAdFailed(adId, new EvvitraAdBaseError(10006, "unknown ad type " + config.adType));
                break;
        }
    }

    public void showAd(ViewGroup target, BaseAdAdapter adapter, String adId, AdLoadCallback adCallback, EvvitraAdapterADConfig config) {
        switch (config.adType) {
            case EvvitraAdapterADConfig.TYPE_SPLASH:
                adapter.showSplashAD(target);
                break;
            case EvvitraAdapterADConfig.TYPE_INTERSTITIAL:
                if (context instanceof Activity) {
                    adapter.showInterstitialAD((Activity) context);
                }
                break;
            case EvvitraAdapterADConfig.TYPE_REWARD_VIDEO:
                if (context instanceof Activity) {
                    adapter.showRewardVideoAD((Activity) context);
                }
                break;
            default:
                // Feed, native and draw ads are shown by rendering them.
                adapter.notifyWinPrice(false);
                break;
        }
    }

    /** Reports the won bidding to the adapter without rendering; showAd renders later. */
    public void reportAd(BaseAdAdapter adapter, String adId, AdLoadCallback adCallback, EvvitraAdapterADConfig config) {
        LogEvvitra.e("AdLoader2 report win " + adapter.getNetworkName() + " " + adId);
        adapter.notifyWinPrice(true);
    }

    /** Hands the adapter's events to the callback under the ad id. */
    private static final class CallbackBridge implements EvvitraBiddingActionListener {
        private final String adId;
        private final AdLoadCallback callback;

        CallbackBridge(String adId, AdLoadCallback callback) {
            this.adId = adId;
            this.callback = callback;
        }

        @Override
        public void onAdLoaded(double price) {
            callback.onAdLoaded(adId, price);
        }

        @Override
        public void onAdFailed(EvvitraAdBaseError error) {
            callback.onAdFailed(adId, error);
        }

        @Override
        public void onAdShow() {
            callback.onAdShow(adId);
        }

        @Override
        public void onAdClick() {
            callback.onAdClick(adId);
        }

        @Override
        public void onAdClose() {
            callback.onAdClose(adId);
        }
    }
}

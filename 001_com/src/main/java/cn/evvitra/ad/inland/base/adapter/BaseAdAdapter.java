package cn.evvitra.ad.inland.base.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraBiddingActionRewardListener;
import cn.evvitra.ad.inland.base.bid.EvvitraNativeActionListener;
import cn.evvitra.ad.inland.base.bid.EvvitraNativesAdVideoListener;
import cn.evvitra.ad.inland.base.init.EvvitraMediaInitCallback;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterADConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterInitConfig;

/**
 * 广告平台适配器基类：每个平台实现初始化、各类型广告的加载与展示、竞价结果通知。
 * The listeners set here are kept for the loads that start after them.
 */
public abstract class BaseAdAdapter {
    /**
     * Public and null until set. The setters only assign, so a second call replaces the listener
     * rather than adding one.
     */
    public EvvitraBiddingActionListener evvitraBiddingListener;
    public EvvitraNativeActionListener evvitraNativeListener;
    public EvvitraBiddingActionRewardListener evvitraBiddingRewardListener;
    public EvvitraNativesAdVideoListener evvitraNativesAdVideoListener;

    /**
     * The result arrives through initCallback, not as a return value.
     */
    public abstract void initialize(Application app, EvvitraAdapterInitConfig sdkConfig, EvvitraMediaInitCallback initCallback);

    public abstract String getNetworkName();

    public abstract void loadSplashAD(Context ctx, EvvitraAdapterADConfig adConfig);

    public abstract void loadBannerAD(Activity activity, EvvitraAdapterADConfig adConfig);

    public abstract void loadInterstitialAD(Activity activity, EvvitraAdapterADConfig adConfig);

    public abstract void loadRewardVideoAD(Context context, EvvitraAdapterADConfig adConfig);

    public abstract void loadNativeAD(Context context, EvvitraAdapterADConfig adConfig);

    public abstract void loadFeedAD(Context ctx, EvvitraAdapterADConfig adConfig);

    public abstract void loadDrawAD(Context ctx, EvvitraAdapterADConfig adConfig);

    public void setEvvitraBiddingActionListener(EvvitraBiddingActionListener l) {
        this.evvitraBiddingListener = l;
    }

    public void setEvvitraNativeActionListener(EvvitraNativeActionListener l) {
        this.evvitraNativeListener = l;
    }

    public void setEvvitraBiddingActionRewardListener(EvvitraBiddingActionRewardListener l) {
        this.evvitraBiddingRewardListener = l;
    }

    public void setEvvitraNativesAdVideoListener(EvvitraNativesAdVideoListener l) {
        this.evvitraNativesAdVideoListener = l;
    }

    /** The ad won the bidding; unless isSkipRender, it is rendered now. */
    public abstract void notifyWinPrice(boolean isSkipRender);

    public abstract void notifyFailPrice(EvvitraLossBiddingReason reason);

    /**
     * Each show method takes the container or activity to show the ad in.
     */
    public abstract void showSplashAD(ViewGroup vg);

    public abstract void showInterstitialAD(Activity ctx);

    public abstract void showRewardVideoAD(Activity context);

    public abstract void destroy();
}

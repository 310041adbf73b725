/*
 * A FrameLayout that shows a banner ad. Building, loading, background toggling and release are all
 * handed to a BannerAdImpl, which gets this view as its container and the listener for results.
 */
package com.galtedor.adsdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 横幅广告View
 */
public class BannerAdView extends FrameLayout {


    /**
     * These hold the same values as ViewGroup.LayoutParams.WRAP_CONTENT and MATCH_PARENT, for the
     * height and width arguments.
     */
    public static final int AUTO_HEIGHT = -2;
    public static final int FULL_WIDTH = -1;
    private BannerAdImpl mBannerAdImpl;

    public BannerAdView(Context context, String uuid, String id, int width, int height, BannerAdListener listener) {
        super(context);
        mBannerAdImpl = new BannerAdImpl(this, context, uuid, id, width, height, listener);
    }

    /**
     * 释放资源
     */
    public void destroy() {
        mBannerAdImpl.destroy();
    }


    /**
     * 请求广告
     */
    public void loadAd() {
        mBannerAdImpl.loadAd();
    }


    public void setBannerBackground(boolean show) {
        mBannerAdImpl.setBannerBackground(show);
    }

    public interface BannerAdListener {
        // 广告接收完毕回调
        public void onADReceive();

        // 广告点击回调
        public void onADClicked();

        // 错误回调
        public void onADError(int errorCode);

    }


}

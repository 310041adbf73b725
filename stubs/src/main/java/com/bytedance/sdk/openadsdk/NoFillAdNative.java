// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): the loader handed out by TTAdManager. It has
// no ad to give: each load reports error 20001 (no fill) on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

class NoFillAdNative implements TTAdNative {
    static final int NO_FILL = 20001;
    static final String NO_FILL_MSG = "no ad";
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeoutMs) {
        if (listener != null) {
            main.post(() -> listener.onSplashLoadFail(new CSJAdError(NO_FILL, NO_FILL_MSG)));
        }
    }

    @Override
    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        fail(listener);
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        fail(listener);
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        fail(listener);
    }

    private void fail(final com.bytedance.sdk.openadsdk.common.CommonListener listener) {
        if (listener != null) {
            main.post(() -> listener.onError(NO_FILL, NO_FILL_MSG));
        }
    }
}

package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;

import com.miui.zeus.mimo.sdk.base.BaseMimoDownloadListener;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/** What the ad activity does with a reward ad view: give it the ad and listeners, and drive its life. */
public interface AdViewContract {
    /**
     * Gives the view its ad and the id it is shown under.
     */
    void setAdInfo(BaseAdInfo adInfo, String adId);

    void setDownloadListener(BaseMimoDownloadListener downloadListener);

    void setRewardVideoAdViewListener(RewardVideoAdViewListener listener);

    void setRewardViewCreateListener(RewardVideoAdView.RewardViewCreateListener listener);

    void setVideoBitmap(Bitmap videoBitmap);

    void setMute(boolean muted);

    void pause();

    void resume();

    void destroy();

    /**
     * Returns whether the view took the back press.
     */
    boolean onBackPressed();
}

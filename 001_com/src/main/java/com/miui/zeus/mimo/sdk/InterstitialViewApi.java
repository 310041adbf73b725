package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

import com.miui.zeus.mimo.sdk.base.BaseMimoDownloadListener;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/**
 * An interstitial ad's view as the interstitial's host drives it: given the ad, shown, paused
 * and resumed with its activity, muted, asked about the back key, and destroyed.
 */
public interface InterstitialViewApi {
    /**
     * Gives the ad to show and the activity it shows in.
     */
    void setAdInfo(Activity activity, BaseAdInfo baseAdInfo);

    void setMute(boolean mute);

    /**
     * True when the view handles the back key itself.
     */
    boolean onBackPressed();

    void setOnInteractionEventListener(InteractionListener interactionListener);

    /**
     * The id of the picture kept in BaseTask that the view blurs behind itself.
     */
    void setBitmapId(String bitmapId);

    /**
     * The video's picture, given as a bitmap rather than by id.
     */
    void setVideoBitmap(Bitmap bitmap);

    void setDownloadListener(BaseMimoDownloadListener downloadListener);

    void setInterstitialViewCreateListener(InterstitialAdView.InterstitialViewCreateListener listener);

    /**
     * Follows the host activity's pause and resume.
     */
    void pause();

    void resume();

    void destroy();
}

package com.ap.android.trunk.sdk.ad.nativ;

import android.view.View;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.base.AdLoadConfig;
import com.ap.android.trunk.sdk.ad.base.AdManager;
import com.ap.android.trunk.sdk.ad.base.nativ.AdNative;
import com.ap.android.trunk.sdk.ad.base.nativ.NativeAdListener;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeListener;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.utils.ActivityHandler;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.List;

/**
 * Native ad of one slot: loads through the placements' platform ads and, once loaded, gives the
 * app the ad's texts, images and video, and binds the ad to the app's container. Before a load
 * succeeds every getter returns null.
 */
@Keep
public class APAdNative extends APBaseAD {
    private static final String TAG = "APAdNative";

    private final APAdNativeListener listener;
    /**
     * Made on the first getAPAdVideo call after a load and reused. onAdReleased drops it.
     */
    private APAdNativeVideoView videoView;

    public APAdNative(String slotId, APAdNativeListener listener) {
        super(slotId, APAdType.NATIVE);
        this.listener = listener;
    }

    /**
     * Failures reach the app only through the listener.
     */
    @Keep
    public void load() {
        try {
            startLoad();
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
    }

    /**
     * Answers while the ad is loaded, or after its exposure set SHOWED. With no placement manager
     * or current placement it answers null.
     */
    private AdNative getLoadedAd() {
        if (!isLoaded() && adState != AdState.SHOWED) {
            return null;
        }
        APAdPlacement placement = placementManager == null ? null : placementManager.getCurrentPlacement();
        // Holds because loadAd puts an AdNative into the placement's adObject.
        return placement == null ? null : (AdNative) placement.adObject;
    }

    public String getAPAdTitle() {
        AdNative ad = getLoadedAd();
        return ad == null ? null : ad.getTitle();
    }

    public String getAPAdDescription() {
        AdNative ad = getLoadedAd();
        return ad == null ? null : ad.getDesc();
    }

    public String getAPAdIconUrl() {
        AdNative ad = getLoadedAd();
        return ad == null ? null : ad.getIconUrl();
    }

    public String getAPAdScreenshotUrl() {
        AdNative ad = getLoadedAd();
        return ad == null ? null : ad.getImageUrl();
    }

    /**
     * The ad's video as a view, or null for an ad without video.
     */
    public APAdNativeVideoView getAPAdVideo() {
        AdNative ad = getLoadedAd();
        // Non-video ads return null even when their platform ad has a controller.
        if (ad == null || !ad.isVideoAdType()) {
            return null;
        }
        // Reused so the listener the app set on this view keeps getting state changes. A null
        // controller makes no view and is asked for again on the next call.
        if (videoView == null) {
            APNativeVideoController controller = ad.getVideoController();
            if (controller == null) {
                return null;
            }
            videoView = new APAdNativeVideoView(APCore.getContext(), controller);
        }
        return videoView;
    }

    public void bindAdToView(APAdNativeAdContainer container, List<View> clickableViews) {
        AdNative ad = getLoadedAd();
        if (ad == null) {
            LogUtils.e(TAG, "the ad is not loaded.");
            return;
        }
        ad.bindAdToView(container, clickableViews);
    }

    /**
     * Video events reach the app only after it has asked for the video view. Events before that
     * are dropped.
     */
    private void videoState(APAdNativeVideoState state) {
        if (videoView != null) {
            videoView.onStateChanged(state);
        }
    }

    @Override
    public final void onAdLoaded() {
        // The state is set before the listener runs, so getters already answer inside
        // onApAdNativeDidLoadSuccess.
        adState = AdState.LOADED;
        if (listener != null) {
            listener.onApAdNativeDidLoadSuccess(this);
        }
    }

    @Override
    public final void onAdLoadFailed(int code) {
        adState = AdState.FAILED;
        if (listener != null) {
            listener.onApAdNativeDidLoadFail(this, new APAdError(code, ErrorCodes.getErrorMsg(code)));
        }
    }

    @Override
    public final void onAdReleased() {
        // A failing destroy is handled here, so the video view below is still dropped.
        try {
            if (placementManager != null && placementManager.getCurrentPlacement() != null) {
                ((AdNative) placementManager.getCurrentPlacement().adObject).destroy();
            }
        } catch (Exception e) {
            CoreUtils.handleExceptions(e);
        }
        videoView = null;
    }

    @Override
    public final void loadAd(final APAdPlacement adPlacement) {
        // The placement keeps the platform ad, so the getters and onAdReleased reach it through
        // the current placement.
        final AdNative ad = AdManager.getInstance().getAdNative(adPlacement.info.toKey());
        adPlacement.adObject = ad;
        AdLoadConfig config = new AdLoadConfig.Builder()
                .setActivity(ActivityHandler.getActivity())
                .config;
        ad.constructObject(APCore.getContext(), adPlacement, config, new NativeAdListener() {
            @Override
            public void onConstructObjectCompleted(APAdPlacement placement) {
                // The platform load starts only once the platform ad has finished constructing.
                ad.loadAd();
            }

            @Override
            public void onAdRequestFailed(APAdPlacement placement, String errorMsg) {
                // Only logged. The app hears of a failed load only through onAdLoadFailed of this
                // ad.
                LogUtils.e(TAG, String.format("platform name : %s , ad request failed.", placement.info.toKey()));
            }

            @Override
            public void onAdLoadError(APAdPlacement placement, String errorMsg) {
                LogUtils.i(TAG, String.format("platform name : %s , ad load failed : %s", placement.info.toKey(), errorMsg));
            }

            @Override
            public void onAdFilled(APAdPlacement placement) {
            }

            // Nothing is told here. The app hears of a load only through this ad's own onAdLoaded.
            @Override
            public void onAdLoaded(APAdPlacement placement) {
            }

            @Override
            public void onAdExposure(APAdPlacement placement) {
                // SHOWED keeps the getters answering after exposure.
                adState = AdState.SHOWED;
                if (listener != null) {
                    listener.onAPAdNativePresentSuccess(APAdNative.this);
                }
            }

            @Override
            public void onAdClicked(APAdPlacement placement) {
                if (listener != null) {
                    listener.onApAdNativeDidClick(APAdNative.this);
                }
            }

            @Override
            public void onLandingPageOpened(APAdPlacement placement) {
                if (listener != null) {
                    listener.onApAdNativeDidPresentLanding(APAdNative.this);
                }
            }

            @Override
            public void onLandingPageClosed(APAdPlacement placement) {
                if (listener != null) {
                    listener.onApAdNativeDidDismissLanding(APAdNative.this);
                }
            }

            @Override
            public void onApplicationWillEnterBackground(APAdPlacement placement) {
                if (listener != null) {
                    listener.onApAdNativeApplicationWillEnterBackground(APAdNative.this);
                }
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onVideoStart(APAdPlacement placement) {
                videoState(APAdNativeVideoState.PLAYING);
            }

            @Override
            public void onVideoComplete(APAdPlacement placement) {
                videoState(APAdNativeVideoState.FINISHED);
            }

            @Override
            public void onVideoPause(APAdPlacement placement) {
                videoState(APAdNativeVideoState.PAUSED);
            }

            @Override
            public void onVideoResume(APAdPlacement placement) {
                // A resume is told as PLAYING, the same as a start.
                videoState(APAdNativeVideoState.PLAYING);
            }

            @Override
            public void onVideoShowFailed(APAdPlacement placement, String errorMsg) {
                videoState(APAdNativeVideoState.FAILED);
            }
        });
    }
}

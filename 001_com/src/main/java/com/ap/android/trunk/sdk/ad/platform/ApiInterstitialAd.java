package com.ap.android.trunk.sdk.ad.platform;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.APAdUIHelper;
import com.ap.android.trunk.sdk.ad.activity.APIVideoADActivity;
import com.ap.android.trunk.sdk.ad.base.interstitial.AdInterstitial;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;

/**
 * The interstitial of an API platform (ADX or DSP). A video ad plays in the SDK's video screen; an
 * image ad is shown in a dialog over the activity, with a close button. The platform's subclass
 * makes the native it loads.
 */
public abstract class ApiInterstitialAd extends AdInterstitial {
    /**
     * Video start, completion and skip go to the interstitial's own callbacks. Load, exposure,
     * click and close go through AdHost.
     */
    private final ApiNativeBridge bridge = new ApiNativeBridge(new ApiNativeBridge.AdHost(this) {
        @Override
        public void onVideoStarted() {
            callbackAdVideoStart(null);
        }

        @Override
        public void onVideoCompleted() {
            callbackAdVideoComplete();
        }

        @Override
        public void onSkipped() {
            callbackAdVideoSkip();
        }
    });

    /**
     * The platform's native of the given type for this ad's placement, its events going to the
     * bridge.
     */
    protected abstract APNativeBase createNative(APAdType type, ApiNativeBridge bridge);

    @Override
    public void load() throws Exception {
        bridge.load(createNative(APAdType.INTERSTITIAL, bridge));
    }

    @Override
    protected boolean isVideo() {
        // Before load has made the native, the ad counts as not a video.
        return bridge.getNativeAd() != null && bridge.getNativeAd().hasVideo();
    }

    @Override
    protected boolean realIsReady() {
        return bridge.isLoaded();
    }

    @Override
    protected void showVideoView() throws Exception {
        APIVideoADActivity.start(getContext(), bridge.getNativeAd(), getAdPlacement().slotId,
                getPlacementId(), true, isMute());
    }

    @Override
    protected void showGraphicView() throws Exception {
        // A dialog needs an activity's window to show over. The plain context is only the
        // fallback.
        final Dialog dialog = new Dialog(getActivity() != null ? getActivity() : getContext());
        FrameLayout root = new FrameLayout(dialog.getContext());
        FrameLayout adContainer = new FrameLayout(dialog.getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, the ad's own height, centred.
        root.addView(adContainer, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        bridge.bindInto(adContainer, -1, -2);
        ImageView close = new ImageView(dialog.getContext());
        close.setImageBitmap(APAdUIHelper.getCloseBitmap());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog goes first, then the close is reported.
                dialog.dismiss();
                callbackAdClose(null);
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // Transparent, so only the ad and its close button show over the activity.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Not cancelable, so the back key cannot dismiss it without the close being reported.
        dialog.setCancelable(false);
        dialog.show();
    }
}

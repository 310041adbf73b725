/*
 * Handles the show button with the same steps as the activity's showAd written out inline. It
 * first disables show and enables load, then acts on currentAd as the class implied by
 * adInfo.type. An interstitial is presented over the activity, and a reward video is presented
 * only if ready. For a native ad it builds the views itself, binds the ad to them and places them
 * in bannerContainer. For banner, and for splash where the button is hidden, it changes only the
 * buttons. The casts assume currentAd came from a load of the same type, which holds because the
 * type listeners enable show only after a successful load.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.interstitial.APAdInterstitial;
import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeAdContainer;
import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.ap.android.trunk.sdk.core.utils.BitmapLoader;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

final class ShowAdClickListener implements View.OnClickListener {

    final APADDebugRunActivity activity;

    ShowAdClickListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // show ad
        activity.disableShowButton();
        // Load is enabled before the branches, so the user can start a fresh load after any show.
        activity.enableLoadButton();
        switch (activity.adInfo.type) {
            case "interstitial":
                ((APAdInterstitial) activity.currentAd).presentWithActivity(activity);
                break;
            case "banner":
                // Turns off both buttons again, undoing the enable above, so a banner ends with
                // both disabled.
                activity.disableLoadButton();
                activity.disableShowButton();
                break;
            case "native":
                // in case of nativeAd, App should manage container view by itself.
                final APAdNativeAdContainer rootView = new APAdNativeAdContainer(activity);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Kept on the activity so the mute, play, pause and repeat handlers can reach it;
                // it stays null when the ad has no video.
                activity.nativeVideoView = ((APAdNative) activity.currentAd).getAPAdVideo();
                if (activity.nativeVideoView != null) {
                    // The video row is shown only for a video ad; the next load hides it again.
                    activity.videoController.setVisibility(View.VISIBLE);
                    activity.nativeVideoView.setApAdNativeVideoViewListener(new NativeVideoViewListener(activity));
                    layout.addView(activity.nativeVideoView);
                } else {
                    ImageView screenshotView = new ImageView(activity);
                    // Sizes are pixels: 300 by 300 for the screenshot and 150 by 150 for the icon.
                    screenshotView.setLayoutParams(new LinearLayout.LayoutParams(300, 300));
                    // A null URL skips the download and leaves the ImageView empty; otherwise the
                    // callback sets the bitmap later.
                    if (((APAdNative) activity.currentAd).getAPAdScreenshotUrl() != null) {
                        BitmapLoader.load(((APAdNative) activity.currentAd).getAPAdScreenshotUrl(), new ScreenshotLoadListener(activity, screenshotView));
                    }
                    ImageView iconView = new ImageView(activity);
                    iconView.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                    if (((APAdNative) activity.currentAd).getAPAdIconUrl() != null) {
                        BitmapLoader.load(((APAdNative) activity.currentAd).getAPAdIconUrl(), new IconLoadListener(activity, iconView));
                    }
                    TextView titleView = new TextView(activity);
                    titleView.setText(((APAdNative) activity.currentAd).getAPAdTitle());

                    TextView descView = new TextView(activity);
                    descView.setText(((APAdNative) activity.currentAd).getAPAdDescription());
                    layout.addView(titleView);
                    layout.addView(descView);
                    layout.addView(iconView);
                    layout.addView(screenshotView);
                }
                // The whole layout is the one clickable view given to bindAdToView.
                List<View> clickViews = new ArrayList<>();
                clickViews.add(layout);
                rootView.addView(layout);
                ((APAdNative) activity.currentAd).bindAdToView(rootView, clickViews);

                // Placed in bannerContainer, which the next load empties.
                activity.bannerContainer.addView(rootView);
                break;
            case "incentivized":
                // When the video is not ready only "not ready" is logged; a later click can try
                // again.
                if (((APAdRewardVideo) activity.currentAd).isReady()) {
                    ((APAdRewardVideo) activity.currentAd).presentWithViewContainer(activity);
                } else {
                    activity.appendLog("not ready");
                }
                // Show is enabled again in both cases, undoing the disable at the start.
                activity.enableShowButton();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

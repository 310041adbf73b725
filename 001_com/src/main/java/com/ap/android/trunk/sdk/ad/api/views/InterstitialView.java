package com.ap.android.trunk.sdk.ad.api.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ap.android.trunk.sdk.ad.APAdUIHelper;
import com.ap.android.trunk.sdk.ad.api.APIBaseAD;
import com.ap.android.trunk.sdk.ad.infoview.BasicInfoView;
import com.ap.android.trunk.sdk.ad.infoview.RichInfoMediumView;
import com.ap.android.trunk.sdk.ad.nativ.NativeAd;
import com.ap.android.trunk.sdk.ad.utils.CloseClickHandler;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;

/**
 * The full-screen end of an interstitial video ad: the screenshot, the app info and the close
 * control, in the portrait or the landscape part of the "ap_ad_interstitial" layout.
 * APIADVideoController inflates the layout, looks up the views and then calls initViews.
 */
public final class InterstitialView {
    public final Context context;
    public final APIBaseAD ad;
    public final CloseClickHandler adUtils;
    public final CloseHelper closeHelper = new CloseHelper();
    public View layoutView;
    public ViewGroup rootView;
    public ImageView closeView;
    public ViewGroup landRootLayout;
    public ViewGroup landAdContainer;
    public ViewGroup landAppInfoView;
    public ViewGroup landMarkView;
    public ViewGroup portraitRootLayout;
    public ViewGroup portraitAdContainerLayout;
    public ViewGroup adContainer;
    public ViewGroup appInfoView;
    public ViewGroup portraitBottomAppInfoView;
    public ViewGroup portraitBottomMarkView;
    public ViewGroup onlyScreenshotsRootLayout;
    public ViewGroup onlyScreenshotsAdContainer;

    public InterstitialView(Context context, APIBaseAD ad, CloseClickHandler adUtils) {
        this.context = context;
        this.ad = ad;
        this.adUtils = adUtils;
    }

    /**
     * Taps on the close control go to the reporter, which closes or counts a mistaken click.
     * Without a reporter a tap closes through the ad's close tracking.
     */
    public final class CloseHelper {
        public void bind(View view) {
            if (adUtils != null) {
                adUtils.bind(view);
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        APIBaseAD.trackClose();
                    }
                });
            }
        }
    }

    private Bitmap screenshot() {
        return ad.screenshot != null ? ad.screenshot : ad.lastFrame;
    }

    /**
     * Shows the part for the screen's orientation. Without title and button text only the
     * screenshot is shown; otherwise the screenshot goes above (portrait) or beside (landscape)
     * the app info. The shown parts take the ad's clicks.
     */
    public void initViews() {
        NativeAd nativeAd = new NativeAd(ad.getTitle(), ad.getDescription(), ad.getFirstFrameUrl(),
                ad.getLastFrameUrl(), ad.lastFrame, ad.firstFrame, ad.getAppName(), ad.getButtonText());
        ImageView screenshotView = new ImageView(context);
        screenshotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        screenshotView.setImageBitmap(screenshot());
        boolean hasInfo = CoreUtils.isNotEmpty(nativeAd.title);
        if (!CoreUtils.isActivityPortrait(context)) {
            landRootLayout.setVisibility(View.VISIBLE);
            landAdContainer.addView(screenshotView, -1, -1);
            landMarkView.addView(APAdUIHelper.createMarkView(true));
            landAppInfoView.addView(new BasicInfoView(context, nativeAd).createView(landAppInfoView));
            ad.bindTouchListener(landAdContainer, landAdContainer);
            ad.bindTouchListener(landAppInfoView, landAppInfoView);
        } else if (!hasInfo) {
            onlyScreenshotsRootLayout.setVisibility(View.VISIBLE);
            onlyScreenshotsAdContainer.addView(screenshotView, -1, -1);
            onlyScreenshotsAdContainer.addView(APAdUIHelper.createMarkView(true), APAdUIHelper.createMarkLayoutParams());
            ad.bindTouchListener(onlyScreenshotsAdContainer, onlyScreenshotsAdContainer);
        } else {
            portraitRootLayout.setVisibility(View.VISIBLE);
            adContainer.addView(screenshotView, -1, -1);
            portraitBottomMarkView.addView(APAdUIHelper.createMarkView(true));
            View info = nativeAd.icon != null
                    ? new RichInfoMediumView(context, nativeAd).createView(appInfoView)
                    : new BasicInfoView(context, nativeAd).createView(portraitBottomAppInfoView);
            (nativeAd.icon != null ? appInfoView : portraitBottomAppInfoView).addView(info);
            ad.bindTouchListener(adContainer, adContainer);
            ad.bindTouchListener(appInfoView, appInfoView);
            ad.bindTouchListener(portraitBottomAppInfoView, portraitBottomAppInfoView);
        }
        rootView.bringChildToFront(closeView);
    }
}

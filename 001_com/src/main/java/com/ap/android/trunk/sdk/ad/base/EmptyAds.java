package com.ap.android.trunk.sdk.ad.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.base.banner.AdBanner;
import com.ap.android.trunk.sdk.ad.base.interstitial.AdInterstitial;
import com.ap.android.trunk.sdk.ad.base.nativ.AdNative;
import com.ap.android.trunk.sdk.ad.base.splash.AdSplash;
import com.ap.android.trunk.sdk.ad.base.video.AdVideo;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeAdContainer;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;

import java.util.List;

/**
 * The ads {@link AdManager} hands out when a platform has none of the asked type: each load
 * fails with no fill, so the wrapper goes on to its fail path instead of a null pointer.
 */
@Keep
public final class EmptyAds {
    /**
     * The platform name is appended; through Ad.loadAd this message becomes the load error passed
     * to onAdLoadError.
     */
    private static final String NO_FILL = "no ad of this type for platform ";

    /**
     * Only holds the nested classes.
     */
    private EmptyAds() {
    }

    public static final class Splash extends AdSplash {
        @Override
        public void load() throws Exception {
            // Ad.loadAd catches this and turns it into the placement's request-fail report and the
            // listener's load error, so the caller sees no exception.
            throw new IllegalStateException(NO_FILL + getPlatformName());
        }

        @Override
        protected View getAdView() {
            // No view, so a caller that shows it must handle null.
            return null;
        }
    }

    public static final class Banner extends AdBanner {
        @Override
        public void load() throws Exception {
            throw new IllegalStateException(NO_FILL + getPlatformName());
        }

        @Override
        protected View getAdView() {
            return null;
        }
    }

    public static final class Interstitial extends AdInterstitial {
        @Override
        public void load() throws Exception {
            throw new IllegalStateException(NO_FILL + getPlatformName());
        }

        @Override
        protected boolean isVideo() {
            return false;
        }

        @Override
        protected boolean realIsReady() {
            // Never ready, so a show is never attempted through the ready check.
            return false;
        }
    }

    public static final class Video extends AdVideo {
        @Override
        public void load() throws Exception {
            throw new IllegalStateException(NO_FILL + getPlatformName());
        }

        @Override
        protected boolean realIsReady() {
            return false;
        }
    }

    public static final class Native extends AdNative {
        @Override
        public void load() throws Exception {
            throw new IllegalStateException(NO_FILL + getPlatformName());
        }

        /**
         * The bind and register calls do nothing, and every getter returns null or false, so
         * callers must handle null text, URLs and controller.
         */
        @Override
        protected void realBindAdToView(APAdNativeAdContainer adNativeAdContainer, List<View> extraExposureClickableViewList) {
        }

        @Override
        protected void realRegisterViewForInteraction(ViewGroup adContainer) {
        }

        @Override
        protected String realGetTitle() {
            return null;
        }

        @Override
        protected String realGetExtraPlacementId() {
            return null;
        }

        @Override
        protected String realGetDesc() {
            return null;
        }

        @Override
        protected String realGetImageUrl() {
            return null;
        }

        @Override
        protected String realGetIconUrl() {
            return null;
        }

        @Override
        protected String realGetActionText() {
            return null;
        }

        @Override
        protected APNativeVideoController realGetVideoController() {
            return null;
        }

        @Override
        protected boolean realIsVideoADType() {
            return false;
        }
    }
}

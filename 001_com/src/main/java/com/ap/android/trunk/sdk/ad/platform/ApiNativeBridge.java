package com.ap.android.trunk.sdk.ad.platform;

import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.ad.base.Ad;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.NativeAdListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.NativeCallback;

import java.util.List;

/**
 * Joins one API native (DSP or ADX) to the platform ad of a format that asked for it: the
 * native's load, fill, click, close and video events are passed to the ad's {@link Host}.
 */
public final class ApiNativeBridge implements APNativeFitListener, NativeCallback {

    /**
     * What the platform ad does with the native's events.
     */
    public interface Host {
        void onLoaded(APNativeBase ad);

        void onFailed(String reason);

        void onExposed();

        void onClicked();

        void onClosed();

        default void onVideoStarted() {
        }

        default void onVideoCompleted() {
        }

        default void onSkipped() {
        }
    }

    /**
     * The common part of a host: load, fail, exposure, click and close go to the platform ad and
     * its listener the way the base ad reports them.
     */
    public static class AdHost implements Host {
        /**
         * The format ad whose placement and listener get the native's events.
         */
        protected final Ad<?> ad;

        public AdHost(Ad<?> ad) {
            this.ad = ad;
        }

        @Override
        public void onLoaded(APNativeBase nativeAd) {
            if (ad.getAdPlacement() != null) {
                // The placement holds the native, so the format reaches it through adObject.
                ad.getAdPlacement().adObject = nativeAd;
            }
            if (ad.getListener() != null) {
                // Fill and load are told together, fill first, since the bridge ignores the
                // native's own fill event.
                ad.getListener().onAdFilled(ad.getAdPlacement());
                ad.getListener().onAdLoaded(ad.getAdPlacement());
            }
        }

        @Override
        public void onFailed(String reason) {
            if (ad.getAdPlacement() != null) {
                // The placement records the failure before the listener hears it.
                ad.getAdPlacement().reportRequestFail(reason);
            }
            if (ad.getListener() != null) {
                ad.getListener().onAdLoadError(ad.getAdPlacement(), reason);
            }
        }

        @Override
        public void onExposed() {
            ad.callbackAdExposure(null);
        }

        @Override
        public void onClicked() {
            if (ad.getListener() != null) {
                ad.getListener().onAdClicked(ad.getAdPlacement());
            }
        }

        @Override
        public void onClosed() {
            ad.callbackAdClose(null);
        }
    }

    private final Host host;
    private APNativeBase nativeAd;
    /**
     * Set on the first load success only. Later successes are not passed to the host again.
     */
    private boolean loaded;

    public ApiNativeBridge(Host host) {
        this.host = host;
    }

    /**
     * Hooks the native's callbacks to the host and starts its load.
     */
    public void load(APNativeBase nativeAd) {
        this.nativeAd = nativeAd;
        // Callbacks are hooked before loadAd, so events fired during the load already reach the
        // bridge.
        nativeAd.nativeCallback = this;
        nativeAd.contentHandler = new NativeAdListener() {
            @Override
            public void onVideoStarted(APNativeBase ad) {
                host.onVideoStarted();
            }

            @Override
            public void onVideoCompleted(APNativeBase ad) {
                host.onVideoCompleted();
            }

            @Override
            public void onSkipped(APNativeBase ad) {
                host.onSkipped();
            }

            @Override
            public void onDismissed(APNativeBase ad) {
                host.onClosed();
            }
        };
        nativeAd.loadAd();
    }

    public APNativeBase getNativeAd() {
        return nativeAd;
    }

    public boolean isLoaded() {
        // Needs both the bridge's first-success flag and the native's own readiness. A failed or
        // unfinished load answers false.
        return loaded && nativeAd != null && nativeAd.isLoadedForShow();
    }

    /**
     * The native's view in the container, bound for clicks and exposure.
     */
    public View bindInto(ViewGroup container, int width, int height) {
        View view = nativeAd.createView(container, width, height);
        // Old content goes after the new view is made. A null view still leaves the container
        // empty and bound.
        container.removeAllViews();
        if (view != null) {
            // width and height are layout sizes. For example, the interstitial passes -1 and -2
            // for full width and the view's own height.
            container.addView(view, width, height);
        }
        nativeAd.bindView(container);
        return view;
    }

    /**
     * Fill is told to the listener together with the load, in AdHost's onLoaded.
     */
    @Override
    public void onFill(APNativeBase ad) {
    }

    @Override
    public void onAdServe(APNativeBase ad) {
    }

    @Override
    public void onFail(APNativeBase ad, String reason) {
        // Both failure events end in the host's onFailed. It is not kept from running twice.
        host.onFailed(reason);
    }

    @Override
    public void onRequestFail(String reason) {
        host.onFailed(reason);
    }

    @Override
    public void onLoadSuccess(APNativeBase ad) {
        if (!loaded) {
            loaded = true;
            host.onLoaded(ad);
        }
    }

    @Override
    public void onAdShow(APNativeBase ad) {
        host.onExposed();
    }

    @Override
    public void onNativeExposed(APNativeBase ad) {
        // Exposure arrives through both onAdShow and here. Each calls the host.
        host.onExposed();
    }

    @Override
    public void onClick(APNativeBase ad) {
        host.onClicked();
    }

    @Override
    public void onClose() {
        host.onClosed();
    }

    /**
     * Landing, deep link, install and raw events are not passed to the host.
     */
    @Override
    public void onLandingPresent(String url, List<String> adUrls) {
    }

    @Override
    public void onLandingDismiss(String url, List<String> adUrls) {
    }

    @Override
    public void onDeepLinkConfirmed(APNativeBase ad) {
    }

    @Override
    public void onNativeDeeplinkSuccess(String adId) {
    }

    @Override
    public void onNativeDeeplinkFailed(String adId) {
    }

    @Override
    public void onNativeAppOpened(String adId) {
    }

    @Override
    public void onInstallStart(String pkgName, String url) {
    }

    @Override
    public void onInstallComplete(String pkgName, String url) {
    }

    @Override
    public void onApkEvent(String apk) {
    }

    @Override
    public void onPackageEvent(String pkg) {
    }

    @Override
    public void onResumeEvent(String resumeInfo) {
    }
}

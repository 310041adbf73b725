package com.ap.android.trunk.sdk.ad.platform;

import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.base.nativ.AdNative;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeAdContainer;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;

import java.util.List;

/**
 * The native ad of an API platform (ADX or DSP): the host app lays out the API ad's material
 * itself and binds its container here. The platform's subclass makes the native it loads.
 */
public abstract class ApiNativeAd extends AdNative {
    /**
     * Only video start and completion are passed on. A skip falls to the empty default.
     */
    private final ApiNativeBridge bridge = new ApiNativeBridge(new ApiNativeBridge.AdHost(this) {
        @Override
        public void onVideoStarted() {
            callbackAdVideoStart(null);
        }

        @Override
        public void onVideoCompleted() {
            callbackAdVideoComplete(null);
        }
    });

    /**
     * The platform's native of the given type for this ad's placement, its events going to the
     * bridge.
     */
    protected abstract APNativeBase createNative(APAdType type, ApiNativeBridge bridge);

    @Override
    public void load() throws Exception {
        // The same bridge as the interstitial, but the native is made as NATIVE.
        bridge.load(createNative(APAdType.NATIVE, bridge));
    }

    @Override
    protected void realBindAdToView(APAdNativeAdContainer adNativeAdContainer, List<View> extraExposureClickableViewList) throws Exception {
        // Needs load to have run, since the bridge holds no native before it. This holds for every
        // getter below too.
        bridge.getNativeAd().bindContainer(adNativeAdContainer, extraExposureClickableViewList);
    }

    @Override
    protected void realRegisterViewForInteraction(ViewGroup adContainer) throws Exception {
        bridge.getNativeAd().bindView(adContainer);
    }

    @Override
    protected String realGetTitle() throws Exception {
        return bridge.getNativeAd().getTitle();
    }

    @Override
    protected String realGetExtraPlacementId() throws Exception {
        // The extra placement id is this ad's own placement id.
        return getPlacementId();
    }

    @Override
    protected String realGetDesc() throws Exception {
        return bridge.getNativeAd().getDescription();
    }

    @Override
    protected String realGetImageUrl() throws Exception {
        return bridge.getNativeAd().getImageUrl();
    }

    @Override
    protected String realGetIconUrl() throws Exception {
        return bridge.getNativeAd().getIconUrl();
    }

    @Override
    protected String realGetActionText() throws Exception {
        return bridge.getNativeAd().getButtonText();
    }

    @Override
    protected APNativeVideoController realGetVideoController() throws Exception {
        return bridge.getNativeAd().getVideoController();
    }

    @Override
    protected boolean realIsVideoADType() throws Exception {
        return bridge.getNativeAd().hasVideo();
    }
}

/*
 * Connects ADX API ads to the SDK's native ad base. The constructor creates an ADX-type loader,
 * and doLoad sends a request sized by placement. An anonymous AdListener then checks the received
 * material against materialStyle and reports fill. It starts the frame and video loads and turns
 * the shared loaded flags into one load-success callback. Binding methods attach touch listeners
 * to the given views and a show detector to the container. The first time the detector sees the
 * view, it runs prepareShow and reports exposure. Content accessors read from the APIAD held as
 * the base's ad object.
 */
package com.ap.android.trunk.sdk.ad.platform.adx.fit;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.api.APIADLoader;
import com.ap.android.trunk.sdk.ad.api.APIADVideoController;
import com.ap.android.trunk.sdk.ad.api.APIBaseAD;
import com.ap.android.trunk.sdk.ad.api.AdListener;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeAdContainer;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.ad.utils.ShowStateView;
import com.ap.android.trunk.sdk.ad.widget.AdWidget;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

public class AdxNative extends APNativeBase {

    private static final String TAG = "AdxAPNative";

    /**
     * doLoad reads width, height and template type from this; while it is null, doLoad returns
     * without requesting anything.
     */
    public APAdPlacement.PlacementInfo placement;
    /**
     * Latched true by the first render failure so that callbackFail fires at most once per
     * instance; nothing resets it.
     */
    private boolean renderFailed = false;
    /**
     * True once the primary frame image has loaded. VIDEO style needs both this and videoLoaded
     * before success. onSecondaryImageLoaded reports success only while this is false.
     */
    private boolean nonVideoLoaded = false;
    private boolean videoLoaded = false;
    /**
     * Set on the first shown event so that exposure, prepareShow and onNativeExposed run once,
     * even when several containers carry detectors.
     */
    private boolean exposed = false;

    private APIADLoader adLoader;
    private APIADVideoController videoController;
    /**
     * Passed to the loader as publisherId on each doLoad.
     */
    public String adSourceTag;

    public AdxNative(
            final APAdType adType, final String placementId,
            final String adSourceId, final String appId,
            final APNativeFitListener listener) {
        super(adType, placementId, adSourceId, listener);
        // Built with the application context from APCore, so the loader does not hold the
        // container's context.
        adLoader = new APIADLoader(APCore.getContext(), appId, adSourceId, APIADLoader.APIType.ADX);
    }

    private void resolveAdType() {
        if (adType != APAdType.REWARD_VIDEO) {
            APAdType type = APAdType.NATIVE;
        }
    }


    @Override
    public final APNativeVideoController createVideoController() {
        // Created lazily and cached. Later calls return the same controller, bound to whatever ad
        // object existed on the first call.
        if (null == videoController) {
            videoController = new APIADVideoController(
                    this, (APIAD) getAdObject(), sourceId, APCore.getContext(), contentHandler);
        }
        return videoController;
    }

    @Override
    public final boolean hasVideoContent() {
        if (null != getAdObject()) {
            return ((APIAD) getAdObject()).isVideo();
        }
        return false;
    }

    @Override
    public final String fetchImageUrl() {
        // This and the other string accessors return an empty string rather than null when no ad
        // object is set yet.
        return null != getAdObject() ? ((APIAD) getAdObject()).getImageUrl() : "";
    }

    @Override
    public final String fetchIconUrl() {
        return null != getAdObject() ? ((APIAD) getAdObject()).getIconUrl() : "";
    }

    @Override
    public final String fetchBrandName() {
        return null != getAdObject() ? ((APIAD) getAdObject()).getBrandName() : "";
    }

    @Override
    public final String fetchTitle() {
        return null != getAdObject() ? ((APIAD) getAdObject()).getTitle() : "";
    }

    @Override
    public final String fetchDescription() {
        return null != getAdObject() ? ((APIAD) getAdObject()).getDescription() : "";
    }

    @Override
    public final String fetchButtonText() {
        return null != getAdObject() ? ((APIAD) getAdObject()).getButtonText() : "";
    }

    @Override
    public final boolean checkReady() {
        return true;
    }

    @Override
    public final void prepareShow() {
        // The material URL, when present, is copied onto the ad's extraInfo before show() is
        // invoked. Unlike the fetch methods, this path needs a non-null ad object.
        if (hasMaterialUrl()) {
            ((APIAD) getAdObject()).extraInfo = materialUrl;
        }
        if (!shown && adType != APAdType.REWARD_VIDEO) {
            APAdType type = APAdType.NATIVE;
        }
        ((APIAD) getAdObject()).show();
    }

    @Override
    public final Bitmap fetchIcon() {
        // The icon bitmap is the ad's firstFrame, and fetchImage returns its lastFrame. Both are
        // null when no ad is set.
        return null != getAdObject() ? ((APIAD) getAdObject()).firstFrame : null;
    }

    @Override
    public final Bitmap fetchImage() {
        return null != getAdObject() ? ((APIAD) getAdObject()).lastFrame : null;
    }

    @Override
    public final String getPlatformName() {
        return "appicdsp";
    }


    @Override
    public final boolean isLoaded() {
        // Reports the ad's own material-loaded state, and false with no ad object. It does not use
        // the nonVideoLoaded or videoLoaded flags.
        return null != getAdObject() ? ((APIAD) getAdObject()).isMaterialLoaded() : false;
    }

    @Override
    public final boolean isVideoPlayable() {
        if (null != getAdObject()) {
        }
        return false;
    }

    public final APIAD getApiAd() {
        return (APIAD) getAdObject();
    }


    public interface WidgetShowListener {
        void onShown();
    }


    @Override
    public final void doLoad() {
        // With no placement, no listener is registered, so the caller receives neither a success
        // nor a failure callback.
        if (null == placement) {
            return;
        }

        adLoader.setSize(placement.width, placement.height);
        adLoader.template = placement.type;
        adLoader.publisherId = adSourceTag;
        adLoader.loadAd(sourceId, placementId, new AdListener() {
            @Override
            public final void onAppOpened(String adId) {
                nativeCallback.onNativeAppOpened(adId);
            }

            @Override
            public final void onInstallComplete(String adId, String apkName) {
                callbackInstallComplete(adId, apkName);
            }

            @Override
            public final void onDeeplinkSuccess(String adId) {
                nativeCallback.onNativeDeeplinkSuccess(adId);
            }

            @Override
            public final void onDeeplinkFailed(String adId) {
                nativeCallback.onNativeDeeplinkFailed(adId);
            }

            @Override
            public final void onVideoStart() {

            }

            @Override
            public final void onVideoComplete() {

            }

            @Override
            public final void onDismiss() {
                callbackClose();
            }

            @Override
            public final void onSkip() {

            }

            @Override
            public final void onDownloadStart(String adId, String apkName) {
                callbackDownloadStart(adId, apkName);
            }

            @Override
            public final void onDownloadFailed(String adId, String apkName) {
                callbackDownloadFailed(adId, apkName);
            }

            @Override
            public final void onDownloadComplete(String adId, String apkName) {
                LogUtils.d(TAG, "download complete");
                callbackDownloadComplete(adId, apkName);
            }

            @Override
            public final void onDownloadPause(String adId, String apkName, double percent) {
                LogUtils.d(TAG, "download pause");
                callbackDownloadPause(adId, apkName, percent);
            }

            @Override
            public final void onLandingDismiss(String adId, List<String> urls) {
                callbackLandingDismiss(adId, urls);
            }

            @Override
            public final void onDeeplinkConfirm(String adKey) {
                callbackDeepLinkConfirm(adKey);
            }

            @Override
            public final void onClose() {
                callbackClose();
            }

            @Override
            public final void onGotoDownload(String adId, String apkName) {
                callbackGotoDownload(adId, apkName);
            }

            @Override
            public final void onDownloadResume(String adId, String apkName, double percent) {
                callbackDownloadResume(adId, apkName, percent);
            }

            @Override
            public final void onLandingPresent(String adId, List<String> urls) {
                callbackLandingPresent(adId, urls);
            }

            // reports the render failure only once
            private void notifyRenderFailed() {
                if (!renderFailed) {
                    renderFailed = true;
                    callbackFail("render failed.");
                }
            }


            @Override
            public final void onAdReceived(final APIBaseAD apiAd) {
                // Tracks whether any material branch accepted the ad. If none did, the request is
                // reported as failed instead of filled.
                boolean filled = false;
                // A video ad forces the style to VIDEO, so the image branches below are reached
                // only for non-video ads.
                if (apiAd.isVideoAd()) {
                    materialStyle = MaterialLoadStyle.VIDEO;
                }
                // L_IMAGE accepts the ad only when it has a first-frame URL. Fill and serve are
                // reported before the frame starts loading.
                if (materialStyle == MaterialLoadStyle.L_IMAGE && CoreUtils.isNotEmpty(apiAd.getFirstFrameUrl())) {
                    filled = true;
                    callbackFill(apiAd);
                    callbackAdServe(apiAd);
                    getContext();
                    apiAd.loadFrame(true);
                } else if (materialStyle == MaterialLoadStyle.PREFERRED_L_IMAGE &&
                        (CoreUtils.isNotEmpty(apiAd.getFirstFrameUrl()) || (CoreUtils.isNotEmpty(apiAd.getLastFrameUrl()) && CoreUtils.isNotEmpty(apiAd.getTitle()) && CoreUtils.isNotEmpty(apiAd.getBrandName())))) {
                    // PREFERRED_L_IMAGE also accepts an ad with no first-frame URL if it has a
                    // last-frame URL, title and brand name. Example: first frame empty, last frame
                    // set, title and brand set. The ad is filled and loadFrame(false) loads the
                    // last frame.
                    filled = true;
                    callbackFill(apiAd);
                    callbackAdServe(apiAd);
                    if (CoreUtils.isNotEmpty(apiAd.getFirstFrameUrl())) {
                        getContext();
                        apiAd.loadFrame(true);
                    } else if (CoreUtils.isNotEmpty(apiAd.getLastFrameUrl())) {
                        getContext();
                        apiAd.loadFrame(false);
                    }
                } else if (materialStyle == MaterialLoadStyle.VIDEO
                        && CoreUtils.isNotEmpty(apiAd.getFirstFrameUrl())
                        && CoreUtils.isNotEmpty(apiAd.getVideoUrl())) {
                    // VIDEO needs both a first-frame URL and a video URL. The video material is
                    // rendered first, then the first frame is loaded, and the last frame too when
                    // its URL is present.
                    filled = true;
                    callbackFill(apiAd);
                    callbackAdServe(apiAd);
                    apiAd.renderVideoMaterial(getContext());
                    getContext();
                    apiAd.loadFrame(true);
                    if (CoreUtils.isNotEmpty(apiAd.getLastFrameUrl())) {
                        getContext();
                        apiAd.loadFrame(false);
                    }
                }

                if (!filled) {
                    callbackRequestFail(" material did not match");
                }
            }

            @Override
            public final void onImageLoaded(final APIBaseAD apiAd) {
                // Success needs both halves for VIDEO, so whichever of image or video finishes
                // second reports it. Example: the video loads first, then this image callback sees
                // videoLoaded true and reports success.
                nonVideoLoaded = true;
                switch (materialStyle) {
                    case L_IMAGE:
                    case PREFERRED_L_IMAGE:
                        callbackLoadSuccess(apiAd);
                        break;
                    case VIDEO:
                        if (videoLoaded) {
                            callbackLoadSuccess(apiAd);
                        }
                        break;
                }
            }

            @Override
            public final void onImageLoadFailed(final APIBaseAD apiAd) {
                nonVideoLoaded = false;
                // PREFERRED_L_IMAGE falls back to the last frame. Because nonVideoLoaded was just
                // cleared, onSecondaryImageLoaded will then report success. Other styles treat the
                // failure as a render failure.
                if (materialStyle == MaterialLoadStyle.PREFERRED_L_IMAGE) {
                    getContext();
                    apiAd.loadFrame(false);
                } else {
                    notifyRenderFailed();
                }
            }

            @Override
            public final void onSecondaryImageLoaded(final APIBaseAD apiAd) {
                // The nonVideoLoaded check stops a second success report when the primary image
                // has already succeeded.
                if (materialStyle == MaterialLoadStyle.PREFERRED_L_IMAGE && !nonVideoLoaded) {
                    callbackLoadSuccess(apiAd);
                }
            }

            @Override
            public final void onVideoLoaded(final APIBaseAD apiAd) {
                videoLoaded = true;
                // Reports success only for VIDEO style and only once the image half has already
                // loaded. Otherwise onImageLoaded reports it later.
                if (materialStyle == MaterialLoadStyle.VIDEO && nonVideoLoaded) {
                    callbackLoadSuccess(apiAd);
                }
            }

            @Override
            public final void onNoFill() {
                callbackRequestFail("no fill.");
            }

            @Override
            public final void onRenderFailed() {
                notifyRenderFailed();
            }

            @Override
            public final void onVideoLoadFailed() {
                // Clears the video flag so that a later image load cannot report VIDEO success,
                // then reports the render failure through the once-only guard.
                videoLoaded = false;
                notifyRenderFailed();
            }

            @Override
            public final void onClick() {
                callbackClick();
            }
        });
    }

    private void setPlacement(APAdPlacement.PlacementInfo placement) {
        this.placement = placement;
    }

    private void setAdSourceTag(String adSourceTag) {
        this.adSourceTag = adSourceTag;
    }

    private void setViewShowListener(
            WidgetShowListener viewShowListener) {
        this.viewShowListener = viewShowListener;
    }

    public WidgetShowListener viewShowListener;

    @Override
    public final View createAdView(final ViewGroup bindViewGroup, final int width, final int height) {
        View adView;
        // A video ad gets its view from the video controller, and any other ad gets an image view.
        // Either way the ad's touch listener goes on the bound group with the new view as target.
        if (hasVideo()) {
            adView = ((APIADVideoController) getVideoController()).buildView(width, height);
        } else {
            adView = createImageView(bindViewGroup, width, height);
        }
        ((APIAD) getAdObject()).bindTouchListener(bindViewGroup, adView);
        return adView;
    }

    @Override
    public final void bindLegacyView(final ViewGroup viewGroup) {
        // Treats the whole group as the only clickable view and also puts the show detector on it.
        bindViewList(Arrays.asList((View) viewGroup));
        addShowDetector(viewGroup);
    }

    private void addShowDetector(final ViewGroup container) {

        // The detector is added as a child of the container so it can track the container's
        // visibility. Checking starts only once setNeedCheckingShow(true) is called at the end.
        ShowStateView detector = new ShowStateView(APCore.getContext(), container);
        container.addView(detector);
        detector.setViewShowStateChangeListener(new ShowStateView.ShowStateListener() {
            @Override
            public final void onViewHidden() {

            }

            @Override
            public final void onWindowVisibilityChanged(final boolean isShowing) {

            }

            @Override
            public final void onViewShown(final View view) {
                // Steps on first show: notify a child AdWidget, show the ad through prepareShow,
                // then report exposure with this instance.
                if (!exposed) {
                    exposed = true;
                    LogUtils.i(TAG, "doBindAdToView → expressed");
                    notifyChildWidget(container);
                    prepareShow();
                    nativeCallback.onNativeExposed(AdxNative.this);
                }
            }

            @Override
            public final void onViewDetached() {

            }
        });
        detector.setNeedCheckingShow(true);
    }

    private void notifyChildWidget(final ViewGroup container) {
        // Looks only at direct children. The first AdWidget found fires viewShowListener once and
        // stops the scan. Nothing happens when the listener is null or no child is an AdWidget.
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = container.getChildAt(i);
            if (child instanceof AdWidget) {
                if (null != viewShowListener) {
                    viewShowListener.onShown();
                    return;
                }
            }
        }
    }

    @Override
    public final void bindContainerViews(
            final APAdNativeAdContainer container,
            final List<View> bindViews) {
        bindViewList(bindViews);
        // A null container still gets its views bound, but no detector is added, so exposure is
        // not reported through this path.
        if (null != container) {
            addShowDetector(container);
        }
    }

    @Override
    public final void bindViewList(final List<View> bindViews) {
        // The base binding runs first. Each view then gets the ad's touch listener, with itself as
        // both the bound view and the target, which needs a non-null ad object.
        super.bindViewList(bindViews);

        // bind contents view
        if (null != bindViews) {
            for (final View view : bindViews) {
                ((APIAD) getAdObject()).bindTouchListener(view, view);
            }
        }
    }
}

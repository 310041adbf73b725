/*
 * Adapts a DSP API ad loader to the SDK's native ad base class. doLoad sends the request with the
 * placement size, template and source tag, then picks the material style and loads the matching
 * frames or video. Success is reported only once the needed material has arrived, and the shared
 * flags make failure and exposure reports fire at most once. On display, createAdView builds a
 * video or image view, the bind methods wire touch handling, and a ShowStateView added to the
 * container reports the first exposure. Content accessors read from the loaded APIAD through
 * getApiAd.
 */
package com.ap.android.trunk.sdk.ad.platform.dsp.fit;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.api.AdListener;
import com.ap.android.trunk.sdk.ad.api.APIADLoader;
import com.ap.android.trunk.sdk.ad.api.APIADVideoController;
import com.ap.android.trunk.sdk.ad.api.APIBaseAD;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeAdContainer;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.ad.utils.ShowStateView;
import com.ap.android.trunk.sdk.ad.widget.AdWidgetView;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

public class DspAPNative extends APNativeBase {
    private static final String LOG_TAG = "DspAPNative";
    private APIADLoader adLoader;

    private APIADVideoController videoController;
    /**
     * Must be assigned before doLoad, or the load returns without any callback.
     */
    public APAdPlacement.PlacementInfo placement;
    public String sourceTag;
    public WidgetShownListener widgetShownListener;

    public DspAPNative(APAdType adType, String platformAdId, String sourceId, final String publisherId, APNativeFitListener listener) {
        super(adType, platformAdId, sourceId, listener);
        // The loader is built once from publisherId, but doLoad overwrites its publisherId with
        // sourceTag before each request, so sourceTag should be set first.
        adLoader = new APIADLoader(APCore.getContext(),publisherId,sourceId, APIADLoader.APIType.DSP);
    }

    /**
     * renderFailed keeps callbackFail to one call; materialLoaded and videoLoaded record which
     * material has arrived; viewExposed keeps the show report to one.
     */
    private boolean renderFailed = false;
    private boolean materialLoaded = false;
    private boolean videoReady = false;
    private boolean videoLoaded = false;
    private boolean viewExposed = false;

    @Override
    public final void doLoad() {
        if (placement == null) return;
        adLoader.setSize(placement.width,placement.height);
        adLoader.template = placement.type;
        adLoader.publisherId = sourceTag;
        adLoader.loadAd(placementId, placementId, new AdListener() {
            @Override
            public void onAdReceived(APIBaseAD ad) {
                // A video ad forces the VIDEO style whatever style was configured, so it is
                // checked only against the VIDEO rule below.
                if (ad.isVideoAd()) {
                    materialStyle = MaterialLoadStyle.VIDEO;
                }
                // loadFrame(true) loads the first frame and loadFrame(false) the last, matching
                // whichever URL was checked before the call.
                if(materialStyle == MaterialLoadStyle.L_IMAGE && CoreUtils.isNotEmpty(ad.getFirstFrameUrl())){
                    callbackFill(ad);
                    callbackAdServe(ad);
                    getContext();
                    ad.loadFrame(true);
                }else if(
                materialStyle == MaterialLoadStyle.PREFERRED_L_IMAGE && (CoreUtils.isNotEmpty(ad.getFirstFrameUrl()) || (CoreUtils.isNotEmpty(ad.getLastFrameUrl()) && CoreUtils.isNotEmpty(ad.getTitle()) && CoreUtils.isNotEmpty(ad.getBrandName())))){
                    callbackFill(ad);
                    callbackAdServe(ad);
                    if(CoreUtils.isNotEmpty(ad.getFirstFrameUrl())) {
                        getContext();
                        ad.loadFrame(true);
                    }else if (CoreUtils.isNotEmpty(ad.getLastFrameUrl())){
                        getContext();
                        ad.loadFrame(false);
                    }
                }else if(materialStyle == MaterialLoadStyle.VIDEO && CoreUtils.isNotEmpty(ad.getFirstFrameUrl()) && CoreUtils.isNotEmpty(ad.getVideoUrl())){
                    callbackFill(ad);
                    callbackAdServe(ad);
                    ad.renderVideoMaterial(getContext());
                    getContext();
                    ad.loadFrame(true);
                    if(CoreUtils.isNotEmpty(ad.getLastFrameUrl())) {
                        getContext();
                        ad.loadFrame(false);
                    }
                }else{
                    // Any other combination, such as L_IMAGE with an empty first-frame URL, fails
                    // the request before fill is reported.
                    callbackRequestFail(" material did not match");
                }
            }

            // Image, render and video failures all route here, so only the first of them produces
            // callbackFail.
            private void handleRenderFailed() {
                if (!renderFailed) {
                    renderFailed = true;
                    callbackFail("render failed.");
                }
            }

            @Override
            public void onImageLoaded(APIBaseAD ad) {
                // For VIDEO, whichever of the image or the video arrives second reports success.
                // For example, onVideoLoaded first sets videoLoaded but sees materialLoaded false;
                // the later onImageLoaded then sees videoLoaded and succeeds.
                materialLoaded = true;
                switch (materialStyle) {
                    case PREFERRED_L_IMAGE:
                    case L_IMAGE:
                        callbackLoadSuccess(ad);
                        break;
                    case VIDEO:
                        if (videoLoaded) {
                            callbackLoadSuccess(ad);
                        }
                        break;
                }
            }

            @Override
            public void onImageLoadFailed(APIBaseAD ad) {
                materialLoaded = false;
                // For PREFERRED_L_IMAGE a failed first frame falls back to loading the last frame
                // instead of failing, and onSecondaryImageLoaded then reports success.
                if(materialStyle == MaterialLoadStyle.PREFERRED_L_IMAGE){
                    getContext();
                    ad.loadFrame(false);
                    return;
                }
                handleRenderFailed();
            }

            @Override
            public void onSecondaryImageLoaded(APIBaseAD ad) {
                // The materialLoaded check stops a second success report when the primary image
                // has already loaded.
                if(materialStyle == MaterialLoadStyle.PREFERRED_L_IMAGE && !materialLoaded){
                    callbackLoadSuccess(ad);
                }
            }

            @Override
            public void onVideoLoaded(APIBaseAD ad) {
                videoLoaded = true;
                // This is the other half of the VIDEO handshake in onImageLoaded.
                if (materialStyle == MaterialLoadStyle.VIDEO && materialLoaded) {
                    callbackLoadSuccess(ad);
                }
            }

            @Override
            public void onNoFill() {
                // An empty response is reported as a request failure, separate from the
                // render-failure path.
                callbackRequestFail("no fill.");
            }

            @Override
            public void onRenderFailed() {
                handleRenderFailed();
            }

            @Override
            public void onVideoLoadFailed() {
                // A video failure clears videoLoaded and goes through the same single-failure
                // guard as image errors.
                videoLoaded = false;
                handleRenderFailed();
            }

            @Override
            public void onClick() {
                callbackClick();
            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onGotoDownload(String url, String apk) {
                callbackGotoDownload(url, apk);
            }

            @Override
            public void onDownloadResume(String url, String apk, double progress) {
                callbackDownloadResume(url, apk, progress);
            }

            @Override
            public void onLandingPresent(String url, List<String> urls) {
                callbackLandingPresent(url,urls);
            }

            @Override
            public void onLandingDismiss(String url, List<String> urls) {
                callbackLandingDismiss(url,urls);
            }

            @Override
            public void onDownloadStart(String url, String apk) {
                callbackDownloadStart(url, apk);
            }

            @Override
            public void onDownloadFailed(String url, String apk) {
                callbackDownloadFailed(url, apk);
            }

            @Override
            public void onDeeplinkConfirm(String url) {
                callbackDeepLinkConfirm(url);
            }

            @Override
            public void onApkEvent(String apk) {
                // These three events go straight to nativeCallback instead of through a base-class
                // callback helper.
                nativeCallback.onApkEvent(apk);
            }

            @Override
            public void onResumeEvent(String resumeInfo) {
                nativeCallback.onResumeEvent(resumeInfo);
            }

            @Override
            public void onPackageEvent(String pkg) {
                nativeCallback.onPackageEvent(pkg);
            }

            @Override
            public void onInstallComplete(String apk, String resumeInfo) {
                callbackInstallComplete(apk, resumeInfo);
            }

            @Override
            public void onDownloadComplete(String url, String apk) {
                LogUtils.d(LOG_TAG, "download complete");
                callbackDownloadComplete(url, apk);
            }

            @Override
            public void onDownloadPause(String url, String apk, double progress) {
                LogUtils.d(LOG_TAG, "download pause");
                callbackDownloadPause(url, apk, progress);
            }

            @Override
            public void onClose() {
                callbackClose();
            }

            @Override
            public void onDismiss() {
                // Dismiss is reported the same way as close.
                callbackClose();
            }

            @Override
            public void onSkip() {
            }
        });
    }

    

    /**
     * Notifies only when the container has at least two children and the second-to-last is an
     * AdWidgetView. It runs after ShowStateView was appended as the last child. For example,
     * children [adView, widget, showState] give a count of 3 and index 1, which is the widget, so
     * the listener fires.
     */
    private void checkWidgetAndNotify(final ViewGroup containerView) {
        int childCount;
        if ((childCount = containerView.getChildCount()) < 2
                || !(containerView.getChildAt(childCount - 2) instanceof AdWidgetView)) {
            return;
        }
        if (widgetShownListener != null) {
            widgetShownListener.onWidgetShown();
        }
    }

    private void resolveAdType() {
        if (adType != APAdType.REWARD_VIDEO) {
            APAdType type = APAdType.NATIVE;
        }
    }

    private void setWidgetShownListener(WidgetShownListener listener) {
        this.widgetShownListener = listener;
    }

    private void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public final String getPlatformName() {
        return "appicdsp";
    }

    @Override
    public final View createAdView(ViewGroup adContainerView, int preferredWidth, int preferredHeight) {
        // The video path casts getVideoController to APIADVideoController. Either way, touches on
        // the container are bound to the view that was built.
        View adView;
        if(hasVideo()){
            adView = ((APIADVideoController) getVideoController()).buildView(preferredWidth, preferredHeight);
        }else{
            adView = createImageView(adContainerView, preferredWidth, preferredHeight);
        }
        getApiAd().bindTouchListener(adContainerView,adView);
        return adView;
    }

    @Override
    public final void bindContainerViews(APAdNativeAdContainer container, List<View> clickableList) {
        // Clickable views are bound even when container is null; exposure tracking needs a
        // container.
        bindViewList(clickableList);
        if (container != null) {
            bindShowTracking(container);
        }
    }

    private void bindShowTracking(ViewGroup container) {
        // The tracker is appended as the container's last child, which is the position
        // checkWidgetAndNotify relies on.
        ShowStateView showStateView = new ShowStateView(APCore.getContext(), container);
        container.addView(showStateView);
        showStateView.setViewShowStateChangeListener(new ShowStateView.ShowStateListener() {
            @Override
            public void onViewAttached() {
            }

            @Override
            public void onViewShown(View view) {
                // viewExposed makes the exposure a one-time event per instance, even if tracking
                // is bound to several containers.
                if (!viewExposed) {
                    viewExposed = true;
                    LogUtils.i("APIAPNative", "doBindAdToView → expressed");
                    checkWidgetAndNotify(container);
                    // prepareShow sends the show report on the ad object before listeners receive
                    // onAdShow.
                    prepareShow();
                    nativeCallback.onAdShow(DspAPNative.this);
                }
            }

            @Override
            public void onVisibilityChanged(boolean hidden) {
            }

            @Override
            public void onViewDetached() {
            }
        });
        showStateView.setNeedCheckingShow(true);
    }

    @Override
    public final void bindViewList(List<View> views) {
        super.bindViewList(views);
        if(views!=null) {
            for (View view : views) {
                // Each clickable view is both the touch source and the target passed to the ad.
                getApiAd().bindTouchListener(view, view);
            }
        }
    }

    @Override
    public final void bindLegacyView(ViewGroup container) {
        // The legacy path treats the whole container as the only clickable view and then tracks
        // its exposure.
        bindViewList(Arrays.asList((View)container));
        bindShowTracking(container);
    }

    @Override
    public final boolean checkReady() {
        // Returns true regardless of load state; isLoaded reports whether the ad has actually
        // loaded.
        return true;
    }

    @Override
    public final APNativeVideoController createVideoController() {
        // The controller is created on first request and reused afterwards; creation needs the
        // base ad object to be an APIAD.
        if (videoController == null) {
            videoController = new APIADVideoController(this, (APIAD)super.getAdObject(), placementId, APCore.getContext(), contentHandler);
        }
        return videoController;
    }

    @Override
    public final boolean hasVideoContent() {
        return getApiAd() != null && getApiAd().isVideo();
    }

    @Override
    public final String fetchImageUrl() {
        // The text accessors return an empty string rather than null when no ad has been received.
        return getApiAd() == null ? "" : getApiAd().getImageUrl();
    }

    @Override
    public final String fetchIconUrl() {
        return getApiAd() == null ? "" : getApiAd().getIconUrl();
    }

    @Override
    public final String fetchBrandName() {
        return getApiAd() == null ? "" : getApiAd().getBrandName();
    }

    @Override
    public final String fetchTitle() {
        return getApiAd() == null ? "" : getApiAd().getTitle();
    }

    @Override
    public final String fetchDescription() {
        return getApiAd() == null ? "" : getApiAd().getDescription();
    }

    @Override
    public final String fetchButtonText() {
        return getApiAd() == null ? "" : getApiAd().getButtonText();
    }

    @Override
    public final void prepareShow() {
        // The material URL is copied onto the ad object only when one is set, before the show
        // report goes out.
        if (hasMaterialUrl()) {
            ((APIAD) super.getAdObject()).materialUrl = materialUrl;
        }
        if(!shown && adType != APAdType.REWARD_VIDEO){
            APAdType type = APAdType.NATIVE;
        }
        ((APIAD) super.getAdObject()).reportShow();
    }

    @Override
    public final Bitmap fetchIcon() {
        // The icon is the first-frame bitmap and the image is the last-frame bitmap; both are null
        // without an ad.
        return getApiAd() == null ? null : getApiAd().firstFrame;
    }

    @Override
    public final Bitmap fetchImage() {
        return getApiAd() == null ? null : getApiAd().lastFrame;
    }

    @Override
    public final boolean isLoaded() {
        return getApiAd() != null && getApiAd().isLoaded();
    }

    @Override
    public final boolean isVideoPlayable() {
        if (getApiAd() != null) {
        }
        return false;
    }

    private void setPlacement(APAdPlacement.PlacementInfo placement) {
        this.placement = placement;
    }

    /**
     * A null ad object passes through the cast, while an ad object of another type throws
     * ClassCastException.
     */
    public final APIAD getApiAd() {
        return (APIAD) super.getAdObject();
    }

    /**
     * Called at first exposure when an AdWidgetView sits just before the tracker in the container.
     */
    public interface WidgetShownListener {
        void onWidgetShown();
    }
}

/*
 * Wraps one native ad from a specific ad platform behind a common API. Subclasses supply the
 * platform work through the abstract fetch, bind, load and video hooks. The public final methods
 * guard those hooks and route platform events to three listeners. The load-outcome listener comes
 * from the constructor, while the interaction listener and the download listener are set by field.
 * adObject is the shared state: it is stored by callbackFill, callbackLoadSuccess or
 * callbackAdServe, and until then every content getter, bind method and createView returns empty
 * results or does nothing. Fill, show and click events also send their tracking URL lists one
 * request at a time.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeAdContainer;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.BitmapLoader;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.net.HttpCallback;
import com.ap.android.trunk.sdk.core.net.HttpHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class APNativeBase implements Serializable {
    private static final String TAG = "APNativeBase";
    private static final String apiCode = "api_1002";

    protected final APAdType adType;
    protected String placementId;
    protected String sourceId;
    /**
     * -1 means no media size has been set; only the private setMediaSize changes these two fields.
     */
    private int mediaWidth = -1;
    private int mediaHeight = -1;
    public NativeAdListener contentHandler;
    public NativeCallback nativeCallback;
    public DownloadListener downloadListener;
    public MaterialLoadStyle materialStyle = MaterialLoadStyle.L_IMAGE;
    private APNativeFitListener listener;
    public String downloadUrl;
    public String packageName;
    public String deepLinkUrl;
    /**
     * Set to true only by callbackShow, and only when an ad object is present.
     */
    protected boolean shown = false;
    /**
     * The empty string means no material; hasMaterialUrl uses TextUtils.isEmpty, so setting null
     * also reads as no material.
     */
    protected String materialUrl = "";
    protected static final String emptyText = "";
    /**
     * Null until a fill, load-success or serve callback arrives, and each of those overwrites it;
     * the getters and bind methods test it before calling the subclass.
     */
    private Object adObject;
    /**
     * Each list is drained by sendTrackUrls as it sends, so every stored URL is requested at most
     * once, and a repeated event of the same type finds only what was added since.
     */
    private final List<String> fillTrackUrls = new ArrayList<>();
    private final List<String> showTrackUrls = new ArrayList<>();
    private final List<String> clickTrackUrls = new ArrayList<>();
    public ViewGroup adContainer;

    /**
     * A null listener is logged and the constructor returns early, skipping the platform log; the
     * fields are already assigned, and every later listener call is null-checked.
     */
    public APNativeBase(APAdType adType, String placementId, String sourceId, APNativeFitListener listener) {
        this.listener = listener;
        this.placementId = placementId;
        this.sourceId = sourceId;
        this.adType = adType;
        if (listener == null) {
            Log.e(TAG, "listener should not be null, you might make a mistake here. check again.");
            return;
        }
        // getPlatformName is abstract and runs here during construction, before subclass fields
        // are initialized, so an override must not depend on them.
        LogUtils.i(TAG, String.format("new ad platform :%s", getPlatformName()));
    }

    public final APNativeVideoController getVideoController() {
        if (getAdObject() == null) {
            return null;
        }
        return createVideoController();
    }

    public final boolean hasVideo() {
        return hasVideoContent();
    }

    /**
     * The order matters: prepareShow runs first, shown is then set, and show tracking fires last;
     * without an ad object none of these happen.
     */
    public final void callbackShow() {
        if (getAdObject() != null) {
            prepareShow();
            shown = true;
            trackEvent(TrackType.SHOW);
        }
    }

    public final boolean isLoadedForShow() {
        return isLoaded();
    }

    public Object getAdObject() {
        return adObject;
    }

    public static Context getContext() {
        return APCore.getContext();
    }

    /**
     * @hide
     */
    public final void callbackClose() {
        LogUtils.i(TAG, String.format("[callbackClose] ad :%s close.", getPlatformName()));
        if (this.nativeCallback != null) {
            this.nativeCallback.onClose();
        }
    }

    /**
     * @hide
     */
    public final void callbackClick() {
        LogUtils.i(TAG, String.format("[callbackClick] ad :%s click", getPlatformName()));
        if (this.nativeCallback != null) {
            this.nativeCallback.onClick(this);
        }
        // Click tracking runs even when no nativeCallback is set.
        trackEvent(TrackType.CLICK);
    }

    protected final boolean hasMaterialUrl() {
        return !TextUtils.isEmpty(materialUrl);
    }

    /**
     * No ad-object check is made here; the subclass's load result only reaches this class through
     * the callback methods below, which store adObject.
     */
    public final void loadAd() {
        doLoad();
    }

    /**
     * Each text getter returns "" while there is no ad object, so the subclass fetch method is
     * only called once an ad exists.
     */
    public final String getTitle() {
        if (getAdObject() == null) {
            return "";
        }
        return fetchTitle();
    }

    public final String getDescription() {
        if (getAdObject() == null) {
            return "";
        }
        return fetchDescription();
    }

    public final String getButtonText() {
        if (getAdObject() == null) {
            return "";
        }
        return fetchButtonText();
    }

    public final String getIconUrl() {
        if (getAdObject() == null) {
            return "";
        }
        return fetchIconUrl();
    }

    public final String getImageUrl() {
        if (getAdObject() == null) {
            return "";
        }
        return fetchImageUrl();
    }

    /**
     * The bitmap getters return null rather than "" when there is no ad object.
     */
    public final Bitmap getIconBitmap() {
        if (getAdObject() == null) {
            return null;
        }
        return fetchIcon();
    }

    public final Bitmap getImageBitmap() {
        if (getAdObject() == null) {
            return null;
        }
        return fetchImage();
    }

    public final String getBrandName() {
        if (getAdObject() == null) {
            return "";
        }
        return fetchBrandName();
    }

    protected abstract String fetchTitle();

    protected abstract String fetchDescription();

    protected abstract String fetchButtonText();

    protected abstract String fetchIconUrl();

    protected abstract String fetchImageUrl();

    protected abstract Bitmap fetchIcon();

    protected abstract Bitmap fetchImage();

    protected abstract String fetchBrandName();

    @Deprecated
    protected abstract void bindLegacyView(ViewGroup adContainer);

    protected abstract boolean checkReady();

    protected abstract String getPlatformName();

    protected abstract void prepareShow();

    protected abstract void doLoad();

    protected abstract boolean isLoaded();

    protected abstract void bindContainerViews(APAdNativeAdContainer container, List<View> clickableViews);

    /**
     * This default does nothing, so bindViews has no effect unless a subclass overrides it.
     */
    protected void bindViewList(List<View> clickableViews) {
        // To be implemented in a subclass.
    }

    protected abstract View createAdView(ViewGroup adContainer, int viewWidth, int viewHeight);

    protected abstract APNativeVideoController createVideoController();

    protected abstract boolean hasVideoContent();

    protected abstract boolean isVideoPlayable();

    private void setNativeCallback(NativeCallback callback) {
        this.nativeCallback = callback;
    }

    private void setContentHandler(NativeAdListener callback) {
        this.contentHandler = callback;
    }

    private void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    private void setAdObject(Object adObject) {
        this.adObject = adObject;
    }

    private void setMaterialStyle(MaterialLoadStyle fmListener) {
        this.materialStyle = fmListener;
    }

    private void setMediaSize(int width, int height) {
        this.mediaWidth = width;
        this.mediaHeight = height;
    }

    public final void setMaterialUrl(String videoUrl) {
        this.materialUrl = videoUrl;
    }

    /**
     * The ad is stored before the listener runs, so onLoadSuccess can already read content through
     * the getters.
     */
    public final void callbackLoadSuccess(Object adObject) {
        this.adObject = adObject;
        LogUtils.i(TAG, String.format("[load success] ad :%s load success.", getPlatformName()));
        if (listener != null) {
            listener.onLoadSuccess(this);
        }
    }

    /**
     * @hide
     */
    public final void callbackRequestFail(String reason) {
        LogUtils.i(TAG, String.format("[callbackRequestFail] ad :%s, failed. reason: %s", getPlatformName(), reason));
        // Reading listener into a local makes the null check and the call use the same reference,
        // even if setUIListener replaces the field in between.
        APNativeFitListener l = listener;
        if (l != null) {
            l.onRequestFail(reason);
        }
    }

    /**
     * @hide
     */
    public final void callbackFail(String reason) {
        LogUtils.i(TAG, String.format("[callbackFail] ad :%s, failed. reason: %s", getPlatformName(), reason));
        APNativeFitListener l = listener;
        if (l != null) {
            l.onFail(this, reason);
        }
    }

    /**
     * @hide
     */
    public final void callbackFill(Object adObject) {
        // The ad is stored first so onFill sees content through the getters, and fill tracking is
        // sent after the listener returns.
        this.adObject = adObject;
        LogUtils.i(TAG, String.format("[fill] ad :%s fill.", getPlatformName()));
        if (listener != null) {
            listener.onFill(this);
        }
        trackEvent(TrackType.FILL);
    }

    /**
     * @hide
     */
    public final void callbackDeepLinkConfirm(String deepUrl) {
        LogUtils.i(TAG, String.format("[ddeeplinkConfirm] ad :%s deepConfirmed.", getPlatformName()));
        // The URL is stored before the callback, so onDeepLinkConfirmed can read deepLinkUrl from
        // the ad it receives.
        this.deepLinkUrl = deepUrl;
        if (this.nativeCallback != null) {
            this.nativeCallback.onDeepLinkConfirmed(this);
        }
    }

    /**
     * @hide
     */
    public final void callbackDownloadStart(String pkgName, String url) {
        // Install start and install complete go to nativeCallback, while download failed,
        // complete, pause, resume and goto go to downloadListener.
        LogUtils.i(TAG, String.format("[callbackGotoDownload] ad :%s install start.", getPlatformName()));
        if (this.nativeCallback != null) {
            this.nativeCallback.onInstallStart(pkgName, url);
        }
    }

    /**
     * @hide
     */
    public final void callbackDownloadFailed(String pkgName, String url) {
        LogUtils.i(TAG, String.format("[callbackGotoDownload] ad :%s download failed.", getPlatformName()));
        if (this.downloadListener != null) {
            this.downloadListener.onDownloadFailed(pkgName, url);
        }
    }

    /**
     * @hide
     */
    public final void callbackInstallComplete(String pkgName, String url) {
        LogUtils.i(TAG, String.format("[callbackGotoDownload] ad :%s install complete.", getPlatformName()));
        if (this.nativeCallback != null) {
            this.nativeCallback.onInstallComplete(pkgName, url);
        }
    }

    /**
     * @hide
     */
    public final void callbackDownloadComplete(String pkgName, String url) {
        LogUtils.i(TAG, String.format("[callbackGotoDownload] ad :%s download complete.", getPlatformName()));
        if (this.downloadListener != null) {
            this.downloadListener.onDownloadComplete(pkgName, url);
        }
    }

    /**
     * @hide
     */
    public final void callbackGotoDownload(String pkgName, String url) {
        LogUtils.i(TAG, String.format("[callbackGotoDownload] ad :%s goto download.", getPlatformName()));
        // Both values are stored before onGotoDownload, which receives only this object and reads
        // them from these fields.
        this.downloadUrl = url;
        this.packageName = pkgName;
        if (this.downloadListener != null) {
            this.downloadListener.onGotoDownload(this);
        }
    }

    /**
     * @hide
     */
    public final void callbackDownloadPause(String pkgName, String url, double progress) {
        LogUtils.i(TAG, String.format("[callbackGotoDownload] ad :%s download pause.", getPlatformName()));
        if (this.downloadListener != null) {
            this.downloadListener.onDownloadPause(pkgName, url, progress);
        }
    }

    /**
     * @hide
     */
    public final void callbackAdServe(Object adObject) {
        this.adObject = adObject;
        LogUtils.i(TAG, String.format("[ad serve] ad :%s ad serve.", getPlatformName()));
        APNativeFitListener l = listener;
        if (l != null) {
            l.onAdServe(this);
        }
    }

    /**
     * @hide
     */
    public final void callbackDownloadResume(String pkgName, String url, double progress) {
        LogUtils.i(TAG, String.format("[callbackGotoDownload] ad :%s download resume.", getPlatformName()));
        if (this.downloadListener != null) {
            this.downloadListener.onDownloadResume(pkgName, url, progress);
        }
    }

    /**
     * @hide
     */
    public final void callbackLandingPresent(String url, List<String> adUrls) {
        LogUtils.i(TAG, String.format("[callbackLandingPresent] ad :%s open lading.", getPlatformName()));
        if (this.nativeCallback != null) {
            this.nativeCallback.onLandingPresent(url, adUrls);
        }
    }

    /**
     * @hide
     */
    public final void callbackLandingDismiss(String url, List<String> adUrls) {
        LogUtils.i(TAG, String.format("[callbackLandingDismiss] ad :%s dismiss lading.", getPlatformName()));
        if (this.nativeCallback != null) {
            this.nativeCallback.onLandingDismiss(url, adUrls);
        }
    }

    /**
     * 动态设置控件的 listener
     */
    private APNativeBase setUIListener(APNativeFitListener l) {
        this.listener = l;
        return this;
    }

    /**
     * Maps the event type to its own URL list and hands that list to sendTrackUrls.
     */
    private void trackEvent(TrackType type) {
        LogUtils.i(TAG, "track event: " + type.trackName);
        List<String> urls = null;
        switch (type) {
            case SHOW:
                urls = showTrackUrls;
                break;
            case CLICK:
                urls = clickTrackUrls;
                break;
            case FILL:
                urls = fillTrackUrls;
                break;
            default:
                break;
        }
        LogUtils.i(TAG, "track url list is: " + urls);
        sendTrackUrls(urls);
    }

    // Sends the tracking urls one after another, removing each from the list once requested.
    private void sendTrackUrls(final List<String> urls) {
        // Requests run in sequence: the next URL is only sent from after() of the previous
        // request. With the list [a, b], a is removed and requested, then after() sends b, then
        // after() finds the list empty and stops. Response bodies and failure codes are ignored.
        if (urls.isEmpty()) {
            return;
        }
        final String url = urls.get(0);
        // The URL is removed before the request starts, so a second pass over the same list cannot
        // resend it.
        urls.remove(0);
        LogUtils.i(TAG, "track url:  " + url);
        Map<String, String> headers = new HashMap<>();
        // The user agent comes from the app context and is sent with every tracking request.
        headers.put("User-Agent", CoreUtils.getUserAgent(APCore.getContext()));
        headers.put("Accept-Encoding", "gzip");
        HttpHelper.get(url, headers, new HttpCallback() {
            @Override
            public void success(byte[] bytes) {

            }

            @Override
            public void fail(int i, String s) {

            }

            @Override
            public void after() {
                sendTrackUrls(urls);
            }

            @Override
            public void before() {

            }

            @Override
            public void cancel() {

            }
        });
    }

    private boolean isShown() {
        return shown;
    }

    /**
     * trackName is used only in the log line of trackEvent.
     */
    enum TrackType {
        FILL("fill"),
        SHOW("show"),
        CLICK("click"),
        ;

        private final String trackName;

        TrackType(String impression) {
            this.trackName = impression;
        }
    }

    /**
     * Defaults to L_IMAGE through the materialStyle field; only the private setMaterialStyle
     * changes it.
     */
    public enum MaterialLoadStyle {
        L_IMAGE,
        VIDEO,
        PREFERRED_L_IMAGE
    }

    private NativeAdListener getContentHandler() {
        return contentHandler;
    }

    private NativeCallback getNativeCallback() {
        return nativeCallback;
    }

    private DownloadListener getDownloadListener() {
        return downloadListener;
    }

    private String getDownloadUrl() {
        return downloadUrl;
    }

    private String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    private int getMediaWidth() {
        return mediaWidth;
    }

    private int getMediaHeight() {
        return mediaHeight;
    }

    private String getSourceId() {
        return sourceId;
    }

    private String getPlacementId() {
        return placementId;
    }
    
    private APAdType getAdType() {
        return adType;
    }

    private APNativeFitListener getListener() {
        return listener;
    }

    private String getPackageName() {
        return packageName;
    }

    private ViewGroup getAdContainer() {
        return adContainer;
    }

    /**
     * Builds a centered LinearLayout holding an ImageView sized viewWidth by viewHeight, then
     * loads the ad image asynchronously and resizes the view once the bitmap arrives. The layout
     * is returned before the image loads. If loading fails, the initial size is kept.
     */
    protected final View createImageView(final ViewGroup adContainer, final int viewWidth, final int viewHeight) {

        LinearLayout llRoot = new LinearLayout(APCore.getContext());
        llRoot.setGravity(Gravity.CENTER);
        final ImageView imageView = new ImageView(APCore.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        llRoot.addView(imageView, new ViewGroup.LayoutParams(viewWidth, viewHeight));
        APCore.getContext();
        // The image is loaded from the image URL; getImageUrl returns "" when no
        // ad object is set.
        BitmapLoader.load(this.getImageUrl(), new BitmapLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                // update image view layoutParams to fix image size.
                int containerWidth = adContainer.getWidth();
                float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                // The height follows the bitmap's aspect ratio. A 1200x600 bitmap gives a ratio of
                // 2.0. With viewWidth -1 and a 1080-wide container, the view becomes 1080x540;
                // with viewWidth 600 it becomes 600x300.
                containerWidth = viewWidth == -1 ? containerWidth : viewWidth;
                int h = (int) (containerWidth / ratio);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(containerWidth, h));
            }

            @Override
            public void onLoadFailed() {
                // Nothing to do.
            }
        });

        return llRoot;
    }

    /**
     * Works like the callback in createImageView, but synchronously, with an already decoded
     * bitmap and no viewHeight: a width of -1 takes the container's current width, and the height
     * keeps the bitmap's ratio.
     */
    private static View createBitmapView(ViewGroup adContainer, int viewWidth, Bitmap bitmap) {
        LinearLayout llRoot = new LinearLayout(APCore.getContext());
        llRoot.setGravity(Gravity.CENTER);
        final ImageView imageView = new ImageView(APCore.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        int containerWidth = adContainer.getWidth();
        float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        containerWidth = viewWidth == -1 ? containerWidth : viewWidth;
        int h = (int) (containerWidth / ratio);
        llRoot.addView(imageView, new ViewGroup.LayoutParams(containerWidth, h));
        return llRoot;
    }

    /**
     * Legacy binding path; it does nothing while no ad object is present.
     */
    public final void bindView(ViewGroup adContainer) {
        if (getAdObject() != null) {
            bindLegacyView(adContainer);
        }
    }

    public final void bindViews(List<View> clickableViews) {
        if (getAdObject() != null) {
            bindViewList(clickableViews);
        }
    }

    /**
     * The root is stored even when no ad object exists, so adContainer reflects the last container
     * passed in, whether or not binding happened.
     */
    public final void bindContainer(APAdNativeAdContainer root, List<View> clickableViews) {
        this.adContainer = root;
        if (getAdObject() != null) {
            bindContainerViews(root, clickableViews);
        }
    }

    /**
     * As with bindContainer, the parent is recorded before the ad check; without an ad object this
     * returns null and the subclass never builds a view.
     */
    public final View createView(ViewGroup parent, int viewWidth, int viewHeight) {
        this.adContainer = parent;
        if (getAdObject() == null) {
            return null;
        }
        return createAdView(parent, viewWidth, viewHeight);
    }

    private static void onPause() {
    }

    private static void onResume() {
    }

    private static void onDestroy() {
    }

    private static boolean alwaysFalse() {
        return false;
    }

    private static boolean alwaysTrue() {
        return true;
    }
}

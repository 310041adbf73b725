/*
 * Wraps a platform's native ad so that callers get plain fields (title, description, image, icon,
 * action text, video controller) and binding calls without exceptions escaping: each public method
 * forwards to an abstract real* method that subclasses implement, logs any exception and returns a
 * fallback value. Video playback events first notify the NativeAdListener, if one is set, and then
 * go to the matching report method inherited from Ad. The listening helper adds a hidden state
 * view to the ad root and uses the isDetachedFromWindow flag to pair each background-tracker
 * registration with one unregistration. Render reporting measures the ad root after it has been
 * laid out.
 */
package com.ap.android.trunk.sdk.ad.base.nativ;

import androidx.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.ad.api.AdError;
import com.ap.android.trunk.sdk.ad.base.Ad;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeAdContainer;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.ad.utils.ShowStateView;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.List;

@Keep
public abstract class AdNative extends Ad<NativeAdListener> {

    /**
     * 首次离开页面不需要执行后台前置操作
     */
    private boolean isDetachedFromWindow = true;

    /**
     * Does nothing at this level; it is a hook that subclasses can override.
     */
    public void onResume() {

    }

    /**
     * Any exception from the platform binding is logged and dropped, so a failed bind leaves the
     * container unbound and the caller gets no signal.
     */
    public void bindAdToView(final APAdNativeAdContainer adNativeAdContainer, final List<View> extraExposureClickableViewList) {
        try {
            realBindAdToView(adNativeAdContainer, extraExposureClickableViewList);
        } catch (Exception e) {
            LogUtils.w("AdWrap", "bindAdToView exception!", e);
        }
    }

    /**
     * 视频开始播放
     *
     * @param adError 事件可能发生的view上下文，可以控制坐标，也可以做区域性优先级判定，否则可以指定为null
     */
    public void callbackAdVideoStart(AdError adError) {
        // The report call below runs even when no listener is set, so tracking does not depend on
        // the host listening.
        if (getListener() != null) {
            getListener().onVideoStart(getAdPlacement());
        }
        reportAdVideoStart(adError);
    }

    /**
     * 视频播放完成
     *
     * @param adError 事件可能发生的view上下文，可以控制坐标，也可以做区域性优先级判定，否则可以指定为null
     */
    public void callbackAdVideoComplete(AdError adError) {
        if (getListener() != null) {
            getListener().onVideoComplete(getAdPlacement());
        }
        reportAdVideoComplete(adError);
    }

    /**
     * 视频暂停
     *
     * @param adError 事件可能发生的view上下文，可以控制坐标，也可以做区域性优先级判定，否则可以指定为null
     */
    public void callbackAdVideoPause(AdError adError, double foregroundTime) {
        if (getListener() != null) {
            getListener().onVideoPause(getAdPlacement());
        }
        reportAdVideoPause(adError, foregroundTime);
    }

    /**
     * 视频暂停之后的继续播放
     *
     * @param adError 事件可能发生的view上下文，可以控制坐标，也可以做区域性优先级判定，否则可以指定为null
     */
    public void callbackAdVideoContinuePlay(AdError adError, double foregroundTime) {
        if (getListener() != null) {
            getListener().onVideoResume(getAdPlacement());
        }
        reportAdVideoResume(adError, foregroundTime);
    }

    /**
     * 视频广告播放失败
     */
    public void callbackAdVideoShowFailed(String errorMsg) {
        if (getListener() != null) {
            getListener().onVideoShowFailed(getAdPlacement(), errorMsg);
        }
    }

    /**
     * Same wrapping as bindAdToView: a failure is logged under the "AdWrap" tag and is not
     * rethrown.
     */
    public void registerViewForInteraction(ViewGroup adContainer) {
        try {
            realRegisterViewForInteraction(adContainer);
        } catch (Exception e) {
            LogUtils.w("AdWrap", "registerViewForInteraction exception!", e);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected abstract void realBindAdToView(APAdNativeAdContainer adNativeAdContainer, List<View> extraExposureClickableViewList) throws Exception;

    protected abstract void realRegisterViewForInteraction(ViewGroup adContainer) throws Exception;

    /**
     * Every text getter follows this pattern, and a subclass exception turns into a null result,
     * so callers must handle null.
     */
    public String getTitle() {
        try {
            return realGetTitle();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetTitle()", e);
            return null;
        }
    }

    // 部分聚合广告的二跳ID通过getPlacementId拿不到
    public String getRealPlacementId() {
        try {
            // realGetExtraPlacementId is called twice, once to test it and once to return it. If
            // it is null or empty, the base placement id is used instead; for example, an empty
            // extra id returns getPlacementId().
            if (CoreUtils.isEmpty(realGetExtraPlacementId())) {
                return getPlacementId();
            } else {
                return realGetExtraPlacementId();
            }
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetRealPlacementId()", e);
            return null;
        }
    }

    protected abstract String realGetTitle() throws Exception;

    protected abstract String realGetExtraPlacementId() throws Exception;

    public String getDesc() {
        try {
            return realGetDesc();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetDesc()", e);
            return null;
        }
    }

    protected abstract String realGetDesc() throws Exception;

    public String getImageUrl() {
        try {
            return realGetImageUrl();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetImageUrl()", e);
            return null;
        }
    }

    protected abstract String realGetImageUrl() throws Exception;

    public String getIconUrl() {
        try {
            return realGetIconUrl();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetExposureView()", e);
            return null;
        }
    }

    protected abstract String realGetIconUrl() throws Exception;

    public String getActionText() {
        try {
            return realGetActionText();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetActionText()", e);

            // Unlike the other getters, a failure here yields a fixed non-null label, so an action
            // button always has text.
            return "查看详情";
        }
    }

    protected abstract String realGetActionText() throws Exception;

    public APNativeVideoController getVideoController() {
        try {
            return realGetVideoController();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "getVideoController()", e);
        }

        // Reached only when the subclass call throws, so callers get null rather than an
        // exception.
        return null;
    }

    protected abstract APNativeVideoController realGetVideoController() throws Exception;

    public boolean isVideoAdType() {
        try {
            return realIsVideoADType();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "isVideoAdType()", e);
        }

        // A failed type check counts as "not video", which routes the ad down the non-video path.
        return false;
    }

    protected abstract boolean realIsVideoADType() throws Exception;


    /**
     * 监听广告挂载进FrameLayout，用于上报后台切换
     */
    protected void listeningToAdvertisingOutFocusFocus(ViewGroup adRoot, final AdError adError) {
        // The state view is added as a child of the ad root, so its attach, detach and shown
        // callbacks follow the ad's own on-screen life.
        ShowStateView showStateView = new ShowStateView(getContext(), adRoot);

        adRoot.addView(showStateView);

        showStateView.setViewShowStateChangeListener(new ShowStateView.ShowStateListener() {
            @Override
            public void onViewAttached() {

            }

            @Override
            public void onViewDetached() {
                // Unregisters only if a show has registered since the last detach; the flag starts
                // true, so a detach before any show does nothing.
                if (!isDetachedFromWindow) {
                    unregisterAppInBackgroundTracker();
                }
                isDetachedFromWindow = true;
            }


            @Override
            public void onViewShown(View view) {
                // Registers only on the first show after a detach, so repeated show callbacks do
                // not register the tracker more than once.
                if (isDetachedFromWindow) {
                    registerAppInBackgroundTracker(adError);
                }
                isDetachedFromWindow = false;
            }

            @Override
            public void onVisibilityChanged(boolean isVisible) {

            }

        });

        // Turns on the visibility checks that drive onViewShown; without this call the tracker
        // would never be registered.
        showStateView.setNeedCheckingShow(true);
    }

    protected void doReportRender(final ViewGroup adRoot) {
        // A null root reports no render event at all.
        if (adRoot == null) {
            return;
        }
        // The size is read in a posted task rather than immediately, because before layout
        // getWidth and getHeight can still be 0. The float position is truncated to int.
        adRoot.post(new Runnable() {
            @Override
            public void run() {
                AdError adError = new AdError();
                adError.width = adRoot.getWidth();
                adError.height = adRoot.getHeight();
                adError.posX = (int) adRoot.getX();
                adError.posY = (int) adRoot.getY();
                reportAdRender(adError);
            }
        });
    }
}

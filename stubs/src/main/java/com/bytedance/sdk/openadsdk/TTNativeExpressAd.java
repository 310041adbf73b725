// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): a template-rendered ad. None is ever loaded here;
// the defaults only spare wrappers from writing members they do not use.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public interface TTNativeExpressAd {
    default void render() {
    }

    default void destroy() {
    }

    default View getExpressAdView() {
        return null;
    }

    default int getImageMode() {
        return 0;
    }

    default int getInteractionType() {
        return 0;
    }

    default Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    default TTAdDislike getDislikeDialog(Activity activity) {
        return null;
    }

    default DislikeInfo getDislikeInfo() {
        return null;
    }

    default void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    default void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    default void setDislikeDialog(TTDislikeDialogAbstract dialog) {
    }

    default void setDownloadListener(TTAppDownloadListener listener) {
    }

    default void setExpressInteractionListener(ExpressAdInteractionListener listener) {
    }

    default void setExpressInteractionListener(AdInteractionListener listener) {
    }

    default void setSlideIntervalTime(int intervalTime) {
    }

    default void setVideoAdListener(ExpressVideoAdListener listener) {
    }

    default void showInteractionExpressAd(Activity activity) {
    }

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    interface ExpressVideoAdListener {
    }
}

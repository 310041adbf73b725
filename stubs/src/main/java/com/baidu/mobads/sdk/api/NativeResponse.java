// Stand-in for the Baidu Mobads ad SDK (not served by a registry): a loaded feed ad. None is ever loaded here; the
// defaults only spare implementers from writing members they do not use.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;
import java.util.Map;

public interface NativeResponse {
    enum MaterialType {
        NORMAL, VIDEO, HTML
    }

    default String getTitle() {
        return null;
    }

    default String getDesc() {
        return null;
    }

    default String getIconUrl() {
        return null;
    }

    default String getImageUrl() {
        return null;
    }

    default int getMainPicWidth() {
        return 0;
    }

    default int getMainPicHeight() {
        return 0;
    }

    default String getActButtonString() {
        return null;
    }

    default int getAdActionType() {
        return 0;
    }

    default MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    default String getPublisher() {
        return null;
    }

    default String getAppVersion() {
        return null;
    }

    default long getAppSize() {
        return 0;
    }

    default String getAppPrivacyLink() {
        return null;
    }

    default String getAppPermissionLink() {
        return null;
    }

    default String getAppFunctionLink() {
        return null;
    }

    default int getDuration() {
        return 0;
    }

    default int getDownloadStatus() {
        return -1;
    }

    default String getECPMLevel() {
        return "0";
    }

    default void biddingSuccess(Map<String, Object> info, Object listener) {
    }

    default void biddingFail(Map<String, Object> info, Object listener) {
    }

    default void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                            AdInteractionListener listener) {
    }

    interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();
    }
}

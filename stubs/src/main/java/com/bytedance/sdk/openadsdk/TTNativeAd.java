// Stand-in for the Pangle (CSJ) ad SDK (not served by a registry): a native ad. None is ever loaded here; the
// defaults only spare wrappers from writing members they do not use.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {
    default String getTitle() {
        return null;
    }

    default String getDescription() {
        return null;
    }

    default TTImage getIcon() {
        return null;
    }

    default List<TTImage> getImageList() {
        return null;
    }

    default int getImageMode() {
        return 0;
    }

    default int getInteractionType() {
        return 0;
    }

    default int getAppSize() {
        return 0;
    }

    default ComplianceInfo getComplianceInfo() {
        return null;
    }

    default void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                            AdInteractionListener listener) {
    }

    default DownloadStatusController getDownloadStatusController() {
        return null;
    }

    default void setDownloadListener(TTAppDownloadListener listener) {
    }

    default void destroy() {
    }

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    interface DownloadStatusController {
        void changeDownloadStatus();

        void cancelDownload();
    }
}

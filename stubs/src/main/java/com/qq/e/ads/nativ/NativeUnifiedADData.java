// Stand-in for the Tencent GDT (YLH) ad SDK (not served by a registry): a loaded native ad. None is ever loaded here; the
// defaults only spare implementers from writing members they do not use.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.List;
import java.util.Map;

public interface NativeUnifiedADData {
    default String getTitle() {
        return null;
    }

    default String getDesc() {
        return null;
    }

    default String getIconUrl() {
        return null;
    }

    default String getImgUrl() {
        return null;
    }

    default int getPictureWidth() {
        return 0;
    }

    default int getPictureHeight() {
        return 0;
    }

    default int getAdPatternType() {
        return 0;
    }

    default int getVideoDuration() {
        return 0;
    }

    default int getECPM() {
        return -1;
    }

    default boolean isAppAd() {
        return false;
    }

    default int getAppStatus() {
        return 0;
    }

    default int getProgress() {
        return 0;
    }

    default NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return null;
    }

    default void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                              List<View> clickViews, List<View> customClickViews) {
    }

    default void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
    }

    default void setNativeAdEventListener(NativeADEventListener listener) {
    }

    default void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    default void sendWinNotification(Map<String, Object> map) {
    }

    default void sendLossNotification(Map<String, Object> map) {
    }

    default void pauseAppDownload() {
    }

    default void resume() {
    }

    default void destroy() {
    }
}

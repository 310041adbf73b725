package cn.evvitra.ad.inland.base;

import android.view.View;

import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomParseAdData;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

/**
 * 全屏下载视频的按钮点击：把记录的触点交给宿主回调
 */
public final class ActionClickListener implements View.OnClickListener {
    public final FullScreenVideoDownloadView view;
    public final VideoPlayCallback callback;
    public final ClickInfo touchInfo;
    public final EvvitraCustomParseAdData data;

    public ActionClickListener(FullScreenVideoDownloadView view, VideoPlayCallback callback,
                               ClickInfo touchInfo, EvvitraCustomParseAdData data) {
        this.view = view;
        this.callback = callback;
        this.touchInfo = touchInfo;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        // Exceptions from the host callback are reported, not thrown into the click dispatch.
        try {
            if (callback != null) {
                // With no touch record the click content is an empty string. The ad counts as an
                // app ad only when its data carries app info.
                callback.onAdClick(touchInfo == null ? "" : touchInfo.getContent(), data != null && data.getAppInfoBean() != null);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}

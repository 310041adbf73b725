/*
 * Logs a native video's finish and state changes to the test screen. The state number is turned
 * into text before logging.
 */
package com.ap.android.trunk.sdk.debug.activity;

import com.ap.android.trunk.sdk.ad.listener.APAdNativeVideoViewListener;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoState;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoView;

final class NativeVideoViewListener implements APAdNativeVideoViewListener {

    final APADDebugRunActivity activity;

    NativeVideoViewListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAPAdNativeVideoViewDidPlayFinish(APAdNativeVideoView apAdNativeVideoView) {
        activity.appendLog("video play finish.");
    }

    @Override
    public final void onAPAdNativeVideoViewDidChangeState(APAdNativeVideoView apAdNativeVideoView, APAdNativeVideoState apAdNativeVideoState) {
        // States 0, 2, 3 and 4 map to play failed, playing, play complete and paused; any other
        // value, such as 1, leaves msg empty, and the line ends after the colon.
        String msg = "";
        if (apAdNativeVideoState.getState() == 0)
            msg = "播放失败";
        else if (apAdNativeVideoState.getState() == 2)
            msg = "播放中";
        else if (apAdNativeVideoState.getState() == 3)
            msg = "播放完成";
        else if (apAdNativeVideoState.getState() == 4)
            msg = "播放暂停";
        activity.appendLog("video play status ： " + msg);
    }
}

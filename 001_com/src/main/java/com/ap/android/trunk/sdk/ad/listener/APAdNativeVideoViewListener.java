package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoState;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoView;

/**
 * Told when a native ad's video changes state and when it has played to the end.
 */
public interface APAdNativeVideoViewListener {
    void onAPAdNativeVideoViewDidChangeState(APAdNativeVideoView view, APAdNativeVideoState state);

    /**
     * Called right after the FINISHED state change, on the same listener.
     */
    void onAPAdNativeVideoViewDidPlayFinish(APAdNativeVideoView view);
}

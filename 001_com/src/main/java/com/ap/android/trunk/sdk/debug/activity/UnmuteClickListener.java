/*
 * Turns the shown native video's sound back on when its button is clicked, then reports the click
 * to the analytics helper.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

final class UnmuteClickListener implements View.OnClickListener {

    final APADDebugRunActivity activity;

    UnmuteClickListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // Nothing happens until a native ad with video has been shown and nativeVideoView is set.
        if (activity.nativeVideoView != null) activity.nativeVideoView.setMute(false);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

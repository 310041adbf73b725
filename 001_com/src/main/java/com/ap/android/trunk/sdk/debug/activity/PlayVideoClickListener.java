/*
 * Starts or resumes the shown native video when its button is clicked, then reports the click to
 * the analytics helper.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

final class PlayVideoClickListener implements View.OnClickListener {

    final APADDebugRunActivity activity;

    PlayVideoClickListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // Does nothing until a native ad with video has been shown.
        if (activity.nativeVideoView != null) activity.nativeVideoView.play();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

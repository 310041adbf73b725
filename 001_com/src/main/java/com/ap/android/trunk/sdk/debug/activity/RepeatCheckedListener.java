/*
 * Reacts to the repeat check box by calling play on the shown native video, then reports the
 * change to the analytics helper.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.widget.CompoundButton;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

final class RepeatCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final APADDebugRunActivity activity;

    RepeatCheckedListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    @SensorsDataInstrumented
    public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Any change, to checked or unchecked, calls play; isChecked is not read. Nothing happens
        // while no native video is shown.
        if (activity.nativeVideoView != null) activity.nativeVideoView.play();
        // The check box is passed to the view click tracker like any other clicked view.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

/*
 * Empties the test screen's log when its button is clicked, then reports the click to the
 * analytics helper.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

final class ClearLogClickListener implements View.OnClickListener {

    final APADDebugRunActivity activity;

    ClearLogClickListener(APADDebugRunActivity activity) {
        this.activity = activity;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // Replaces the whole log text through the activity's package-visible field.
        activity.logView.setText("");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

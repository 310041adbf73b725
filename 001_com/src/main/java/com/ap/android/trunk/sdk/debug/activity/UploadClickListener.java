/*
 * Handles the upload button, which gets this listener only when an upload URL is configured. A tap
 * performs no upload: it only shows a short toast saying the feature is disabled and reports the
 * click to the analytics helper.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.view.View;
import android.widget.Toast;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

final class UploadClickListener implements View.OnClickListener {
    final APCoreDebugActivity activity;

    UploadClickListener(APCoreDebugActivity reference) {
        this.activity = reference;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        Toast.makeText(activity, "该功能已被禁用！", Toast.LENGTH_SHORT).show();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

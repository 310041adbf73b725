/*
 * Opens the debug screen for the grid item the user taps. The tapped name is looked up in the
 * activity's modules list by position. PUB and AD map to fixed debug activity class names in the
 * host app's package, while Tick and any other name leave the intent without a component. The
 * activity is started only once the SDK reports it is initialized; otherwise a short toast is
 * shown. The tap is reported to the analytics helper in every case, after the navigation attempt.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

final class ModuleClickListener implements AdapterView.OnItemClickListener {
    final APCoreDebugActivity activity;

    ModuleClickListener(APCoreDebugActivity reference) {
        this.activity = reference;
    }

    @Override
    @SensorsDataInstrumented
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();

        final String DEBUG_PUB   = "com.ap.android.trunk.sdk.pub.activity.APPubDebugActivity";
        final String DEBUG_AD    = "com.ap.android.trunk.sdk.debug.activity.APADDebugActivity";

        ComponentName cn = null;
        // A switch on a String compares with equals, so module names must match these labels
        // exactly, including case.
        switch (activity.modules.get(i)) {
            case "PUB":
                cn = new ComponentName(activity.getPackageName(), DEBUG_PUB);
                break;
            case "AD":
                cn = new ComponentName(activity.getPackageName(), DEBUG_AD);
                break;
            default:
        }
        intent.setComponent(cn);
        if (APCore.getInitSdkState().get()) {
            // Any exception from startActivity, such as the named class not being declared in the
            // app, is logged as a warning and shown with its message in a long toast instead of
            // crashing the screen.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtils.w("APCoreDebugActivity", e.toString());
                Toast.makeText(activity, "跳转到对应模块的Debug界面出错："+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "sdk还未执行初始化，无法进入测试界面", Toast.LENGTH_SHORT).show();
        }
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
    }

}

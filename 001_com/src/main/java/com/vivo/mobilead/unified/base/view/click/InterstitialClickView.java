/*
 * Passes clicks to the ad widget click listener as a ClickInfo carrying the touch coordinates
 * inherited from BaseWidgetView, a false flag, the CLICK action type and the clicked view. With no
 * listener set, only the analytics tracking call runs.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.mobilead.nnative.viewcallback.S7View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.vivo.ad.view.BaseWidgetView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class InterstitialClickView extends BaseWidgetView implements S7View {
    private String codeOne = "1";
    private String codeFour = "4";
    private String codeFive = "5";

    public InterstitialClickView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // This build has no try block, so an exception here would leave onClick before the
        // listener or the tracking call runs.
        com.vivo.mobilead.model.ClickInfo clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, false, com.vivo.mobilead.model.action.ActionType.CLICK).withView(view);
        OnADWidgetClickListener listener = this.widgetClickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

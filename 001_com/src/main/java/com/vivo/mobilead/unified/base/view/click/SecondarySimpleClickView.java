/*
 * Builds a ClickInfo from the inherited touch coordinates, a false flag, the CLICK action type and
 * the clicked view. It delivers the ClickInfo to the ad widget click listener if one is set and
 * afterwards records the click with the analytics helper.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.BaseWidgetView;
import com.vivo.mobilead.nnative.viewcallback.S1View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class SecondarySimpleClickView extends BaseWidgetView implements S1View {
    private String codeOne = "1";
    private String codeTwo = "2";
    private String codeFour = "4";

    public SecondarySimpleClickView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // This build sits outside any try block, so an exception from it would skip both the
        // listener and the tracking call.
        com.vivo.mobilead.model.ClickInfo clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, false, com.vivo.mobilead.model.action.ActionType.CLICK).withView(view);
        OnADWidgetClickListener listener = this.widgetClickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

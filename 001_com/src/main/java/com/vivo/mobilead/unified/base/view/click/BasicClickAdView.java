/*
 * Turns a click on this widget into a CLICK-type ClickInfo built from the inherited touch
 * coordinates, with the clicked view attached. It passes that info to the widget click listener,
 * then records the click through the analytics helper.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.BaseWidgetView;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.model.action.ActionType;
import com.vivo.mobilead.nnative.viewcallback.S6View;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class BasicClickAdView extends BaseWidgetView implements S6View {

    private String firstKey = "1", secondKey = "4", thirdKey = "5";

    public BasicClickAdView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // With no listener set, no ClickInfo is built, but the analytics call below still runs.
        if (widgetClickListener != null) {
            ClickInfo adClickInfo = ClickInfo.create(
                    rawX, rawY, x,
                    y, true, ActionType.CLICK).withView(v);
            widgetClickListener.onClick(v, adClickInfo);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

/*
 * Builds a CLICK-type ClickInfo for a native ad widget, adding the jump and area values that
 * NativeManager derives from the clicked view. It passes the info to the widget click listener,
 * then records the click through the analytics helper.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.StyledWidgetView;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.model.action.ActionType;
import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S9View;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class NativeClickAdView extends StyledWidgetView implements S9View {

    private String firstKey = "2", secondKey = "4", thirdKey = "5";

    public NativeClickAdView(Context context, int adType) {
        super(context, adType);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Starts as an empty ClickInfo, so if building the full one throws, the listener still
        // receives a non-null object rather than nothing.
        ClickInfo adClickInfo = new ClickInfo();
        try {
            adClickInfo = ClickInfo.create(rawX, rawY,
                    x, y, false, ActionType.CLICK)
                    .withJump(NativeManager.getInstance().handlerJump(v))
                    .withArea(NativeManager.getInstance().getArea(v));
        } catch (Exception e) {
            // falls back to an empty click info
        }
        // The info is built even when no listener is set, so NativeManager is queried on every
        // click.
        if (widgetClickListener != null) {
            widgetClickListener.onClick(v, adClickInfo);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

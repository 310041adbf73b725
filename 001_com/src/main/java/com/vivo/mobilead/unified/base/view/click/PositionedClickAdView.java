/*
 * Handles a click by calling prepareClick with the inherited click state. It then builds a
 * CLICK-type ClickInfo with primary and secondary values fixed at -1.0, mode 1, and the area and
 * jump values NativeManager derives from the view. The result goes to the widget click listener,
 * and the click is then recorded by the analytics helper.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.model.action.ActionType;
import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S4View;
import com.vivo.ad.view.BaseWidgetView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class PositionedClickAdView extends BaseWidgetView implements S4View {

    private String firstKey = "1", secondKey = "2", thirdKey = "3";

    public PositionedClickAdView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (widgetClickListener != null) {
            prepareClick(clickState);
            ClickInfo adClickInfo = new ClickInfo();
            // Catching Throwable rather than Exception means even errors leave the empty ClickInfo
            // in place, so the listener is still called.
            try {
                adClickInfo = ClickInfo.create(rawX, rawY,
                        x, y, true, ActionType.CLICK)
                        .withPrimaryValue(-1.0)
                        .withSecondaryValue(-1.0).withMode(1)
                        .withArea(NativeManager.getInstance().getArea(v))
                        .withJump(NativeManager.getInstance().handlerJump(v));
            } catch (Throwable e) {
                // falls back to an empty click info
            }
            widgetClickListener.onClick(v, adClickInfo);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

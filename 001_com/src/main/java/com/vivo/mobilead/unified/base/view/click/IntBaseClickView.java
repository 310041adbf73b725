/*
 * Hands each click on this rounded widget to the ad widget click listener, if one is set, as a
 * ClickInfo holding the inherited touch coordinates, a CLICK action type and the clicked view. It
 * then records the click with the analytics helper.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.RoundedWidgetView;
import com.vivo.mobilead.nnative.viewcallback.S7View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class IntBaseClickView extends RoundedWidgetView implements S7View {
    private String codeOne = "1";
    private String codeFour = "4";
    private String codeFive = "5";

    public IntBaseClickView(Context context, int style) {
        super(context, style);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, false, com.vivo.mobilead.model.action.ActionType.CLICK).withView(view);
        // Copied to a local so the null check and the call use the same reference.
        OnADWidgetClickListener listener = this.widgetClickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

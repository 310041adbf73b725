/*
 * Turns a click on this styled widget into a ClickInfo built from the inherited touch coordinates,
 * tagged as a CLICK action with the clicked view attached. The ClickInfo goes to the ad widget
 * click listener when one is set, and the analytics tracking call follows in every case.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.StyledWidgetView;
import com.vivo.mobilead.nnative.viewcallback.S7View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class ContextIntClickView extends StyledWidgetView implements S7View {
    private String codeOne = "1";
    private String codeFour = "4";
    private String codeFive = "5";

    /**
     * The style int is passed straight to StyledWidgetView.
     */
    public ContextIntClickView(Context context, int style) {
        super(context, style);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, false, com.vivo.mobilead.model.action.ActionType.CLICK).withView(view);
        OnADWidgetClickListener listener = this.widgetClickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

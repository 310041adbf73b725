/*
 * Relays a click on this widget to the ad widget click listener, packing the inherited raw and
 * local touch coordinates, a false flag, the CLICK action type and the clicked view into a
 * ClickInfo. The analytics helper then tracks the click whether or not a listener exists.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.BaseWidgetView;
import com.vivo.mobilead.nnative.viewcallback.S8View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class InterstitialSimpleClickView extends BaseWidgetView implements S8View {
    private String codeOne = "1";
    private String codeThree = "3";
    private String codeFive = "5";

    public InterstitialSimpleClickView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, false, com.vivo.mobilead.model.action.ActionType.CLICK).withView(view);
        // Reading the field once means the checked listener is the one invoked.
        OnADWidgetClickListener listener = this.widgetClickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

/*
 * Forwards a click on this widget to its ad widget click listener as a ClickInfo holding the
 * inherited raw and local touch coordinates, a false flag, the CLICK action type and the clicked
 * view. The analytics tracking call runs after the listener, whether or not a listener is set.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.BaseWidgetView;
import com.vivo.mobilead.nnative.viewcallback.S7View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class BasicClickView extends BaseWidgetView implements S7View {
    private String codeOne = "1";
    private String codeFour = "4";
    private String codeFive = "5";

    public BasicClickView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, false, com.vivo.mobilead.model.action.ActionType.CLICK).withView(view);
        // The field is read once into a local, so the null check and the call use the same
        // listener.
        OnADWidgetClickListener listener = this.widgetClickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

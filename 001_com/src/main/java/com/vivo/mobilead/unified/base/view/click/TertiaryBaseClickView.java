/*
 * Reports clicks to the ad widget click listener with a ClickInfo assembled one field at a time
 * through its with-methods. It carries the raw and local touch coordinates inherited from
 * BaseWidgetView, flag true, the CLICK action type and the clicked view. The analytics helper
 * tracks every click.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.BaseWidgetView;
import com.vivo.mobilead.nnative.viewcallback.S9View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class TertiaryBaseClickView extends BaseWidgetView implements S9View {
    private String codeTwo = "2";
    private String codeFour = "4";
    private String codeFive = "5";

    public TertiaryBaseClickView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Starts from an empty ClickInfo rather than the create factory and sets each value
        // separately.
        com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo().withRawX(this.rawX).withRawY(this.rawY).withX(this.x).withY(this.y).withFlag(true).withActionType(com.vivo.mobilead.model.action.ActionType.CLICK).withView(view);
        OnADWidgetClickListener listener = this.widgetClickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

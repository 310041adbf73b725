/*
 * Forwards clicks on a rounded widget to the ad widget click listener. It attaches NativeManager's
 * jump and area results to a ClickInfo built from the inherited touch coordinates with the flag
 * set to false. Analytics tracking runs after the listener on every click.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.RoundedWidgetView;
import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S8View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class FloatArrayClickView extends RoundedWidgetView implements S8View {
    private String codeOne = "1";
    private String codeThree = "3";
    private String codeFive = "5";

    public FloatArrayClickView(Context context, int style) {
        super(context, style);
    }

    /**
     * The radius array is passed unchanged to RoundedWidgetView, while the int constructor above
     * passes a style instead.
     */
    public FloatArrayClickView(Context context, float[] radius) {
        super(context, radius);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo();
        // If an Exception escapes the chain, the listener gets the empty ClickInfo instead.
        try {
            clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, false, com.vivo.mobilead.model.action.ActionType.CLICK).withJump(NativeManager.getInstance().handlerJump(view)).withArea(NativeManager.getInstance().getArea(view));
        } catch (Exception e) {
        }
        OnADWidgetClickListener listener = this.widgetClickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

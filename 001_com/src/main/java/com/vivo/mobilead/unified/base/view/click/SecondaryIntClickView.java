/*
 * Forwards clicks on a styled widget to the ad widget click listener. It adds NativeManager's jump
 * and area results for the view to a ClickInfo made from the inherited touch coordinates with the
 * flag false.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.StyledWidgetView;
import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S1View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class SecondaryIntClickView extends StyledWidgetView implements S1View {
    private String codeOne = "1";
    private String codeTwo = "2";
    private String codeFour = "4";

    public SecondaryIntClickView(Context context, int style) {
        super(context, style);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo();
        // Throwable is caught, not only Exception, so even errors from the builder or
        // NativeManager fall back to the empty ClickInfo and the listener is still called.
        try {
            clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, false, com.vivo.mobilead.model.action.ActionType.CLICK).withJump(NativeManager.getInstance().handlerJump(view)).withArea(NativeManager.getInstance().getArea(view));
        } catch (Throwable t) {
        }
        OnADWidgetClickListener listener = this.widgetClickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

/*
 * Sends clicks on this styled widget to the ad widget click listener as a ClickInfo built from the
 * inherited touch coordinates with the flag false. The ClickInfo also carries NativeManager's jump
 * and area results for the clicked view, and analytics tracking follows on every click.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.StyledWidgetView;
import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S8View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class NativeClickView extends StyledWidgetView implements S8View {
    private String codeOne = "1";
    private String codeThree = "3";
    private String codeFive = "5";

    public NativeClickView(Context context, int style) {
        super(context, style);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo();
        // If a builder step or NativeManager lookup fails, the exception is caught and the
        // listener receives the empty ClickInfo created above.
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

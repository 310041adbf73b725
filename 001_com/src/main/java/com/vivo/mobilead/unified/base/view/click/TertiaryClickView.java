/*
 * Acts only when a listener is set. It first calls prepareClick with the inherited click state,
 * then builds a ClickInfo from the touch coordinates with flag true, primary and secondary values
 * of -1.0, and NativeManager's jump and area results. It passes this ClickInfo to the ad widget
 * click listener, and tracking runs on every click.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S9View;
import com.vivo.ad.view.BaseWidgetView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class TertiaryClickView extends BaseWidgetView implements S9View {
    private String codeTwo = "2";
    private String codeFour = "4";
    private String codeFive = "5";

    public TertiaryClickView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (this.widgetClickListener != null) {
            // prepareClick runs before the ClickInfo is built, so whatever it does to the
            // inherited state happens ahead of the listener call.
            prepareClick(this.clickState);
            com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo();
            try {
                clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, true, com.vivo.mobilead.model.action.ActionType.CLICK).withPrimaryValue(-1.0d).withSecondaryValue(-1.0d).withJump(NativeManager.getInstance().handlerJump(view)).withArea(NativeManager.getInstance().getArea(view));
            } catch (Throwable e) {
            }
            this.widgetClickListener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

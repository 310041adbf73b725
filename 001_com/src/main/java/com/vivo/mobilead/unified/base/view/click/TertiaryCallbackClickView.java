/*
 * Builds a ClickInfo from the inherited touch coordinates with flag true, primary and secondary
 * values of -1.0, and NativeManager's jump and area results, then passes it to the ad widget click
 * listener. That work happens only when a listener is set, while analytics tracking runs on every
 * click.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.BaseWidgetView;
import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S9View;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class TertiaryCallbackClickView extends BaseWidgetView implements S9View {
    private String codeTwo = "2";
    private String codeFour = "4";
    private String codeFive = "5";

    public TertiaryCallbackClickView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (this.widgetClickListener != null) {
            com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo();
            // If any Throwable comes from the chain, the empty ClickInfo is kept and still
            // delivered.
            try {
                clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, true, com.vivo.mobilead.model.action.ActionType.CLICK).withPrimaryValue(-1.0d).withSecondaryValue(-1.0d).withJump(NativeManager.getInstance().handlerJump(view)).withArea(NativeManager.getInstance().getArea(view));
            } catch (Throwable ignored) {
            }
            this.widgetClickListener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

/*
 * Reports clicks to the ad widget click listener with a ClickInfo that adds NativeManager's jump
 * and area results for the clicked view to the inherited touch coordinates. The ClickInfo is built
 * before the listener check, so NativeManager is queried even when no listener is set.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.BaseWidgetView;
import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S2View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class ExtendedClickView extends BaseWidgetView implements S2View {
    private String codeOne = "1";
    private String codeFour = "4";
    private String codeFive = "5";

    public ExtendedClickView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo();
        // If an exception comes from the builder or NativeManager, the empty ClickInfo stays in
        // place and the listener still receives it.
        try {
            clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, true, com.vivo.mobilead.model.action.ActionType.CLICK).withJump(NativeManager.getInstance().handlerJump(view)).withArea(NativeManager.getInstance().getArea(view));
        } catch (Exception e) {
        }
        OnADWidgetClickListener listener = this.widgetClickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

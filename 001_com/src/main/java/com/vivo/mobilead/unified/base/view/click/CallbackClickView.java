/*
 * Delivers a click to the ad widget click listener with extra detail: the touch coordinates, mode
 * 1, a primary value of -1.0, and NativeManager's area and jump results for the view. prepareClick
 * and all of this work run only when a listener is set, while tracking runs on every click.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S2View;
import com.vivo.ad.view.BaseWidgetView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class CallbackClickView extends BaseWidgetView implements S2View {
    private String codeOne = "1";
    private String codeFour = "4";
    private String codeFive = "5";

    public CallbackClickView(Context context) {
        // Both shorter constructors chain here with null attributes and style 0, so they end in
        // one super call.
        this(context, null);
    }

    public CallbackClickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallbackClickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (this.widgetClickListener != null) {
            prepareClick(this.clickState);
            com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo();
            // If a builder step or NativeManager lookup throws, the listener still receives the
            // empty ClickInfo created above.
            try {
                clickData = com.vivo.mobilead.model.ClickInfo.create(this.rawX, this.rawY, this.x, this.y, true, com.vivo.mobilead.model.action.ActionType.CLICK).withMode(1).withPrimaryValue(-1.0d).withPrimaryValue(-1.0d).withArea(NativeManager.getInstance().getArea(view)).withJump(NativeManager.getInstance().handlerJump(view));
            } catch (Throwable ignored) {
            }
            this.widgetClickListener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

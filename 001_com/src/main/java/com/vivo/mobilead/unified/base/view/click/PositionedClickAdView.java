package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.model.type.TriggerType;
import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S4View;
import com.vivo.mobilead.unified.base.view.TouchRecordView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class PositionedClickAdView extends TouchRecordView implements S4View {

    private String firstKey = "1", secondKey = "2", thirdKey = "3";

    public PositionedClickAdView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (clickListener != null) {
            // Called before building the ClickInfo, and only when a listener exists.
            prepareClick(clickTarget);
            ClickInfo adClickInfo = new ClickInfo();
            try {
                // Raw coordinates are set to -1.0 and source to 1 rather than taken from the
                // touch; area is set before jump handling here.
                adClickInfo = ClickInfo.create(downX, downY,
                        upX, upY, true, TriggerType.CLICK)
                        .setRawX(-1.0)
                        .setRawY(-1.0).setSource(1)
                        .setArea(NativeManager.getInstance().getArea(v))
                        .setHandleJump(NativeManager.getInstance().handlerJump(v));
            } catch (Throwable e) {
                // falls back to an empty click info
            }
            clickListener.onAdClick(v, adClickInfo);
        }
        // Tracks the click even when no listener is attached.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

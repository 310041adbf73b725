package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.View;

import com.vivo.ad.view.TouchClickView;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.model.type.TriggerType;
import com.vivo.mobilead.nnative.viewcallback.S6View;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class BasicClickAdView extends TouchClickView implements S6View {

    private String firstKey = "1", secondKey = "4", thirdKey = "5";

    public BasicClickAdView(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (clickListener != null) {
            // Built only when a listener exists, and records the clicked view itself instead of
            // asking NativeManager for area or jump handling.
            ClickInfo adClickInfo = ClickInfo.create(
                    downX, downY, upX,
                    upY, true, TriggerType.CLICK).setClickView(v);
            clickListener.onAdClick(v, adClickInfo);
        }
        // Runs whether or not a listener is set, so analytics sees every click.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

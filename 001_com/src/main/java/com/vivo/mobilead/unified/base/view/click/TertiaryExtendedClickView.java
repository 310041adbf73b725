/*
 * Gives every click a ClickInfo built from the inherited touch coordinates with flag true, plus
 * NativeManager's jump and area results for the clicked view. It passes the ClickInfo to the ad
 * widget click listener when one is set. The ClickInfo, including the NativeManager lookups, is
 * built before the listener check, and analytics tracking follows in all cases.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.vivo.ad.view.BaseWidgetView;
import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S9View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class TertiaryExtendedClickView extends BaseWidgetView implements S9View {
    private String codeTwo = "2";
    private String codeFour = "4";
    private String codeFive = "5";

    public TertiaryExtendedClickView(Context context) {
        // The shorter constructors chain to the three-argument one with null attributes and style
        // 0, so creation in code and inflation from XML share one super call.
        this(context, null);
    }

    public TertiaryExtendedClickView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TertiaryExtendedClickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo();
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

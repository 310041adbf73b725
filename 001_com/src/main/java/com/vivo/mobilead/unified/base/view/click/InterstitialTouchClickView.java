/*
 * Records the finger-up position itself and reports clicks through its own listener field rather
 * than the inherited one. onTouchEvent stores raw and view-relative coordinates on each ACTION_UP.
 * onClick then builds a ClickInfo from those stored values plus NativeManager's area and jump
 * results. Until setOnADWidgetClickListener is called, clicks only reach the analytics helper.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S8View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.vivo.ad.view.BaseWidgetView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class InterstitialTouchClickView extends BaseWidgetView implements View.OnClickListener, S8View {
    private OnADWidgetClickListener clickListener;
    private String codeOne;
    private String codeThree;
    private String codeFive = "5";
    /**
     * Stored as truncated ints, these read 0 before any ACTION_UP and otherwise hold the last lift
     * position. A click fired from code without a touch, such as performClick, reports those
     * values.
     */
    private int touchX = 0;
    private int touchY = 0;
    private int touchRawX = 0;
    private int touchRawY = 0;

    public InterstitialTouchClickView(Context context) {
        super(context);
        this.codeOne = "1";
        this.codeThree = "3";
        // Without this self-registration, taps would not reach onClick below.
        setOnClickListener(this);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        // remember where the finger was lifted
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.touchRawX = (int) event.getRawX();
            this.touchRawY = (int) event.getRawY();
            this.touchX = (int) event.getX();
            this.touchY = (int) event.getY();
        }
        // super runs after the values are stored, so the platform's press and click handling still
        // works and the coordinates are already set when it fires onClick.
        return super.onTouchEvent(event);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo();
        try {
            clickData = com.vivo.mobilead.model.ClickInfo.create(this.touchRawX, this.touchRawY, this.touchX, this.touchY, false, com.vivo.mobilead.model.action.ActionType.CLICK).withArea(NativeManager.getInstance().getArea(view)).withJump(NativeManager.getInstance().handlerJump(view));
        } catch (Exception e) {
        }
        OnADWidgetClickListener listener = this.clickListener;
        if (listener != null) {
            listener.onClick(view, clickData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void setOnADWidgetClickListener(OnADWidgetClickListener listener) {
        this.clickListener = listener;
    }
}

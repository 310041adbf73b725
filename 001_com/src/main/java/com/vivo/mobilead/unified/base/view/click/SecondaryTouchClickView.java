/*
 * Keeps its own copy of where the finger was lifted and its own listener field, which
 * setOnADWidgetClickListener sets. Each ACTION_UP in onTouchEvent saves raw and view-relative
 * coordinates before super handles the event and fires the click. onClick, which the constructor
 * registers on the view itself, builds a ClickInfo from those saved values with NativeManager's
 * area and jump results. Without a listener, a click only reaches the analytics helper.
 */
package com.vivo.mobilead.unified.base.view.click;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.mobilead.nnative.NativeManager;
import com.vivo.mobilead.nnative.viewcallback.S1View;
import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;
import com.vivo.ad.view.BaseWidgetView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class SecondaryTouchClickView extends BaseWidgetView implements View.OnClickListener, S1View {
    private OnADWidgetClickListener clickListener;
    private String codeOne;
    private String codeTwo;
    private String codeFour = "4";
    /**
     * Saved as truncated ints, these read 0 before any ACTION_UP and otherwise hold the last lift
     * position, which is also what a click triggered from code reports.
     */
    private int touchX = 0;
    private int touchY = 0;
    private int touchRawX = 0;
    private int touchRawY = 0;

    public SecondaryTouchClickView(Context context) {
        super(context);
        this.codeOne = "1";
        this.codeTwo = "2";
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
        return super.onTouchEvent(event);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        com.vivo.mobilead.model.ClickInfo clickData = new com.vivo.mobilead.model.ClickInfo();
        try {
            // On an exception, the empty ClickInfo is delivered instead.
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

package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.miui.zeus.mimo.sdk.ClickInfo;

/** An ad container that records the last touch on it (down and up point and time), for the click report. */
public class EventRecordRelativeLayout extends RelativeLayout {
    private ClickInfo viewEventInfo;
    private ClickInfo pending;

    public EventRecordRelativeLayout(Context context) {
        super(context);
    }

    public EventRecordRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventRecordRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Recording happens on dispatch, before the children see the event, so touches that child
     * views consume are still recorded. The event is passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts a fresh record. A down with no up, e.g. after ACTION_CANCEL, is
                // simply replaced by the next down.
                pending = new ClickInfo();
                pending.downX = (int) event.getX();
                pending.downY = (int) event.getY();
                pending.downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                if (pending != null) {
                    pending.upX = (int) event.getX();
                    pending.upY = (int) event.getY();
                    pending.upTime = System.currentTimeMillis();
                    // The size is taken when the finger lifts.
                    pending.requestWidth = getWidth();
                    pending.requestHeight = getHeight();
                    // Published only on up, so viewEventInfo always holds a complete down/up pair,
                    // in coordinates relative to this view.
                    viewEventInfo = pending;
                    pending = null;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** The last complete touch on this container, or null. */
    public ClickInfo getViewEventInfo() {
        return viewEventInfo;
    }
}

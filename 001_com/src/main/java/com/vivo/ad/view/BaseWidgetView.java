package com.vivo.ad.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.vivo.mobilead.unified.base.callback.OnADWidgetClickListener;

/**
 * Base of the ad widget views: a layout that is its own click listener, remembers where the last
 * touch was lifted (screen and view coordinates) and hands each click to its
 * OnADWidgetClickListener. Subclasses build the ClickInfo in onClick.
 */
public abstract class BaseWidgetView extends RelativeLayout implements View.OnClickListener {
    protected int rawX;
    protected int rawY;
    protected int x;
    protected int y;
    protected OnADWidgetClickListener widgetClickListener;
    /** The state handed to prepareClick by the last click; 0 before any. */
    protected int clickState;
    protected long lastClickTime;

    public BaseWidgetView(Context context) {
        this(context, null);
    }

    public BaseWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each widget listens to its own clicks. Another setOnClickListener on it would replace
        // this.
        setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the lift is kept, so a click reports where the finger left. The coordinates are cut
        // down to whole pixels.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.rawX = (int) event.getRawX();
            this.rawY = (int) event.getRawY();
            this.x = (int) event.getX();
            this.y = (int) event.getY();
        }
        // The values are recorded before dispatch, so the click handling of this touch sees them.
        return super.dispatchTouchEvent(event);
    }

    public void setOnADWidgetClickListener(OnADWidgetClickListener listener) {
        this.widgetClickListener = listener;
    }

    /**
     * Called by the click views before they report a click: notes the click's state and time.
     */
    protected void prepareClick(int state) {
        this.clickState = state;
        // Uses elapsedRealtime, which wall-clock changes do not move, so the time suits measuring
        // gaps between clicks.
        this.lastClickTime = SystemClock.elapsedRealtime();
    }
}

/*
 * An image view that clicks only for a tap that starts and ends inside its inner area, inset on
 * every side by PreferenceLayout.marginUnit, and moves less than one and a half times the system
 * touch slop. ACTION_DOWN records the start point and returns false for a touch in the edge band,
 * so the rest of that gesture is not delivered here. ACTION_UP repeats the edge test, checks the
 * movement and calls performClick.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.torbedor.iReader.app.APP;

public class CatgImageView extends AppCompatImageView {

    private int downX;
    private int downY;
    private int touchSlop;
    private int edgeMargin;

    public CatgImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Read once at construction, so PreferenceLayout.initLayout must run before these views
        // are built; otherwise the margin is 0 and only touches on or beyond the border are
        // refused.
        edgeMargin = PreferenceLayout.marginUnit;
        // Integer math: a system slop of 8 px gives 3 * 8 / 2 = 12.
        touchSlop = 3 * ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop() / 2;
    }

    public CatgImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CatgImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getX();
                downY = (int) event.getY();
                if (downX <= edgeMargin || downX >= (getWidth() - edgeMargin) ||
                        (downY <= edgeMargin || downY >= getHeight() - edgeMargin))
                    return false;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float x = event.getX();
                float y = event.getY();
                if (Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop &&
                        x > edgeMargin && x < (getWidth() - edgeMargin) &&
                        y > edgeMargin && y < getHeight() - edgeMargin) {
                    performClick();
                    return true;
                }
                return false;
            }
            default:
                return super.onTouchEvent(event);
        }
    }
}

package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that can be pulled past its ends: the content follows the finger at
 * half speed and springs back on release.
 */
public class ReboundScrollViewHorizontal extends HorizontalScrollView {

    private static final float DAMPING = 0.5f;
    private static final long REBOUND_DURATION = 250;

    private float mLastX;
    private boolean mPulling;

    public ReboundScrollViewHorizontal(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public ReboundScrollViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mLastX;
                mLastX = ev.getX();
                boolean atStart = !canScrollHorizontally(-1);
                boolean atEnd = !canScrollHorizontally(1);
                float translation = content.getTranslationX();
                if (mPulling || (atStart && dx > 0) || (atEnd && dx < 0)) {
                    float next = translation + dx * DAMPING;
                    // Pulling back past the rest position hands the gesture to normal scrolling.
                    if ((translation > 0 && next < 0) || (translation < 0 && next > 0)) {
                        next = 0;
                    }
                    content.setTranslationX(next);
                    mPulling = next != 0;
                    if (mPulling) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling || content.getTranslationX() != 0) {
                    mPulling = false;
                    content.animate().translationX(0).setDuration(REBOUND_DURATION).start();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}

package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view inside a reading page: while a touch scrolls it, the page behind does
 * not take the swipe as a page turn.
 */
public class ReadPageHorizontalScrollView extends HorizontalScrollView {

    public ReadPageHorizontalScrollView(Context context) {
        super(context);
    }

    public ReadPageHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            int action = ev.getActionMasked();
            // Only DOWN and MOVE hold the parent, and only while there is room to scroll either
            // way. UP and CANCEL release it, so the next page-turn gesture reaches the page.
            boolean hold = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            getParent().requestDisallowInterceptTouchEvent(hold && (canScrollHorizontally(1) || canScrollHorizontally(-1)));
        }
        return super.dispatchTouchEvent(ev);
    }
}

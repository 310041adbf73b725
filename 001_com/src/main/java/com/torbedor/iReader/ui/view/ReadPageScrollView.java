package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A vertical scroll view inside a reading page: while a touch scrolls it, the page behind does
 * not take the gesture as a page turn.
 */
public class ReadPageScrollView extends ScrollView {

    public ReadPageScrollView(Context context) {
        super(context);
    }

    public ReadPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            int action = ev.getActionMasked();
            boolean hold = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            // A view whose content fits cannot scroll, so it never holds the parent and the page
            // keeps the gesture. UP or CANCEL lets go of the hold.
            getParent().requestDisallowInterceptTouchEvent(hold && (canScrollVertically(1) || canScrollVertically(-1)));
        }
        return super.dispatchTouchEvent(ev);
    }
}

package com.torbedor.iReader.ui.view.widget.slidingBar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.ui.view.booklibrary.TabStripView;

/**
 * The tab strip of the font manager and task pages: a {@link TabStripView} whose tab taps report
 * only the index, and whose page listener is set like a ViewPager's.
 */
public class SlidingTabStrip extends TabStripView {

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    public SlidingTabStrip(Context context) {
        super(context);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wraps the listener so it gets only the index and not the strip. A null listener clears the
     * base strip's listener.
     */
    public void setOnTabClickListener(final OnTabClickListener listener) {
        super.setOnTabClickListener(listener == null ? null : new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView tabStrip, int position) {
                listener.onTabClick(position);
            }
        });
    }

    /**
     * The listener is passed to the base strip as its delegate, so it hears page changes the way a
     * ViewPager listener does.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        setDelegatePageListener(listener);
    }
}

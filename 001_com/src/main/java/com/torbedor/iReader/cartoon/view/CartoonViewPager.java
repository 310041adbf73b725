package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The comic reader's pager (page turning mode). It tells an EdgeListener when the reader pulls past
 * the first or the last page, and reports page changes to one CartoonPageChangeListener.
 */
public class CartoonViewPager extends ViewPager {

    /** Page changes of the pager. */
    public interface CartoonPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private EdgeListener edgeListener;
    private CartoonPageChangeListener pageChangeListener;
    /**
     * Horizontal moves shorter than this do not count as a pull to an edge.
     */
    private final int touchSlop;
    private float downX;

    public CartoonViewPager(Context context) {
        this(context, null);
    }

    public CartoonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnEdgeListener(EdgeListener listener) {
        edgeListener = listener;
    }

    /** Replaces the listener set before; null removes it. */
    public void setPageChangeListener(CartoonPageChangeListener listener) {
        // Only the listener set here is removed; listeners added by other means stay.
        if (pageChangeListener != null) {
            removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    /** Turns to the next page, if there is one. */
    public void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        // On the last page, or with no adapter, nothing happens.
        if (adapter != null && getCurrentItem() < adapter.getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
    }

    /** Turns to the previous page, if there is one. */
    public void scrollToPrevious() {
        if (getAdapter() != null && getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down and up matter: the distance between them decides the edge.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                checkEdge(ev.getX() - downX);
                break;
        }
        // Edge checks only observe; the pager still gets every event.
        return super.dispatchTouchEvent(ev);
    }

    /** A pull towards a page that does not exist reaches an edge. */
    private void checkEdge(float dx) {
        PagerAdapter adapter = getAdapter();
        if (edgeListener == null || adapter == null || Math.abs(dx) < touchSlop) {
            return;
        }
        // A move to the right on page 0 pulls towards a page before the first one.
        if (dx > 0 && getCurrentItem() == 0) {
            edgeListener.onFirstEdge();
        } else if (dx < 0 && getCurrentItem() >= adapter.getCount() - 1) {
            edgeListener.onLastEdge();
        }
    }
}

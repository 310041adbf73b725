package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * The web view of a ProgressWebView page: a CustomWebView that takes part in nested scrolling,
 * so a parent (the pull-to-refresh frame, a collapsing header) scrolls together with the page.
 * Its flag is the start page's JS-bridge decision (WebFragment), so the bridge is there before
 * the first page loads.
 */
public class CustomNestWebView extends CustomWebView implements NestedScrollingChild {

    /**
     * Final, but set only after super(context) returns, so overrides reached during the superclass
     * constructor see null. That is why some of them check it.
     */
    private final NestedScrollingChildHelper mChildHelper;
    private final int[] mScrollOffset = new int[2];
    private final int[] mScrollConsumed = new int[2];
    private int mLastY;
    private int mNestedOffsetY;

    public CustomNestWebView(Context context, boolean enableJavascriptInterface) {
        super(context);
        mChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        setJavascriptInterfaceEnable(enableJavascriptInterface);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The copy gets shifted by the nested offsets. The caller's event is left untouched, and
        // the copy is recycled at the end.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts with no accumulated offset.
            mNestedOffsetY = 0;
        }
        int y = (int) ev.getY();
        // Moves the event into the coordinates it would have had if the parent had not moved this
        // view during the gesture.
        event.offsetLocation(0, mNestedOffsetY);
        boolean result;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up, meaning the content should scroll down.
                int deltaY = mLastY - y;
                // The parent may take part of the move first. For example, in a 30px move where
                // the parent takes 10, 20 is left for the page.
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    deltaY -= mScrollConsumed[1];
                    event.offsetLocation(0, -mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                }
                // The view itself moved in the window, so the last y is corrected by that move.
                // Otherwise the next delta would count it twice.
                mLastY = y - mScrollOffset[1];
                int oldScrollY = getScrollY();
                result = super.onTouchEvent(event);
                int scrolled = getScrollY() - oldScrollY;
                // Whatever the page could not scroll goes to the parent. For example, if 20 was
                // asked and the page scrolled 12, the parent is offered 8.
                if (dispatchNestedScroll(0, scrolled, 0, deltaY - scrolled, mScrollOffset)) {
                    event.offsetLocation(0, mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                    mLastY -= mScrollOffset[1];
                }
                break;
            }
            // Up, cancel and other actions end the nested scroll after the web view has handled
            // them.
            default:
                result = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        event.recycle();
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        if (mChildHelper != null) {
            mChildHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper != null && mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper != null && mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        if (mChildHelper != null) {
            mChildHelper.stopNestedScroll();
        }
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper != null && mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // No null check: these are only reached from touch handling, after construction.
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}

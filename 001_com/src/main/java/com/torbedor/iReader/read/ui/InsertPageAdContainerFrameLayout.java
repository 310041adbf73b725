/*
 * A frame layout holding the book view and an ad container, with helpers to send a touch either to
 * the book view or to the ad container. Touches bound for the ad container are first mapped into
 * its scaled coordinates. The fragment set through setFragment supplies the ad rectangle; without
 * one, no mapping happens and hit tests return false. dispatchTouchEvent only passes events to the
 * default handling.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;

@Deprecated
public class InsertPageAdContainerFrameLayout extends FrameLayout {

    private BookBrowserFragment fragment;
    private boolean dispatching;
    private int touchSlop;
    private Point downPoint = new Point();

    public InsertPageAdContainerFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public InsertPageAdContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InsertPageAdContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        // The scaled slop is read once, at construction.
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent( ev );
    }

    private void dispatchToGroup(MotionEvent ev, ViewGroup adContainer, int downX, int downY) {
        // 将坐标映射到容器的缩放坐标系中
        if (fragment != null && fragment.getAdContainerRect() != null) {
            RectF rectF = fragment.getAdContainerRect();
            // The point is offset from the rectangle's top-left, then scaled by container width
            // over rectangle width. Example: left 100, width 200 and a 400 px container give scale
            // 2, so x 150 becomes 100. The event is changed in place.
            float scale = 1.0f * adContainer.getMeasuredWidth() / rectF.width();
            ev.setLocation(scaleCoordinate(downX, rectF.left, scale), scaleCoordinate(downY, rectF.top, scale));
        }
        adContainer.dispatchTouchEvent(ev);
    }

    private void dispatchToBookView(MotionEvent ev) {
        View bookView = findViewById(R.id.bookview);
        int childCount = getChildCount();
        // With more than two children, the last child is used instead of the view found by the
        // book id.
        if (childCount > 2) {
            bookView = getChildAt(childCount - 1);
        }

        if (bookView != null) {
            bookView.dispatchTouchEvent(ev);
        }
    }

    public void setFragment(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    private boolean isInsideBookRect(int x, int y) {
        // Tests the fragment's ad container rectangle, and is false when there is no fragment or
        // no rectangle.
        return fragment != null && fragment.getAdContainerRect() != null && fragment.getAdContainerRect().contains(x, y);
    }

    private int scaleCoordinate(int coord, float left, float scale) {
        // The cast truncates toward zero.
        return (int) ((coord - left) * scale);
    }

}

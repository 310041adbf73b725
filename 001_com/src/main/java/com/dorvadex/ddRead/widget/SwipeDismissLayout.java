/*
 * Hosts one content view shown in a PopupWindow and lets the user drag it upward to dismiss the
 * popup. ViewDragHelper captures only that view, pins it horizontally and never lets it sink below
 * its laid-out top. Releasing it far enough up slides it off the top, and the popup is dismissed
 * once that settle goes idle. bindContent must run before the first layout and the first touch,
 * since onLayout and onTouchEvent use what it sets.
 */
package com.dorvadex.ddRead.widget;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;


public class SwipeDismissLayout extends RelativeLayout {

    private ViewDragHelper dragHelper;
    private View contentView;
    /**
     * Resting bounds of the content, refreshed on each layout; contentTop is the lowest top a drag
     * allows, and contentBottom sets the dismiss threshold and the slide-out target.
     */
    private int contentTop;
    private int contentBottom;

    private PopupWindow popupWindow;
    /**
     * Once slideOut sets it, it is never cleared, so the next idle drag state dismisses the popup.
     */
    private boolean closeRequested = false;

    public SwipeDismissLayout(Context context) {
        super(context);
    }

    /**
     * Moves the top up by contentBottom, so bounds of 100..400 end at -400..-100, fully above the
     * layout.
     */
    public void slideOut() {
        closeRequested = true;
        dragHelper.settleCapturedViewAt(0, -contentBottom);
    }

    public void bindContent(final View content, final PopupWindow popupWindow) {
        this.contentView = content;
        this.popupWindow = popupWindow;
        dragHelper = ViewDragHelper.create(this, 1.f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == content;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return 0;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Only upward motion survives: with contentTop 100, a proposed top of 150 becomes
                // 100, while 40 stays 40.
                return Math.min(top, contentTop);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                // Velocity is ignored, and the bottom must end more than 10dp above rest. At
                // density 3 with contentBottom 400, a bottom under 370 slides out; anything else
                // snaps back to contentTop.
                if (releasedChild.getBottom() < contentBottom - 10.f * getResources().getDisplayMetrics().density) {
                    slideOut();
                } else {
                    dragHelper.settleCapturedViewAt(0, contentTop);
                }
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Dismissal waits until the settle finishes and a close was requested, and
                // isShowing skips a popup that is already gone.
                if (state == ViewDragHelper.STATE_IDLE && closeRequested) {
                    if (SwipeDismissLayout.this.popupWindow != null && SwipeDismissLayout.this.popupWindow.isShowing()) {
                        SwipeDismissLayout.this.popupWindow.dismiss();
                    }
                }
                super.onViewDragStateChanged(state);
            }
        });

        // Only onSingleTapUp returns true, so the detector reports taps alone and every other
        // event falls through to the drag helper.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame advances the settle; without this the slide-out would never reach STATE_IDLE
        // and the popup would stay open.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragHelper != null) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        contentTop = contentView.getTop();
        contentBottom = contentView.getBottom();
    }

    private GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A single tap goes to the popup if it handles clicks; anything else drives the drag.
        if (gestureDetector.onTouchEvent(event)) {
            if (popupWindow instanceof OnClickListener) {
                ((OnClickListener) popupWindow).onClick(this);
            }
        } else {
            if (dragHelper != null) {
                dragHelper.processTouchEvent(event);
            }
        }
        return true;
    }
}

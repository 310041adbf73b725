/*
 * Shows adapter items in a vertical strip whose width follows a zoom scale and whose item heights
 * keep each item's LayoutParams aspect ratio, recycling item views as they leave the area. Touch
 * input drives dragging, pinch zoom and velocity flings, and programmatic calls drive timed
 * scrolls and double-tap zoom; ZoomScroller steps all of these from dispatchDraw once per frame.
 * Scroll position lives in offsetY and offsetX plus topOffset, so that after layout the first
 * child's top equals offsetY + topOffset. scrollContent moves the children, recycleOffscreenViews
 * and fillViews trim and refill around them, and updateScrollBounds feeds clamp limits back to the
 * scroller. Listeners receive scroll state changes, scroll positions and edge hits.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.ui.GestureHelper;
import com.torbedor.iReader.tools.ScreenUtil;

import java.util.ArrayList;

/**
 * Also receives double taps from its GestureHelper, which onDoubleTap turns into an animated zoom
 * centred on the tap.
 */
public class CartoonListView extends AdapterView<Adapter> implements DoubleTapListener {
    private static final float MAX_SCALE   = 3f;
    private static final float MIN_SCALE   = 1f;
    private static final float OVERZOOM_SCALE = 1.5f;
    private static final float PINCH_MIN_SCALE = 0.8f;
    /**
     * With 1000 the tracker reports pixels per second, and ZoomScroller.advance divides by 1000
     * again to move per millisecond.
     */
    private static final int   VELOCITY_UNITS = 1000;
    private static final int NO_POSITION = -1;
    /**
     * touchState also takes 2 while dragging (set once movement passes the touch slop) and 3 while
     * pinching (set when a second pointer goes down); only 0 and 1 are named.
     */
    private static final int TOUCH_STATE_IDLE = 0;
    private static final int TOUCH_STATE_TOUCH = 1;
    private static final int EDGE_NONE = 0;
    private static final int EDGE_TOP = 1;
    private static final int EDGE_BOTTOM = 1 << 1;
    private static final int EDGE_BOTH = EDGE_TOP | EDGE_BOTTOM;
    private boolean needsRelayout;
    private int firstPosition, lastPosition;
    /**
     * offsetY and offsetX are the content scroll offsets. topOffset is the summed height of items
     * recycled off the top minus the heights of items added back above, so that after layout the
     * first child's top equals offsetY + topOffset.
     */
    private int topOffset, offsetY, offsetX;
    private int itemCount;
    private ZoomScroller scroller;
    private Adapter adapter;
    private final ArrayList<View> recycledViews = new ArrayList<View>();
    private float scale;
    private float pinchStartDistance, pinchStartScale;
    private int pinchCenterX, pinchCenterY;
    private int touchDownX, touchDownY;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    /**
     * Offsets captured when a drag, timed scroll or fling step begins; scrollContent adds its
     * deltas to these rather than to the live offsets.
     */
    private int startOffsetY, startOffsetX;
    private EdgeListener edgeListener;
    private boolean touchDisabled;
    private int itemPadding;
    private GestureHelper gestureHelper;
    private AdapterObserver adapterObserver;
    /**
     * Extra margin below the view, in pixels, within which item views are created ahead of time
     * and not recycled.
     */
    private int displayHeight;
    private int touchState = TOUCH_STATE_IDLE;
    private int lastScrollState = -1;
    private OnScrollListener scrollListener;
    private Rect hitRect;
    /**
     * Cleared on the first layoutChildren pass; while it is set, that pass may shift the content
     * down by the screen's top inset.
     */
    private boolean initialScrollPending = true;

    /**
     * Reacts to adapter changes by lifting the scroll bounds, clamping the first position into the
     * new item range and making onLayout rebuild every child. Example: firstPosition 12 with a new
     * count of 5 becomes 4, and lastPosition is set one below it so fillDown starts at
     * firstPosition.
     */
    class AdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // The bounds are lifted because the old item heights no longer apply;
            // updateScrollBounds sets them again on the next scroll.
            scroller.setMaxBound(Float.MAX_VALUE);
            scroller.setMinBound(-Float.MAX_VALUE);
            itemCount = adapter.getCount();

            if (itemCount == 0) {
                firstPosition = 0;
                lastPosition = -1;
                needsRelayout = true;
            } else {
                firstPosition = Math.min(itemCount - 1, Math.max(firstPosition, 0));
                lastPosition = firstPosition - 1;
                needsRelayout = true;
            }

            requestLayout();
        }

        @Override
        public void onInvalidated() {
            scroller.setMaxBound(Float.MAX_VALUE);
            scroller.setMinBound(-Float.MAX_VALUE);
            itemCount = adapter.getCount();

            if (itemCount == 0) {
                firstPosition = 0;
                lastPosition = -1;
            } else {
                firstPosition = Math.min(itemCount - 1, Math.max(firstPosition, 0));
                lastPosition = firstPosition - 1;
            }

            needsRelayout = true;
            requestLayout();
        }
    }

    /**
     * STATE_TOUCH is reported for any finger-driven movement, and STATE_FLING for movement with no
     * finger down, including timed scrolls.
     */
    public interface OnScrollListener {
        int STATE_IDLE = 0;
        int STATE_TOUCH = 1;
        int STATE_FLING = 2;
        void onScrollStateChanged(AdapterView view, int scrollState);
        void onScroll(AdapterView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Drives three motions: a timed zoom from startScale by scaleDelta, a timed vertical scroll by
     * deltaY, and a friction-damped fling of posX and posY. The timed zoom and the timed scroll
     * share startTime, duration and invDuration, so starting one overwrites the other's timing.
     * None of them advances by itself; dispatchDraw calls updateZoom, updateScroll and update once
     * per frame.
     */
    public class ZoomScroller {
        private static final int MAX_FRAME_MS = 20;
        protected float prevScale, scale;
        protected float startScale, scaleDelta;
        private long startTime;
        private int duration;
        private float invDuration;
        private boolean finished = true;
        private Interpolator interpolator = new DecelerateInterpolator();
        private int startY, currentY;
        private float deltaY;
        private int stepY, flingTotal;
        protected float posX, velX;
        protected boolean scrollFinished = true;
        protected float posY, velY;
        protected float maxBound = Float.MAX_VALUE;
        protected float minBound = -Float.MAX_VALUE;
        protected long lastTime = 0L;
        private float friction = 0.975f;
        double accumulator = 0;

        /**
         * Returns false once the zoom has ended. Otherwise it moves scale along the decelerate
         * curve and keeps the old value in prevScale, so the caller can apply the ratio of the
         * two. The last call snaps to the exact target and marks the zoom finished.
         */
        public boolean updateZoom() {
            if (finished) return false;
            int timePassed = (int) (SystemClock.uptimeMillis() - startTime);
            if (timePassed < duration) {
                float sc = interpolator.getInterpolation(timePassed * invDuration);
                prevScale = scale;
                scale = startScale + sc * scaleDelta;
            } else {
                prevScale = scale;
                scale = startScale + scaleDelta;
                finished = true;
            }
            return true;
        }

        /**
         * stepY is the total distance from startY so far, not the distance since the last frame;
         * dispatchDraw passes it to scrollContent, which adds it to a fixed startOffsetY. Example:
         * amount -600 over 300 ms reaches interpolation 0.75 at 150 ms, giving stepY -450.
         */
        public boolean updateScroll() {
            if (scrollFinished) {
                return false;
            }
            int timePassed = (int) (SystemClock.uptimeMillis() - startTime);
            if (timePassed < duration) {
                float sc = interpolator.getInterpolation(timePassed * invDuration);
                int deltaY = Math.round(sc * this.deltaY);
                currentY = startY + deltaY;

                stepY = this.currentY - startY;

            } else {
                currentY = (int) (startY + this.deltaY);
                stepY = currentY - startY;
                scrollFinished = true;
            }
            return true;
        }

        /**
         * Stops the timed zoom, the timed scroll and the fling together.
         */
        public void reset() {
            finishZoom();
            finishScroll();
            resetVelocity();
        }

        public void finishZoom() {
            finished = true;
        }

        public void resetVelocity() {
            velX = 0;
            velY = 0;
        }

        public void finishScroll() {
            scrollFinished = true;
        }

        public float getPosX() {
            return posX;
        }

        public float getPosY() {
            return posY;
        }

        public float getVelocityX() {
            return velX;
        }

        public float getVelocityY() {
            return velY;
        }

        /**
         * True only when no timed zoom or scroll is running and both fling speeds are under 50
         * px/s.
         */
        public boolean isIdle() {
            return isZoomFinished() && isSlow() && isScrollFinished();
        }

        public boolean isZoomFinished() {
            return finished;
        }

        /**
         * The fling counts as stopped once both axes are below 50 px/s.
         */
        public boolean isSlow() {
            return Math.abs(velY) < 50 && Math.abs(velX) < 50;
        }

        public boolean isScrollFinished() {
            return scrollFinished;
        }

        /**
         * Moves by velocity times elapsed milliseconds over 1000, then scales the velocity by
         * friction once per call whatever timePassed is. Example: velY 20000 over 20 ms moves posY
         * by 400 and leaves velY at 19600 under friction 0.98. Reaching a bound pins the position
         * there and zeroes that axis's speed.
         */
        protected void advance(int timePassed) {

            posY += velY * timePassed / 1000;
            velY *= friction;
            posX += velX * timePassed / 1000;
            velX *= friction;
            if (posY <= minBound) {
                posY = minBound;
                velY = 0;
            }
            if (posY >= maxBound) {
                posY = maxBound;
                velY = 0;
            }
            // The horizontal offset can't go right of 0, so the content never leaves a gap on the
            // left.
            if (posX >= 0) {
                posX = 0;
                velX = 0;
            }
            // horizontal limit depends on the list's current zoom, not on the animated one
            if (posX <= ((int) (getWidth() * (1 - CartoonListView.this.scale)))) {
                posX = ((int) (getWidth() * (1 - CartoonListView.this.scale)));
                velX = 0;
            }
        }

        public void setMaxBound(float value) {
            maxBound = value;
        }

        public void setMinBound(float value) {
            minBound = value;
        }

        /**
         * Starts the fling from the given offsets; lastTime is the reference for the first
         * update's elapsed time.
         */
        public void startFling(float startPosX, float velX, float startPosY, float velY, long startTime) {
            this.posX = startPosX;
            this.velX = velX;
            this.velY = velY;
            this.posY = startPosY;
            this.lastTime = startTime;
        }

        /**
         * Zooms by amount from the current scale. A zero duration applies the change at once and
         * leaves finished set, so updateZoom won't report it.
         */
        public void startZoom(float amount, int duration) {
            if (duration == 0) {
                finished = true;
                prevScale = scale;
                scale += amount;
                return;
            }

            finished = false;
            this.duration = duration;
            startTime = SystemClock.uptimeMillis();
            startScale = scale;
            scaleDelta = amount;
            invDuration = 1F / this.duration;
        }

        /**
         * Steps the fling to time now. Elapsed time is capped at 20 ms, so a slow frame advances
         * as if only 20 ms had passed. Friction is chosen from the vertical speed: 0.985 from
         * 30000 px/s, 0.98 from 15000, 0.975 from 4000 and 0.94 below that, so fast flings lose
         * less speed per frame.
         */
        public void update(long now) {
            int timePassed = (int) (now - this.lastTime);
            if (timePassed > MAX_FRAME_MS) timePassed = MAX_FRAME_MS;
            int tmp = (int) Math.abs(velY);
            if (tmp >= 30000) {
                friction = 0.985f;
            } else if (tmp >= 15000 && tmp < 30000) {
                friction = 0.98f;
            } else if (tmp >= 4000 && tmp < 15000) {
                friction = 0.975f;
            } else {
                friction = 0.940f;
            }
            advance(timePassed);
            this.lastTime = now;
        }

        /**
         * Starts a timed vertical scroll by amount from currentY, which the caller must set first.
         * duration must be at least 16, because duration / 16 is an integer divisor.
         */
        public void startScroll(int amount, final int duration) {
            scrollFinished = false;
            this.duration = duration;
            startTime = SystemClock.uptimeMillis();
            this.startY = this.currentY;
            deltaY = amount;
            stepY = 0;
            this.invDuration = 1f / this.duration;
            this.flingTotal = Math.round(deltaY / (duration / 16));
        }
    }

    public CartoonListView(Context context) {
        super(context);
        init(context);
    }

    public CartoonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Reads the display height used as the preload margin and sets up the gesture helper with the
     * platform's touch slop, double-tap timeout and double-tap slop.
     */
    private void init(Context context) {
        displayHeight = DeviceInfor.DisplayHeight();
        scroller = new ZoomScroller();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureHelper = new GestureHelper(touchSlop, ViewConfiguration.getDoubleTapTimeout(),
                ViewConfiguration.get(getContext()).getScaledDoubleTapSlop());
        gestureHelper.setOnDoubleTapListener(this);
    }

    /**
     * The state is recorded only when a listener exists, so a listener set later still gets the
     * next change; the same state is not reported twice in a row.
     */
    void setScrollState(int newState) {
        if (newState != lastScrollState) {
            if (scrollListener != null) {
                lastScrollState = newState;
                scrollListener.onScrollStateChanged(this, newState);
            }
        }
    }

    public void setTouchDisabled(boolean value) {
        touchDisabled = value;
    }

    public void setItemPadding(int padding) {
        this.itemPadding = padding;
    }

    /**
     * The new listener is told the current position at once.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        notifyScrollChanged();
    }

    public void setOnEdgeListener(EdgeListener value) {
        edgeListener = value;
    }

    /**
     * Clears any fling velocity, then starts a timed scroll only when no earlier one is running,
     * so calls made during an animation are dropped. A positive delta moves the content down,
     * toward the first item.
     */
    public void onScrollByInput(int delta, final int duration) {
        if (getChildCount() < 1) {
            return;
        }
        scroller.resetVelocity();
        if (scroller.isScrollFinished()) {
            // This is the base that the stepY values from dispatchDraw are added to.
            startOffsetY = getChildAt(0).getTop() - topOffset;
            startOffsetX = offsetX;
            handleEdgeScroll(delta, duration);
        }
    }

    /**
     * lastPos is one past the last attached position, so lastPos == itemCount means the final item
     * is attached. The scroll runs unless the content already sits flush against the edge it moves
     * toward; in that case the matching edge listener is called instead.
     */
    private void handleEdgeScroll(int delta, final int duration) {
        int firstPos = firstPosition;
        int lastPos = firstPos + getChildCount();
        int visibleHeight = getHeight();
        if (delta != 0 && itemCount != 0 && getChildCount() != 0
                && (firstPos != 0 || getChildAt(0).getTop() != 0 || delta <= 0) &&
                (lastPos != itemCount || getChildAt(getChildCount() - 1).getBottom() != visibleHeight ||
                        delta >= 0)) {
            // currentY must hold the current offset before startScroll copies it into startY.
            scroller.currentY = getChildAt(0).getTop() - topOffset;
            // Shortens the scroll so it stops exactly at the top: a first child top of -120 with
            // delta 300 becomes delta 120.
            if (firstPos == 0 && delta > 0 && getChildAt(0).getTop() + delta > 0) {
                delta = -getChildAt(0).getTop();
            } else if (lastPos == itemCount && delta < 0) {
                // Likewise stops with the last item's bottom on the view's bottom edge: bottom
                // 2100, height 1920 and delta -400 give delta -180.
                if (getChildAt(getChildCount() - 1).getBottom() + delta < getHeight()) {
                    delta = getHeight() - getChildAt(getChildCount() - 1).getBottom();
                }
            }
            scroller.startScroll(delta, duration);
            invalidate();
        } else if (firstPos == 0 && getChildAt(0).getTop() == 0 && delta > 0) {
            if (edgeListener != null) {
                edgeListener.onFirstEdge();
            }
        } else if (lastPos == itemCount && getChildAt(getChildCount() - 1).getBottom() == visibleHeight && delta < 0) {
                if (edgeListener != null) {
                edgeListener.onLastEdge();
            }
        }
    }


    /**
     * Uses the tap point as the zoom centre for applyZoom, and does nothing unless CartoonHelper
     * reports double-tap zoom as enabled.
     */
    @Override
    public void onDoubleTap(int x, int y) {
        if (CartoonHelper.isDoubleTapZoomEnabled()) {
            pinchCenterX = x;
            pinchCenterY = y;
            toggleZoom();
        }
    }

    /**
     * Advances the motions once per frame before drawing the children. The zoom animation runs
     * first, and a timed scroll or fling moves only once no zoom is running, because scrollContent
     * ignores moves during a zoom. Each scrollContent or applyZoom call invalidates again, so
     * frames keep coming until the motion stops. STATE_IDLE is then reported unless a drag or
     * pinch is in progress.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() > 0) {
            if (scroller.updateZoom()) {
                applyZoom(scroller.prevScale, scroller.scale);
            }
            if (scroller.isZoomFinished() && scroller.updateScroll()) {
                scrollContent(0, scroller.stepY);
            }
            if (scroller.isZoomFinished() && scroller.isScrollFinished() && !scroller.isSlow()) {
                // Re-read each frame so that scrollContent's new Y comes out equal to posY.
                startOffsetY = getChildAt(0).getTop() - topOffset;
                scroller.update(SystemClock.uptimeMillis());
                scrollContent(
                        (int) (scroller.getPosX() - startOffsetX), (int) scroller.getPosY() - startOffsetY);
            }
            if ((touchState == TOUCH_STATE_IDLE || touchState == TOUCH_STATE_TOUCH) &&
                    scroller.isZoomFinished() && scroller.isSlow() && scroller.isScrollFinished()) {
                setScrollState(OnScrollListener.STATE_IDLE);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    /**
     * Keeps the first visible position but drops the pixel offsets, since item sizes depend on the
     * view width. The current children go to the recycle pool and are re-measured on reuse if
     * their width no longer matches.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        offsetY = 0;
        topOffset = 0;

        if (itemCount <= 0) {
            firstPosition = 0;
            lastPosition = -1;
        } else {
            firstPosition = Math.min(itemCount - 1, Math.max(firstPosition, 0));
            lastPosition = firstPosition - 1;
        }
        scroller.setMaxBound(Float.MAX_VALUE);
        scroller.setMinBound(-Float.MAX_VALUE);
        {
            int count = getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    recycledViews.add(child);
                }
            }
        }
        removeAllViewsInLayout();
        requestLayout();
        notifyScrollChanged();
    }

    /**
     * After a data change every child is dropped and the list is refilled from the old first
     * child's top, which keeps the first item where it was on screen. Otherwise only the gap
     * between offsetY and the children's actual position is trimmed and filled.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }

        int targetTop = offsetY;
        if (needsRelayout) {
            if (getChildCount() > 0) {
                targetTop = getChildAt(0).getTop();
            }
            removeAllViewsInLayout();
        }
        // With no children, filling starts at lastPosition + 1 from targetTop.
        if (getChildCount() == 0) {
            fillDown(targetTop, 0);
        } else {
            int visibleTop = getChildAt(0).getTop() - topOffset;
            int delta = offsetY - visibleTop;
            recycleOffscreenViews(delta);
            fillViews(delta);
        }
        layoutChildren();
        invalidate();
        needsRelayout = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        gestureHelper.setViewSize(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Every event is first passed to the gesture helper, and its result only decides whether a
     * down event resets the scroller. A move drags or pinches depending on touchState, an up
     * flings, a second pointer starts a pinch, and any other action, such as cancel, ends the
     * touch without momentum.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        if (touchDisabled) {
            return false;
        }
        boolean gestureConsumed = gestureHelper.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                onTouchDown(event, gestureConsumed);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchState == TOUCH_STATE_TOUCH) {
                    startDragIfMoved(event);
                } else if (touchState == 2) {
                    velocityTracker.addMovement(event);
                    scrollContent((int) event.getX() - touchDownX, (int) event.getY() - touchDownY);
                } else if (touchState == 3) {
                    continuePinch(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float velX = 0f;
                float velY = 0f;
                // Only a drag produces fling velocity; a tap or a released pinch flings with zero
                // velocity, which just clamps the zoom.
                if (touchState == 2) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(VELOCITY_UNITS);
                    velX = velocityTracker.getXVelocity();
                    velY = velocityTracker.getYVelocity();
                }
                // px is the offset the drag asked for before clamping: past maxBound means the
                // content was pulled beyond the top, and below minBound beyond the end.
                if (Math.abs((int) event.getY() - touchDownY) > 50) {
                    float px = startOffsetY + ((int) event.getY() - touchDownY);
                    if (px >= scroller.maxBound) {
                        if (edgeListener != null) {
                            edgeListener.onFirstEdge();
                        }
                    } else if (px <= scroller.minBound) {
                        if (edgeListener != null) {
                            edgeListener.onLastEdge();
                        }
                    }
                }
                fling(velX, velY);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                beginPinch(event);
                break;
            }
            default: {
                fling(0, 0);
            }
        }
        return true;
    }

    /**
     * Lifting one pinch finger ends the whole gesture. touchState goes idle, so the remaining
     * finger doesn't drag until a new down event, and the scale springs back into range.
     */
    private void onPointerUp(MotionEvent event) {
        touchState = TOUCH_STATE_IDLE;
        clampZoom();
    }

    /**
     * A down event stops any running fling or timed motion unless the gesture helper consumed it,
     * and captures the start offsets that drag deltas are added to. Each touch obtains a new
     * VelocityTracker, which fling releases.
     */
    private void onTouchDown(MotionEvent event, boolean gestureConsumed) {
        touchState = TOUCH_STATE_TOUCH;
        if (!scroller.isIdle()) {
            gestureHelper.cancelTouch();
        }
        if (!gestureConsumed) {
            scroller.reset();
        }
        touchDownX = (int) event.getX();
        touchDownY = (int) event.getY();
        startOffsetY = getChildAt(0).getTop() - topOffset;
        startOffsetX = offsetX;
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    /**
     * Switches to dragging once the finger leaves the square of touchSlop around the down point.
     * The down point then moves to the current position, so the content doesn't jump by the slop
     * distance.
     */
    private boolean startDragIfMoved(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (x < touchDownX - touchSlop || x > touchDownX + touchSlop ||
                y < touchDownY - touchSlop || y > touchDownY + touchSlop) {
            touchDownX = (int) event.getX();
            touchDownY = (int) event.getY();
            touchState = 2;
            return true;
        }
        return false;
    }

    /**
     * Stops any fling, then records pointers 0 and 1: their midpoint becomes the zoom centre and
     * their distance the reference. Example: points (100,200) and (400,600) give centre (250,400)
     * and distance 500.
     */
    private void beginPinch(MotionEvent event) {
        scroller.reset();

        int pinchStartX0 = (int) event.getX();
        int pinchStartY0 = (int) event.getY();
        int pinchStartX1 = (int) event.getX(1);
        int pinchStartY1 = (int) event.getY(1);
        pinchCenterX = (pinchStartX0 + pinchStartX1) / 2;
        pinchCenterY = (pinchStartY0 + pinchStartY1) / 2;
        int dx = pinchStartX1 - pinchStartX0;
        int dy = pinchStartY1 - pinchStartY0;
        pinchStartDistance = (float) Math.sqrt(dx * dx + dy * dy);
        pinchStartScale = scale;
        touchState = 3;
    }

    /**
     * The scale follows the ratio of the current finger distance to the start distance, so from
     * scale 1 a spread from 500 to 1250 gives 2.5. Values below 0.8 are held at 0.8, and there is
     * no upper limit until clampZoom runs on release.
     */
    private void continuePinch(MotionEvent event) {
        int pinchCurrentX0 = (int) event.getX();
        int pinchCurrentY0 = (int) event.getY();
        int pinchCurrentX1 = (int) event.getX(1);
        int pinchCurrentY1 = (int) event.getY(1);
        int dx = pinchCurrentX1 - pinchCurrentX0;
        int dy = pinchCurrentY1 - pinchCurrentY0;
        float currentDistance = (float) Math.sqrt(dx * dx + dy * dy);
        float prevScale = scale;
        float currentScale = pinchStartScale * (currentDistance / pinchStartDistance);
        currentScale = currentScale < PINCH_MIN_SCALE ? PINCH_MIN_SCALE : currentScale;
        applyZoom(prevScale, currentScale);
    }


    /**
     * Lays every child top to bottom from offsetY + topOffset at the scaled width, with a height
     * that keeps the LayoutParams height-to-width ratio. Example: width 1080, scale 1 and params
     * 800 by 1200 give a height of 1620.
     */
    private void layoutChildren() {
        int count = getChildCount();
        if (count < 1) {
            return;
        }
        int top = offsetY + topOffset;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childHeight = (int) (getWidth() * scale) * child.getLayoutParams().height / child.getLayoutParams().width;
            int childLeft = offsetX;
            child.measure(
                    MeasureSpec.makeMeasureSpec((int) (getWidth() * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            );
            child.layout(childLeft, top, childLeft + (int) (getWidth() * scale), top + childHeight);
            top += childHeight;
        }
        // On the first pass with item 0 first, the content is shifted once by the top inset, if
        // the screen has one.
        if (ScreenUtil.hasTopInset && initialScrollPending && getFirstVisiblePosition() == 0) {
            if (ScreenUtil.getTopInset() != 0) {
                scrollContent(0,ScreenUtil.getTopInset());
                initialScrollPending = false;
            }  else {
                initialScrollPending = false;
            }
        } else {
            initialScrollPending = false;
        }
        // If the content ends above the view's bottom, a scroll by the gap is posted 100 ms later,
        // and scrollContent still clamps it to the bounds.
        if (touchState != 3 && top < getHeight()) {
            final int remaining = getHeight() - top;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollContent(0,remaining);
                }
            }, 100);
        }
    }

    /**
     * Removes children that will be offscreen after a move by scrollDelta, always leaving at least
     * one child. From the top, a child goes once its bottom is above 0, and its height is added to
     * topOffset so the rest keep the offsetY + topOffset rule. From the bottom, a child goes only
     * once its top is more than displayHeight below the view. Removed views are queued for reuse.
     */
    private void recycleOffscreenViews(int scrollDelta) {
        {
            int count = getChildCount();
            if (count > 1) {
                View item = getChildAt(0);
                while (item != null && item.getBottom() + scrollDelta < 0) {
                    removeViewInLayout(item);
                    count--;
                    recycledViews.add(item);
                    firstPosition++;
                    topOffset += item.getMeasuredHeight();
                    item = count > 1 ? getChildAt(0) : null;
                }
            }
        }
        {
            int count = getChildCount();
            if (count > 1) {
                View item = getChildAt(count - 1);
                while (item != null && item.getTop() + scrollDelta > getHeight() + displayHeight) {
                    removeViewInLayout(item);
                    count--;
                    recycledViews.add(item);
                    lastPosition--;
                    item = count > 1 ? getChildAt(count - 1) : null;
                }
            }
        }
    }

    /**
     * Sets the offsets to the start offsets plus the deltas, clamped, moves the existing children
     * by the change, then recycles and fills around them. Bounds are refreshed first, even when a
     * pinch or zoom animation makes the call return early. The horizontal range is width × (1 −
     * scale) to 0: width 1080 at scale 2 allows -1080 to 0, and scale 1 pins it at 0.
     */
    private void scrollContent(int horizontalDelta, int verticalDelta) {
        updateScrollBounds();
        if (touchState == 3) {
            return;
        }
        if (!scroller.isZoomFinished()) {
            return;
        }
        int newX = startOffsetX + horizontalDelta;
        newX = Math.min((int) Math.max(newX, getWidth() - getWidth() * scale), 0);
        int newY = startOffsetY + verticalDelta;
        newY = (int) Math.min(scroller.maxBound, Math.max(newY, scroller.minBound));
        int dy = newY - offsetY;
        int dx = newX - offsetX;
        offsetY = newY;
        offsetX = newX;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (dx != 0) {
                child.offsetLeftAndRight(dx);
            }
            if (dy != 0) {
                child.offsetTopAndBottom(dy);
            }
            int height = child.getHeight();
        }
        int visibleTop = offsetY;
        if (getChildCount() == 0) {
            fillDown(visibleTop, 0);
        } else {
            int nowVisibleTop = getChildAt(0).getTop() -
                    topOffset;
            // Usually 0 here, since the children were just moved to match offsetY.
            int visibleDelta = offsetY - nowVisibleTop;
            recycleOffscreenViews(visibleDelta);
            fillViews(visibleDelta);
        }


        notifyScrollChanged();
        // With no finger down, the movement comes from a fling or a timed scroll.
        if (touchState == TOUCH_STATE_IDLE) {
            setScrollState(OnScrollListener.STATE_FLING);
        } else if (touchState == TOUCH_STATE_TOUCH ||touchState == 2 || touchState == 3) {
            setScrollState(OnScrollListener.STATE_TOUCH);
        }
        invalidate();
    }

    /**
     * Sets the vertical clamp limits only when the ends are attached: the maximum when item 0 is
     * the first child, and the minimum when the last item is attached. An end that isn't attached
     * keeps its previous bound, which starts out unlimited.
     */
    private void updateScrollBounds() {
        if (adapter == null) {
            scroller.setMaxBound(Float.MAX_VALUE);
            scroller.setMinBound(-Float.MAX_VALUE);
            return;
        }
        if (firstPosition == 0 && getChildCount() > 0) {
            int top = getChildAt(0).getTop();
            // This works out to -topOffset, the offsetY at which item 0's top meets the view's
            // top; a top inset allows that much more.
            int newMaxBound = top - topOffset - top;
            if(ScreenUtil.hasTopInset){
                newMaxBound += ScreenUtil.getTopInset();
            }
            scroller.setMaxBound(newMaxBound);
        }
        if (firstPosition + getChildCount() == adapter.getCount()) {
            int childCount = getChildCount();
            if (childCount > 0) {
                int bottom = getChildAt(childCount - 1).getBottom();
                int top = getChildAt(0).getTop() - topOffset;
                // This is the offsetY at which the last child's bottom meets the view's bottom.
                scroller.setMinBound(top + getHeight() - bottom);
            }
        }
    }

    /**
     * Animates any scale other than 1 back to 1, and scale 1 to 1.5, over 400 ms. The scroller's
     * scale is synced first because startZoom works from it.
     */
    private void toggleZoom() {
        float prevScale = scale;
        if (scale != 1) {
            scroller.scale = prevScale;
            scroller.startZoom(1 - prevScale, 400);
            invalidate();
        } else if (prevScale == 1) {
            scroller.scale = prevScale;
            scroller.startZoom(0.5f, 400);
            invalidate();
        }
    }

    /**
     * Rescales the content from prevScale to newScale around pinchCenterX and pinchCenterY,
     * keeping the point under the centre fixed, then re-measures and re-lays every child and
     * refills. Steps are skipped while a fling is still at 50 px/s or faster. Bounds are lifted so
     * the next scrollContent rebuilds them for the new sizes.
     */
    private void applyZoom(float prevScale, float newScale) {
        scroller.setMaxBound(Float.MAX_VALUE);
        scroller.setMinBound(-Float.MAX_VALUE);
        int childCount = getChildCount();
        if (childCount < 1) {
            return;
        }
        if (!scroller.isSlow()) {
            return;
        }
        float zoom = newScale / prevScale;
        // Example: offsetY 0 with centre 400 and zoom 1.5 gives offsetY -200, so the content point
        // at y 400 stays at 400.
        offsetY = (int) ((offsetY - pinchCenterY) * zoom + pinchCenterY);
        offsetX = (int) ((offsetX - pinchCenterX) * zoom + pinchCenterX);
        int offsetXC = offsetX;
        // topOffset is a sum of item heights, so it scales with them.
        topOffset = (int) (topOffset * zoom);
        scale = newScale;
        // Below scale 1 the narrower strip is centred: width 1080 at 0.8 gives offsetX 108.
        if (newScale < 1) {
            offsetX = (int) ((getWidth() * (1f - newScale)) / 2);
        } else {
            offsetX = (int) Math.min(0, Math.max(offsetXC, getWidth() * (1f - newScale)));
        }
        // Pulls the content up if item 0 would start below the top, or down if the last item would
        // end above the bottom, using child positions from before this re-layout.
        if (firstPosition == 0) {
            int top = getChildAt(0).getTop();
            if (top > 0) {
                offsetY -= top;
            }
        } else if (lastPosition == adapter.getCount() - 1) {
            int bottom = getChildAt(childCount - 1).getBottom();
            if (bottom < getHeight()) {
                offsetY += getHeight() - bottom;
            }
        }
        int top = offsetY + topOffset;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int childWidth = (int) (getWidth() * scale);
            View child = getChildAt(i);
            int childHeight = (childWidth * child.getLayoutParams().height / child.getLayoutParams().width);
            child.measure(
                    MeasureSpec.makeMeasureSpec((int) (getWidth() * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            );
            int childLeft = offsetX;
            child.layout(childLeft, top, childLeft + childWidth, top + childHeight);
            top += childHeight;
        }
        View firstChild = getChildAt(0);
        int visibleTop = firstChild.getTop() - topOffset;
        int delta = offsetY - visibleTop;
        recycleOffscreenViews(delta);
        fillViews(delta);
        invalidate();
    }


    /**
     * Starts a 400 ms animation back into the range 1 to 3 when a pinch left the scale outside it;
     * inside the range nothing happens.
     */
    private void clampZoom() {
        if (scale < 1) {
            scroller.scale = scale;
            scroller.startZoom(1 - scale, 400);
            invalidate();
        } else if (scale > 3) {
            scroller.scale = scale;
            scroller.startZoom(3 - scale, 400);
            invalidate();
        }
    }

    /**
     * Ends the touch. A fling starts only if clampZoom started no zoom animation; its first step
     * is applied at once and dispatchDraw continues it.
     */
    private void fling(float velX, float velY) {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        touchState = TOUCH_STATE_IDLE;
        clampZoom();
        if (scroller.isZoomFinished()) {
            if (velX != 0 || velY != 0) {
                scroller.startFling(offsetX, velX, offsetY, velY, SystemClock.uptimeMillis());
                startOffsetY = getChildAt(0).getTop() - topOffset;
                scroller.update(SystemClock.uptimeMillis());
                scrollContent(
                        (int) (scroller.getPosX() - startOffsetX), ((int) scroller.getPosY()) - startOffsetY);
            }
        }
    }

    /**
     * Moves the observer to the new adapter and resets position, zoom and scroller, discarding any
     * running animation. The recycle pool is emptied because those views came from the previous
     * adapter.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null && adapterObserver != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.adapter = adapter;
        recycledViews.clear();

        if (this.adapter != null) {
            adapterObserver = new AdapterObserver();
            this.adapter.registerDataSetObserver(adapterObserver);
            itemCount = this.adapter.getCount();
        }

        offsetX = 0;
        offsetY = 0;
        topOffset = 0;
        scale = MIN_SCALE;
        firstPosition = 0;
        lastPosition = -1;
        startOffsetY = 0;
        scroller = new ZoomScroller();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Jumps so that position becomes the first item with its top at offset 0; an out-of-range
     * position, or no adapter, is ignored. Children are dropped and rebuilt on the next layout.
     */
    @Override
    public void setSelection(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (position < 0 || position >= count) {
            return;
        }
        offsetY = 0;
        topOffset = 0;
        firstPosition = position;
        lastPosition = position - 1;
        startOffsetY = 0;
        scroller.setMaxBound(Float.MAX_VALUE);
        scroller.setMinBound(-Float.MAX_VALUE);
        removeAllViewsInLayout();
        requestLayout();
        notifyScrollChanged();
    }

    /**
     * Stops a fling; timed zoom and scroll animations keep running.
     */
    public void stopScroll() {
        if (scroller != null) {
            scroller.resetVelocity();
        }
    }

    /**
     * Extends below the last child and then above the first, both shifted by scrollDelta; at least
     * one child must be attached.
     */
    private void fillViews(int scrollDelta) {
        int lastOffset = getChildAt(getChildCount() - 1).getBottom();
        fillDown(lastOffset, scrollDelta);
        int firstOffset = getChildAt(0).getTop();
        fillUp(firstOffset, scrollDelta);
    }

    /**
     * Appends items after lastPosition while the next item's top, shifted by scrollDelta, is
     * within displayHeight below the view and items remain. A reused view that already has the
     * scaled width and no pending layout request is only moved; any other view is measured and
     * laid out.
     */
    private void fillDown(int targetBottom, int scrollDelta) {
        int remainingBottom = targetBottom;

        while (remainingBottom + scrollDelta < getHeight() + displayHeight && lastPosition < adapter.getCount() - 1) {
            lastPosition++;
            if (lastPosition < 0) {
                continue;
            }
            View recycled = obtainRecycledView();
            boolean dirty = recycled == null || recycled.getWidth() != (int) (getWidth() * scale);
            View child = adapter.getView(lastPosition, recycled, this);
            boolean needsLayout = dirty || child.isLayoutRequested();
            attachChildView(child, 0, needsLayout);
            if (needsLayout) {
                child.layout(offsetX, remainingBottom + scrollDelta, offsetX + child.getMeasuredWidth(), remainingBottom + scrollDelta + child.getMeasuredHeight());
            } else {
                child.offsetLeftAndRight(offsetX - child.getLeft());
                child.offsetTopAndBottom((remainingBottom + scrollDelta) - child.getTop());
            }
            remainingBottom += child.getMeasuredHeight();
        }
    }

    /**
     * Prepends items before firstPosition while the first child's top, shifted by scrollDelta, is
     * below 0; unlike fillDown it adds no margin beyond the edge. Each added height is subtracted
     * from topOffset, which keeps the first child at offsetY + topOffset.
     */
    private void fillUp(int targetTop, int scrollDelta) {
        int remainingTop = targetTop;

        while (remainingTop + scrollDelta > 0 && firstPosition > 0) {
            firstPosition--;

            View recycled = obtainRecycledView();
            boolean dirty = recycled == null || recycled.getWidth() != (int) (getWidth() * scale);
            View child = adapter.getView(firstPosition, recycled, this);
            boolean needsLayout = dirty || child.isLayoutRequested();
            attachChildView(child, 1, needsLayout);
            if (needsLayout) {
                int newBottom = remainingTop + scrollDelta;
                child.layout(offsetX, remainingTop + scrollDelta - child.getMeasuredHeight(), offsetX + child.getMeasuredWidth(), newBottom);
            } else {
                child.offsetLeftAndRight(offsetX - child.getLeft());
                child.offsetTopAndBottom((remainingTop + scrollDelta) - child.getBottom());
            }

            remainingTop -= child.getMeasuredHeight();
            topOffset -= child.getMeasuredHeight();
        }
    }

    /**
     * Takes the oldest queued view, or returns null when the pool is empty.
     */
    private View obtainRecycledView() {
        return recycledViews.size() == 0 ? null : recycledViews.remove(0);
    }

    private void addChildView(View child, int position) {
        attachChildView(child, position, true);
    }

    /**
     * Adds the child at the top when position is 1 and at the end otherwise, and measures it when
     * resize is set. LayoutParams are required because their width and height give the aspect
     * ratio, and params.width must be non-zero.
     */
    private void attachChildView(View child, int position, boolean resize) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            throw new RuntimeException("child view mast have LayoutParams!!!");
        }
        // half of the item gap goes above and half below each item
        int halfPadding = itemPadding >> 1;
        // The shift truncates, so an itemPadding of 11 gives 5 above and 5 below.
        child.setPadding(0, halfPadding, 0, halfPadding);
        addViewInLayout(child, position == 1 ? 0 : -1, params, true);
        if (resize) {
            int childHeightSpec = (int) ((getWidth() * scale) * params.height / params.width);
            child.measure(
                    MeasureSpec.makeMeasureSpec((int) (getWidth() * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeightSpec, MeasureSpec.EXACTLY)
            );
        }
    }

    private int pointToPosition(int x, int y) {
        if (hitRect == null) {
            hitRect = new Rect();
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                return i;
            }
        }

        return NO_POSITION;
    }

    private void dispatchItemClick(int x, int y) {
        int index = pointToPosition(x, y);
        if (index != NO_POSITION) {
            View childView = getChildAt(index);
            int position = firstPosition + index;
            performItemClick(childView, position, adapter.getItemId(position));
        }
    }

    /**
     * visibleItemCount is the number of attached children, which includes those kept within
     * displayHeight below the view.
     */
    void notifyScrollChanged() {
        if (scrollListener != null) {
            scrollListener.onScroll(this, firstPosition, getChildCount(), itemCount);
        }
    }

}

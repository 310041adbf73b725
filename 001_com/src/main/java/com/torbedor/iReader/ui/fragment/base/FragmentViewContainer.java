/*
 * Hosts a stack of fragment views as children, where child 0 is the root and the last child is the
 * top fragment, and lets the user drag the top view to the right to reveal the views below and
 * close it. Touches go through dispatchTouchEvent, which asks onInterceptTouchEvent whether a
 * horizontal swipe has begun and otherwise forwards them to the top child. Once a swipe starts,
 * onTouchEvent moves the top view and finishSwipe picks a target for animateTo to run on the
 * shared SlideAnimation. When the view has slid fully out, it is removed through
 * removeViewInLayout, which tells the OnCoverFragmentSateChange listener and re-adds the views of
 * the fragments underneath. Drawing skips or clips covered children while a full-screen fragment
 * is on top, and paints a shadow over the exposed strip.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.animation.TimedAnimation;

import java.lang.reflect.Field;

/**
 * Most state here is shared between the touch, draw and animation paths. touchMode, lastTouchX and
 * the down/move points are written during interception and read during onTouchEvent. interactive
 * and shadowEnabled are turned back on by every path that ends or cancels a slide. needsRedraw is
 * computed in dispatchDraw and read by drawChild.
 */
public class FragmentViewContainer extends FragmentContainer {

    public static final int DEFAULT_DURATION_MS = 400;
    /**
     * Mutable static that scales the shadow alpha in drawShadow; changing it affects every
     * instance.
     */
    public static int maxSettleDuration = 400;
    public static final int MAX_DURATION_MS = 400;
    protected static final int MODE_NONE = 0;
    protected static final int MODE_ACTIVE = 1;
    protected static final int MODE_SETTLING = 4;
    /**
     * X of the previous touch sample; a drag moves the top view by the difference between the
     * current x and this value.
     */
    protected float lastTouchX;
    /**
     * Set in initScroller to 1.5 times the platform touch slop, e.g. a scaled slop of 16 px gives
     * 24 px.
     */
    private int touchSlop;


    /**
     * Single animation instance reused for every settle; animStartOffset and animEndOffset define
     * its path.
     */
    protected SlideAnimation scroller;

    private int extraSlop;

    private float maxFlingVelocity;
    private float minFlingVelocity;
    private Point downPoint;
    private Point movePoint;
    /**
     * Measured width cached by onMeasure; it is the target offset when the top view slides fully
     * out.
     */
    private int viewWidth;
    /**
     * Optional view laid out to follow the top child's left edge when only one child remains.
     */
    private View placeholderView;
    private VelocityTracker velocityTracker;
    private OnCoverFragmentSateChange stateChangeListener;

    private Field cachedField;

    private View pendingView;
    private int pendingOffset;
    private boolean consumeAllTouches = false;
    /**
     * Left margin of the decor view's first child, read in onLayout and added to the placeholder
     * position.
     */
    private int leftMarginOffset = 0;
    private static final int minShadowSdk = 14;
    /**
     * Duration of the last started settle, returned by getAnimDuration.
     */
    private int animDuration;

    public FragmentViewContainer(Context context) {
        super(context);
        initScroller(context);
    }


    public FragmentViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public FragmentViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }


    public void setSnapshotEnabled(boolean snapshotEnabled) {
    }


    /**
     * Moves the current top child along the path animStartOffset to animEndOffset, driven by the
     * inherited timing.
     */
    class SlideAnimation extends TimedAnimation {


        /**
         * x is the interpolated progress; for example start 300, end 1080 and x 0.5 place the view
         * at 300 + 780 * 0.5 = 690. In scroll mode the same formula is passed to scrollTo, so the
         * stored offsets are scroll values whose sign is the opposite of the visual shift.
         */
        @Override
        protected void applyProgress(float x) {
            if (getChildCount() != 0) {
                View target = getChildAt(getChildCount() - 1);
                if (useTranslationForSwipe()) {
                    target.setX(animStartOffset + ((animEndOffset - animStartOffset) * x));
                } else {
                    target.scrollTo((int) (animStartOffset + ((animEndOffset - animStartOffset) * x)), 0);
                }
            }
            invalidate();
        }

    }


    /**
     * Starts a settle of the top child from startOffset by dist pixels, or completes it at once
     * when dist is 0. The fling velocity only shortens the duration; it never changes the target.
     */
    private void animateTo(int startOffset, int dist, int vX, int vY) {
        // Speeds below the minimum fling become 0 and speeds above the maximum are capped, with
        // the sign kept.
        int vX_i = clampDistance(vX, (int) minFlingVelocity, (int) maxFlingVelocity);
        if (dist != 0) {
            if (stateChangeListener != null) {
                stateChangeListener.setAnimating(true);
            }
            animStartOffset = startOffset;
            animEndOffset = startOffset + dist;
            int width = getMeasuredWidth();
            // Without a measured width the duration formulas below would divide by zero, so a
            // fixed 400 ms is used.
            if (width == 0) {
                scroller.setDuration(400);
                scroller.start();
                animDuration = DEFAULT_DURATION_MS;
                invalidate();
                return;
            }
            int duration;
            // For any nonzero width this expression evaluates to DEFAULT_DURATION_MS.
            if (startOffset <= 0 && (animEndOffset == getWidth() || animEndOffset == 0)) {
                duration = width * DEFAULT_DURATION_MS / width;

            } else {
                duration = DEFAULT_DURATION_MS;
            }

            int halfWidth = width / 2;
            // The travelled fraction of the width is capped at 1 before the influence curve is
            // applied, so the effective distance ranges from half the width up to the full width.
            float distanceInfluenceForSnapDuration = Util.distanceInfluenceForSnapDuration(Math.min(1.f, ((float) Math.abs(dist)) / width));
            float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration;

            int snapDuration;
            // Only a positive clamped velocity gives a speed-based time. A zero or leftward
            // velocity uses the pixel distance as milliseconds, e.g. dist -100 gives 100, tripled
            // to 300, which beats the 400 ms cap.
            if (vX_i > 0) {
                snapDuration = Math.round(1000 * Math.abs(distance / vX_i));
            } else {
                snapDuration = Math.abs(dist);
            }
            // Three times the snap time, never longer than the base duration.
            duration = Math.min(3 * snapDuration, duration);

            scroller.setDuration(duration);
            scroller.start();
            animDuration = duration;
            invalidate();
        } else {
            if (stateChangeListener != null) {
                stateChangeListener.setAnimating(false);
            }
            interactive = true;
            shadowEnabled = true;
            if (startOffset != 0 && getChildCount() != 0) {
                // Posted at the front of the main queue rather than done inline, so the child list
                // does not change during the current touch or draw pass.
                IreaderApplication.getInstance().getMainHandler().postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (getChildCount() != 0) {
                            removeViewInLayout(getChildAt(getChildCount() - 1));
                        }
                    }
                });
            }
        }
    }


    /**
     * Decides where a released drag settles: fully out to the right, or back to 0. The velocity is
     * checked first, then the position.
     */
    private void finishSwipe(int vX, int vY) {
        resetTouchTracking();
        int settleOffset;
        if (getChildCount() <= 0) {
            return;
        }
        if (useTranslationForSwipe()) {
            // In translation mode the offset is the view's X; in scroll mode it is its scrollX.
            settleOffset = Math.round(getChildAt(getChildCount() - 1).getX());

        } else {
            settleOffset = getChildAt(getChildCount() - 1).getScrollX();
        }
        // A fling must be faster than twice the scaled minimum fling velocity; the shift by one
        // doubles it.
        if (Math.abs(vX) > (ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() << 1)) {
            // A rightward fling closes the top view. Translation mode targets +viewWidth and
            // scroll mode targets -viewWidth, because scrolling content right needs a negative
            // scrollX.
            if (vX > 0) {
                if (useTranslationForSwipe()) {
                    animateTo(settleOffset, viewWidth - settleOffset, vX, vY);
                } else {
                    animateTo(settleOffset, -viewWidth - settleOffset, vX, vY);
                }
                // The analytics event is sent only for the fling-to-close case, not for a slow
                // drag past the halfway point.
                BEvent.event("visitPage");
                return;

            } else if (vX < 0) {
                animateTo(settleOffset, -settleOffset, vX, vY);
                return;
            }
        }
        // With no decisive fling, the view closes if it has been dragged past half the measured
        // width and otherwise returns to 0.
        if (settleOffset > getMeasuredWidth() * 0.5) {
            if (useTranslationForSwipe()) {
                animateTo(settleOffset, viewWidth - settleOffset, vX, vY);

            } else {
                animateTo(settleOffset, -viewWidth - settleOffset, vX, vY);
            }

        } else {
            animateTo(settleOffset, -settleOffset, vX, vY);
        }
    }


    /**
     * True when x lies to the right of the top child's current left edge, meaning the touch lands
     * on the displaced top view rather than on the uncovered area beside it.
     */
    private boolean isTouchInsideEdge(float x, float y) {
        int count = getChildCount();
        if (useTranslationForSwipe()) {
            if (x > Math.abs(getChildAt(count - 1).getX())) {
                return true;
            } else {
                return false;
            }
        } else {
            if (x > Math.abs(getChildAt(count - 1).getScrollX())) {
                return true;
            } else {
                return false;
            }
        }
    }



    /**
     * Zeroes magnitudes below min and caps those above max, keeping the sign. For example, with
     * min 50 and max 8000, -30 becomes 0 and -9000 becomes -8000; an input of 0 gives 0.
     */
    private static int clampDistance(int dist, int min, int max) {
        boolean positive = dist > 0 ? true : false;
        dist = Math.abs(dist);
        int result = 0;

        if (dist < min) {
            result = 0;

        } else if (dist <= max) {
            result = dist;

        } else {
            result = max;
        }
        if (!positive) {
            result = -result;
        }
        return result;
    }


    /**
     * Darkens the strip to the left of the top view, which uncovers as the view slides, and fades
     * the shade out as the offset grows.
     */
    private void drawShadow(Canvas canvas) {
        View view = getChildAt(getChildCount() - 1);
        if (view == null) {
            return;
        }
        int offset;
        if (useTranslationForSwipe()) {
            offset = Math.round(view.getX());

        } else {
            offset = -view.getScrollX();
        }
        // No shade when shadows are disabled after a settle, when the view rests at 0, or below
        // API level 14.
        if (!shadowEnabled || offset == 0 || Build.VERSION.SDK_INT < minShadowSdk) {
            return;
        }
        // With maxSettleDuration 400, an offset of 0 would give 400 * 255 / 1000 = 102, and half
        // the width gives 200 * 255 / 1000 = 51. Shifting by 24 puts the value in the alpha byte
        // of a black color.
        int alpha = (maxSettleDuration - maxSettleDuration * offset / getWidth()) * 255 / 1000;
        // The clip is not restored, so it also affects anything drawn on this canvas afterwards in
        // the same pass.
        canvas.clipRect(0, 0, offset, getHeight());
        canvas.drawColor(alpha << 24);
    }

    /**
     * Chooses how the top view is moved. Below API level 21, a top fragment that contains a
     * WebView is moved with scrollTo and scrollX; every other case uses setX and getX. All offset
     * reads in this class branch on this method.
     */
    private boolean useTranslationForSwipe() {
        if (Build.VERSION.SDK_INT < 21 && stateChangeListener != null) {
            BaseFragment topFragment = stateChangeListener.getTopFragment();
            if (topFragment != null && topFragment.hasWebView()) {
                return false;
            }
        }
        return true;
    }

    public void setStateChangeListener(OnCoverFragmentSateChange stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }


    /**
     * Cancelling fires onAnimationCancel, which turns interaction and the shadow back on.
     */
    protected void cancelPendingAnimation() {
        if (scroller != null && !scroller.isDone()) {
            scroller.cancel();
        }
    }


    @Override
    public void requestLayout() {
        super.requestLayout();
    }


    /**
     * Each addView variant forces a layout on the new child, because onMeasure only measures
     * children whose size changed or whose layout was requested.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        child.forceLayout();
    }


    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        child.forceLayout();
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.forceLayout();
    }


    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        child.forceLayout();
    }


    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        child.forceLayout();
    }


    /**
     * With preventRequestLayout set, the child is not forced to lay out; refreshFragmentViews uses
     * that path only for views that have no pending layout request.
     */
    @Override
    public boolean addViewInLayout(View view, int index, ViewGroup.LayoutParams params,
                                   boolean preventRequestLayout) {
        if (!preventRequestLayout) {
            view.forceLayout();
        }
        return super.addViewInLayout(view, index, params, preventRequestLayout);
    }


    /**
     * Besides removing the view, this notifies the listener, pulls in the fragment views that
     * should now show beneath, and moves focus to the new top child.
     */
    @Override
    public void removeViewInLayout(View view) {
        if (stateChangeListener == null) {
            super.removeViewInLayout(view);
            invalidate();
            return;
        }
        int index = indexOfChild(view);
        // A view that is not a child is ignored apart from a redraw, so a duplicate removal does
        // not notify the listener twice.
        if (index < 0) {
            invalidate();
            return;
        }
        // The listener is told before the view leaves the hierarchy; any failure from the removal
        // itself is only printed.
        stateChangeListener.onDestroy(view);
        try {
            super.removeViewInLayout(view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (getChildCount() > 0) {
            needsRedraw = true;
        }
        interactive = true;
        shadowEnabled = true;
        refreshFragmentViews();
        if (getChildCount() > 0) {
            View top = getChildAt(getChildCount() - 1);
            if (!top.hasFocus() && top.findFocus() == null) {
                top.requestFocus();
            }
        }
    }


    /**
     * Builds the decelerating slide animation and its listener, and reads touch thresholds from
     * ViewConfiguration. All three constructors call this.
     */
    protected void initScroller(Context context) {
        scroller = new SlideAnimation();
        scroller.setInterpolator(AnimationUtils.loadInterpolator(context,
                R.anim.interpolator_decelerate));
        scroller.setListener(new TimedAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(TimedAnimation animation) {

            }

            @Override
            public void onAnimationRepeat(TimedAnimation animation) {

            }

            // An animation that ended off zero means the top view slid out, so it is removed. One
            // that ended at 0 leaves the view in place.
            @Override
            public void onAnimationEnd(TimedAnimation animation) {
                if (stateChangeListener != null) {
                    stateChangeListener.setAnimating(false);
                }
                interactive = true;
                shadowEnabled = true;
                if (animEndOffset != 0 && getChildCount() != 0) {
                    // Removal is deferred to the main handler instead of being done inside the
                    // animation callback.
                    IreaderApplication.getInstance().getMainHandler().postAtFrontOfQueue(new Runnable() {

                        @Override
                        public void run() {
                            if (getChildCount() != 0) {
                                removeViewInLayout(getChildAt(getChildCount() - 1));
                            }
                        }
                    });
                }

            }

            @Override
            public void onAnimationCancel(TimedAnimation animation) {
                interactive = true;
                shadowEnabled = true;
            }
        });
        touchMode = MODE_NONE;
        final ViewConfiguration configuration = ViewConfiguration.get(context);

        touchSlop = (configuration.getScaledTouchSlop() * 3) / 2;

        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        downPoint = new Point();
        movePoint = new Point();

    }


    /**
     * Child 0 is measured against the parent's spec including margins, and every other child is
     * forced to exactly child 0's measured size, so stacked fragments always match the root. This
     * relies on child 0 being measured earlier in the same loop.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int children = getChildCount();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        final boolean sizeChanged = (width != getWidth()) || (height != getHeight());
        for (int i = 0; i < children; i++) {
            final View child = getChildAt(i);
            if (i == 0) {
                // Children are measured again only when the container size changed or the child
                // requested layout.
                if (sizeChanged || child.isLayoutRequested()) {
                    if (child.getVisibility() != GONE) {
                        measureChildWithMargins(child, widthMeasureSpec, 0,
                                heightMeasureSpec, 0);
                    }
                }
            } else {
                if (sizeChanged || child.isLayoutRequested()) {
                    if (child.getVisibility() != GONE) {
                        child.measure(
                                MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredWidth(), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredHeight(),
                                        MeasureSpec.EXACTLY));
                    }
                }
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec
                .getSize(heightMeasureSpec));
        viewWidth = getMeasuredWidth();
    }


    /**
     * True once this container has taken over the current gesture; later events then go to
     * onTouchEvent instead of the top child.
     */
    boolean touchStarted = false;


    /**
     * Routes each event either to this container's swipe handling or to the top child only; lower
     * children never receive touches from here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (consumeAllTouches) {
            return true;
        }
        int childsCount = getChildCount();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchStarted = false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            boolean result = onInterceptTouchEvent(event);
            // On the first MOVE that is intercepted, the top child gets a synthetic CANCEL in its
            // own coordinates so it drops the gesture it was tracking.
            if (result) {
                if (!touchStarted) {
                    if (childsCount != 0 && action == MotionEvent.ACTION_MOVE) {
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        cancelEvent.offsetLocation(-getChildAt(childsCount - 1).getLeft(),
                                -getChildAt(childsCount - 1).getTop());
                        getChildAt(childsCount - 1).dispatchTouchEvent(cancelEvent);
                    }
                }
                touchStarted = true;
                return onTouchEvent(event);
            } else {
                touchStarted = false;
            }
        } else if (touchStarted) {
            return onTouchEvent(event);
        }
        if (childsCount == 0) {
            return false;
        } else {
            boolean result = false;
            try {
                // The incoming event is moved into the top child's coordinates in place, and
                // exceptions from the child are swallowed.
                event.offsetLocation(-getChildAt(childsCount - 1).getLeft(),
                        -getChildAt(childsCount - 1).getTop());
                result = getChildAt(childsCount - 1).dispatchTouchEvent(event);
            } catch (Exception e) {
            }
            if (result) {
                return true;
            }
        }
        // If the child did not consume the event, the container claims the rest of the gesture so
        // that UP still reaches finishSwipe.
        touchStarted = true;
        return true;
    }

    private boolean needsRedraw = true;

    /**
     * For children below the top one, drawing is skipped or clipped while a full-screen top
     * fragment covers them. The top child is always drawn normally.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int savedCount = -1;
        int clipBounds = indexOfChild(child);

        if (clipBounds < getChildCount() - 1) {
            // A covered child is skipped when the top view is at rest (needsRedraw false) and its
            // view animation is absent or has ended.
            if (!needsRedraw && stateChangeListener.isContainTopFragment() &&
                    stateChangeListener.getTopFragment() != null &&
                    stateChangeListener.getTopFragment().isFullScreen() &&
                    (stateChangeListener.getTopFragment().getView().getAnimation() == null
                            || stateChangeListener.getTopFragment().getView().getAnimation().hasEnded())) {
                return true;
            }
            if (stateChangeListener.isContainTopFragment() && stateChangeListener.getTopFragment() != null
                    && stateChangeListener.getTopFragment().isFullScreen()) {
                float offset;
                if (useTranslationForSwipe()) {
                    offset = getChildAt(getChildCount() - 1).getX();

                } else {
                    offset = -getChildAt(getChildCount() - 1).getScrollX();
                }

                // While the top view is displaced, only the strip from 0 to its left edge can show
                // through, so the lower child is clipped to that area.
                if (offset != 0) {
                    savedCount = canvas.save();
                    canvas.clipRect(0, 0, offset, getHeight());
                }
            }
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (savedCount != -1) {
            canvas.restoreToCount(savedCount);
        }
        return result;
    }


    /**
     * Steps the slide animation and then records whether the top view is at rest, which lets
     * drawChild skip covered children on the next frame.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() <= 0) {
            if (placeholderView != null) {
                // With no children, the placeholder is collapsed to an empty rectangle.
                placeholderView.layout(0, 0, 0, 0);
            }
            super.dispatchDraw(canvas);
            return;
        }
        // In translation mode the animation step runs before the children are drawn, so the new X
        // takes effect this frame; in scroll mode it runs after.
        if (useTranslationForSwipe()) {
            scroller.animateView(this);
        }
        View top = getChildAt(getChildCount() - 1);
        float left, top1;
        if (useTranslationForSwipe()) {
            left = top.getX();
            top1 = top.getTop();
        } else {
            left = -top.getScrollX();
            top1 = -top.getScrollY();
        }
        if (getChildCount() > 1) {
            // needsRedraw becomes false only when the top view sits exactly at 0,0 and no pop
            // animation is running.
            if (left == 0 && top1 == 0 && slideAllowed) {
                needsRedraw = false;
            } else {
                needsRedraw = true;
            }
        }
        super.dispatchDraw(canvas);

        if (!useTranslationForSwipe()) {
            scroller.animateView(this);
        }
        drawShadow(canvas);
        // With a single child, the placeholder moves with that child's horizontal offset plus the
        // decor margin, keeping its own width and bottom.
        if (getChildCount() == 1) {
            if (placeholderView != null) {
                int offset = leftMarginOffset;
                placeholderView.layout(Math.round(left + offset), 0, Math.round(left + offset + placeholderView.getWidth()),
                        placeholderView.getBottom());
            }

        }

    }


    /**
     * Decides whether a horizontal swipe should be taken from the top child. It returns true while
     * touchMode is not MODE_NONE and the scroll is not locked to the child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A top fragment that refuses rightward scrolling disables swiping entirely.
        if (stateChangeListener != null && stateChangeListener.getTopFragment() != null
                && !stateChangeListener.getTopFragment().enableScrollRight()) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            scrollLocked = false;
            swipeStarted = false;
        }
        float x = ev.getX();
        float y = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = x;
            downPoint.x = (int) x;
            downPoint.y = (int) y;
            // is not in settling mode
            if (scroller.isDone()) {
                touchMode = MODE_NONE;
            } else {
                touchMode = MODE_ACTIVE;
                touchedChildHash = getChildAt(getChildCount() - 1).hashCode();
                pendingChildEvent = true;
            }
        }
        // Whenever swiping is bypassed, the global scroll-to-right flag is re-armed on every
        // action except MOVE.
        if (!interactive || stateChangeListener == null || getChildCount() == 0) {
            if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                APP.setEnableScrollToRight(true);
            }
            return super.onInterceptTouchEvent(ev);
        } else {
            if (!APP.getEnableScrollToRigh() || !edgeSwipeEnabled || !scrollRightEnabled) {
                if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                    APP.setEnableScrollToRight(true);
                }
                return super.onInterceptTouchEvent(ev);
            }
        }
        boolean intercept = false;
        final int action = ev.getAction();
        float dx = x - lastTouchX;
        View topChild = getChildAt(getChildCount() - 1);
        if (topChild == null) {
            return true;
        }
        float left;
        if (useTranslationForSwipe()) {
            left = topChild.getX();
        } else {
            left = -topChild.getScrollX();
        }
        // Once tracking has begun, any MOVE that keeps the view at or right of 0 is intercepted
        // immediately.
        if (action == MotionEvent.ACTION_MOVE && touchMode != MODE_NONE && left + dx >= 0) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint.x = (int) x;
                movePoint.y = (int) y;
                int distance = Util.calculateA2B(downPoint, movePoint);
                float gradient = Util.calculateGradient(downPoint, movePoint);
                // Nothing is decided until the pointer has moved touchSlop pixels from the down
                // point, or after the gesture has been locked to the child.
                if (scrollLocked || distance < touchSlop) {
                    break;
                }
                // The gradient between the down and move points selects the mode. Above 4.0 starts
                // tracking, in MODE_ACTIVE only if the drag would move the view past 0. Below 2.0,
                // when not active, the gesture is locked to the child until the next DOWN.
                if (Math.abs(gradient) > 4.0f) {
                    lastTouchX = x;
                    if (getChildAt(getChildCount() - 1) != null) {
                        touchedChildHash = getChildAt(getChildCount() - 1).hashCode();
                    }
                    pendingChildEvent = true;
                    if (left + dx <= 0) {
                        touchMode = MODE_NONE;
                    } else {
                        touchMode = MODE_ACTIVE;
                    }
                } else if (touchMode != MODE_ACTIVE && Math.abs(gradient) < 2.0f) {
                    scrollLocked = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = MODE_NONE;
                break;
        }

        if (touchMode != MODE_NONE && !scrollLocked) {
            intercept = true;
        }
        return intercept;
    }

    private boolean scrollLocked = false;

    /**
     * Adds views for the fragments that should be visible beneath the top one, starting at
     * max(childCount - 1, 1). It stops after the first full-screen fragment, because anything
     * below it is hidden.
     */
    public void refreshFragmentViews() {
        int fragmentCount = stateChangeListener.getFragmentCount();
        int startIdx = Math.max(getChildCount() - 1, 1);
        for (int j = startIdx; j < fragmentCount; ++j) {
            View view = stateChangeListener.getFragmentView(j);
            // The view of the last fragment is not added when the listener reports that its
            // container is not null.
            if (j == fragmentCount - 1) {
                if (!stateChangeListener.isContainerNull()) {
                    break;
                }
            }
            BaseFragment fragment = stateChangeListener.getFragmentByLastIndex(j);
            needsRedraw = true;
            // A missing fragment view ends the walk early, and the invalidate below is skipped.
            if (view == null) {
                return;
            }
            if (view.getParent() == null) {
                if (view.isLayoutRequested()) {
                    // Each missing view is inserted at index 1, directly above the root child.
                    addView(view, 1);
                } else {
                    addViewInLayout(view, 1, view.getLayoutParams(), true);
                }
            }
            if (fragment != null && fragment.isFullScreen()) {
                break;
            }
        }
        invalidate();
    }


    /**
     * Collapses the stack to the root and the current top, then slides the top out. It only acts
     * when no settle is running and at least two fragments exist.
     */
    @Override
    public void returnToRoot() {
        if (scroller != null && scroller.isDone()
                && stateChangeListener != null && stateChangeListener.getFragmentCount() >= 2) {
            interactive = false;
            try {
                if (getChildCount() > 1) {
                    // Removes the children between index 1 and the last one; for example, with 4
                    // children, indices 1 and 2 go and the root and top stay.
                    removeViewsInLayout(1, getChildCount() - 2);
                }
                // Fragments at index 1 are destroyed until only two remain.
                while (2 < stateChangeListener.getFragmentCount()) {
                    stateChangeListener.onDestroy(1);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            View view = stateChangeListener.getFragmentView(stateChangeListener.getFragmentCount() - 1);
            needsRedraw = true;
            invalidate();
            if (view.getParent() == null) {
                if (view.isLayoutRequested()) {
                    addView(view, 1);
                } else {
                    addViewInLayout(view, 1, view.getLayoutParams(), true);
                }
            }
            // Slides the remaining top view out to viewWidth; the animation end then removes it.
            settleOnCurrent();
        }
    }


    /**
     * Returns false only when there is nothing above the root. Otherwise it returns true even
     * while busy, so the caller treats the close as handled.
     */
    @Override
    public boolean closeTopFragment() {
        if (getChildCount() <= 1) {
            return false;
        }
        if (isScrollerFinished()) {
            // slideAllowed is false while a pop animation is running, which blocks a second close
            // until PopAnimationListener removes the view.
            if (!slideAllowed) {
                return true;
            }
            if (edgeSwipeEnabled) {
                // A fragment that supplies an exit animation resource is animated out with it.
                // Without one, the view slides out through settleOnCurrent.
                int anim = stateChangeListener.getTopFragment().onCreateAnimation(false);
                if (anim != 0) {
                    slideAllowed = false;
                    final View target = getChildAt(getChildCount() - 1);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), anim);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new PopAnimationListener(target));
                    target.startAnimation(animation);
                } else {
                    settleOnCurrent();
                }
            }
        }
        return true;
    }


    @Override
    public void setScrollRightEnabled(boolean enabled) {
        scrollRightEnabled = enabled;
    }


    @Override
    public void setEdgeSwipeEnabled(boolean enabled) {
        edgeSwipeEnabled = enabled;
    }


    /**
     * Moves the activity's content view into this container and puts this container where that
     * content view was, filling its parent.
     */
    public void attachToActivity(Activity activity) {
        // move the activity's content view into this container
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView().
                findViewById(android.R.id.content);
        if (decor == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) decor.getParent();
        if (parent != null) {
            parent.removeView(decor);
            this.addView(decor);
        }
        parent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Start and end of the current settle, read by SlideAnimation. An end of 0 means the view
     * returns rather than closes.
     */
    private int animStartOffset = 0;
    private int animEndOffset = 0;
    protected int touchMode;

    private boolean swipeEnabled = true;
    private boolean scrollRightEnabled = true;
    private boolean edgeSwipeEnabled = true;
    boolean interactive = true;
    boolean shadowEnabled = true;
    boolean slideAllowed = true;

    /**
     * Swiping
     */
    private boolean swipeStarted = false;
    private boolean pinned = false;

    private boolean pendingChildEvent = false;

    /**
     * Hash of the top child at the moment tracking began; -1 means none has been recorded.
     */
    private int touchedChildHash = -1;

    @Override
    public int getAnimDuration() {
        return animDuration;
    }


    public boolean isScrollerFinished() {
        return scroller.isDone();
    }


    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }


    public void setPlaceholderView(View view) {
        placeholderView = view;
    }


    /**
     * Slides the top view fully out from its current offset. It does nothing while a settle runs,
     * when there are no children, or when the offset is negative.
     */
    protected void settleOnCurrent() {
        if (!isScrollerFinished()) {
            return;
        }
        if (getChildCount() <= 0) {
            return;
        }
        int settleOffset;

        if (useTranslationForSwipe()) {
            settleOffset = Math.round(getChildAt(getChildCount() - 1).getX());

        } else {
            settleOffset = -getChildAt(getChildCount() - 1).getScrollX();
        }
        if (settleOffset >= 0) {
            if (useTranslationForSwipe()) {
                animateTo(settleOffset, viewWidth - settleOffset, 0, 0);
            } else {
                animateTo(settleOffset, -viewWidth - settleOffset, 0, 0);
            }
        }
        // Shadows stay off below API level 19 after this call.
        shadowEnabled = Build.VERSION.SDK_INT < 19 ? false : true;
    }


    /**
     * Returns the container to MODE_NONE and releases the velocity tracker; a new one is obtained
     * on the next DOWN or MOVE.
     */
    protected void resetTouchTracking() {
        touchMode = MODE_NONE;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
    }


    private boolean dispatchLocked = false;

    /**
     * Drags the top view horizontally and, on release, hands the velocity to finishSwipe. Events
     * that pass the early checks are always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Touching the moving view during a settle stops the animation where it is, so the
            // drag continues from that offset.
            if (scroller != null && !scroller.isDone() && isTouchInsideEdge(x, y)) {
                cancelPendingAnimation();
            }
            lastTouchX = x;

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);

            }
        }
        if (!interactive || stateChangeListener == null || getChildCount() == 0) {
            if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                APP.setEnableScrollToRight(true);
            }
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            scrollLocked = false;
            swipeStarted = false;
        }

        if (!APP.getEnableScrollToRigh() || !edgeSwipeEnabled || !scrollRightEnabled) {
            if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                APP.setEnableScrollToRight(true);
            }
            return super.onTouchEvent(ev);
        }

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isDone() && isTouchInsideEdge(x, y)) {
                    cancelPendingAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint.x = (int) ev.getX();
                movePoint.y = (int) ev.getY();
                View top = getChildAt(getChildCount() - 1);
                if (scroller.isDone() || isTouchInsideEdge(x, y)) {
                    if (touchMode != MODE_NONE) {
                        // The top child changed since tracking began, so a mostly horizontal
                        // gesture with the new top at rest is forwarded to that child instead of
                        // moving it.
                        if (top.hashCode() != touchedChildHash) {
                            int distance = Util.calculateA2B(downPoint, movePoint);
                            float gradient = Util.calculateGradient(downPoint, movePoint);
                            if (distance < touchSlop) {
                                break;
                            }
                            if (swipeStarted || Math.abs(gradient) < 2.0f) {
                                if ((useTranslationForSwipe() && top.getX() == 0)
                                        || (!useTranslationForSwipe() && top.getScrollX() == 0)) {
                                    // the top child is not moved, so it gets the gesture itself
                                    swipeStarted = true;
                                    lastTouchX = x;
                                    // The child is first sent a single synthetic DOWN, shifted
                                    // right by twice touchSlop, before the current MOVE;
                                    // pendingChildEvent makes sure that happens only once per
                                    // gesture.
                                    if (pendingChildEvent) {
                                        pendingChildEvent = false;
                                        MotionEvent event = MotionEvent.obtain(ev);
                                        event.setLocation(event.getX() + touchSlop * 2, event.getY());
                                        event.setAction(MotionEvent.ACTION_DOWN);
                                        top.dispatchTouchEvent(event);
                                        event.recycle();
                                    }
                                    return top.dispatchTouchEvent(ev);
                                }
                            }
                        } else {
                            pendingChildEvent = false;
                        }
                    }
                    float dx = x - lastTouchX;
                    lastTouchX = x;
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(ev);
                    float left;
                    if (useTranslationForSwipe()) {
                        left = top.getX();
                    } else {
                        left = -top.getScrollX();
                    }
                    float newLeft = left + dx;
                    // Moves that would take the view outside 0 to viewWidth are dropped, not
                    // clamped. For example, with viewWidth 1080, left 1070 and dx 20, newLeft is
                    // 1090 and the move is ignored.
                    if (left < 0 || newLeft > viewWidth || newLeft < 0 || dx == 0) {
                        break;
                    }
                    if (stateChangeListener != null) {
                        stateChangeListener.setAnimating(true);
                    }
                    if (useTranslationForSwipe()) {
                        top.setX(left + dx);

                    } else {
                        // Scroll mode negates dx because a negative scroll shifts content right.
                        top.scrollBy((int) -dx, 0);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                VelocityTracker tracker = this.velocityTracker;
                int vX = 0;
                int vY = 0;
                if (tracker != null) {
                    tracker.addMovement(ev);
                    // Velocity in pixels per second; without a tracker, the release settles by
                    // position alone.
                    tracker.computeCurrentVelocity(1000);
                    vX = (int) tracker.getXVelocity();
                    vY = (int) tracker.getYVelocity();
                }
                finishSwipe(vX, vY);
                touchMode = MODE_NONE;
                break;
        }
        return true;
    }


    /**
     * Captures the decor view's first child's left margin for placeholder placement. Any failure,
     * such as a non-Activity context or non-FrameLayout params, is ignored and the previous value
     * is kept.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            ViewGroup contentView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getChildAt(0).getLayoutParams();
            leftMarginOffset = lp.leftMargin;
        } catch (Throwable e) {
        }

        super.onLayout(changed, l, t, r, b);
    }


    /**
     * Finishes a pop started by closeTopFragment: once the exit animation ends, it removes the top
     * view and allows sliding again.
     */
    private class PopAnimationListener implements Animation.AnimationListener {

        private View target;


        public PopAnimationListener(View target) {
            this.target = target;
        }

        /**
         * The removal is posted to the parent's queue so it runs after the animation callback
         * returns. It removes whatever is on top at that moment, which may not be the animated
         * target.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            ((ViewGroup) getParent()).post(new Runnable() {
                @Override
                public void run() {
                    if (getChildCount() > 1) {
                        final View view = getChildAt(getChildCount() - 1);
                        if (view != null) {
                            view.clearAnimation();
                        }
                        if (view != target) {
                            // If a different view is on top than the one animated, lower children
                            // are marked for a full redraw.
                            needsRedraw = true;
                        }
                        removeViewInLayout(view);
                        slideAllowed = true;
                    }
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }


        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

}

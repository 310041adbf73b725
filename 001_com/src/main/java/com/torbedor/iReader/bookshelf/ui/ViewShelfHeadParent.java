package com.torbedor.iReader.bookshelf.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * Holds the shelf's grid (or its list) under the shelf head. While the shelf shows its first row,
 * pulling down moves the content down (a negative scroll) up to sMaxPullDistance, to show what lies
 * above it; letting go settles either fully pulled or back at 0. The listener hears how far the head
 * is pulled, 0 to 1.
 */
public class ViewShelfHeadParent extends FrameLayout implements OnThemeChangedListener {

    /** Told how far the head is pulled down: 0 closed, 1 fully pulled. */
    public interface OnScrollProgressListener {
        void onProgress(float progress);
    }

    /** The band of the head above its bar; the head has none in this layout. */
    public static final int HEAD_TOP_HEIGHT = 0;
    /** The head's bar (the shelf title bar). */
    public static final int HEAD_BAR_HEIGHT = APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height);
    /** The whole head: the shelf's content starts below it. */
    public static final int HEAD_HEIGHT = HEAD_TOP_HEIGHT + HEAD_BAR_HEIGHT;
    /** How far the head can be pulled down. */
    public static final int MAX_PULL_DISTANCE = Util.dipToPixel2(APP.getAppContext(), 120);
    /**
     * Shared by every instance and read on each move, so a change applies to all heads at once; at
     * 0 the clamp allows no pull and no progress is reported.
     */
    public static int sMaxPullDistance = MAX_PULL_DISTANCE;

    private static final long SETTLE_DURATION = 200L;

    private OnScrollProgressListener scrollListener;
    private Activity activity;
    private AbsListView shelfView;
    private RecyclerView recyclerView;
    private boolean headEnabled = true;
    private boolean headRecommendShown;
    private float lastY;
    private float downY;
    private boolean pulling;
    private int touchSlop;
    private ValueAnimator settleAnimator;

    public ViewShelfHeadParent(Context context) {
        this(context, null);
    }

    public ViewShelfHeadParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Moves shorter than this stay with the child, so taps and small jitters on the grid are
        // not taken as a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void init(Activity activity) {
        this.activity = activity;
        refreshTheme();
    }

    public void setHeadScrollListener(OnScrollProgressListener listener) {
        this.scrollListener = listener;
    }

    /** The shelf grid whose first row decides whether a pull may start. */
    public void attachShelfView(AbsListView shelfView) {
        this.shelfView = shelfView;
    }

    /** The shelf list (list mode) whose top decides whether a pull may start. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Off while the shelf is edited: the head then cannot be pulled. */
    public void setHeadEnabled(boolean enabled) {
        this.headEnabled = enabled;
    }

    public void setHeadRecommendShown(boolean shown) {
        this.headRecommendShown = shown;
    }

    /** Back to closed, with nothing shown above the content. */
    public void resetHead() {
        // The settle animation is stopped first, or its next frame would scroll the content away
        // from 0 again.
        cancelSettle();
        headRecommendShown = false;
        scrollTo(0, 0);
    }

    /** How far the head is pulled down, in pixels. */
    public int getOffset() {
        // The content scrolls to negative Y when pulled, e.g. a scroll Y of -120 is an offset of
        // 120.
        return -getScrollY();
    }

    /** Jumps to the scroll position at once. */
    public void scrollToY(int y) {
        cancelSettle();
        scrollTo(0, y);
    }

    /** Moves to the scroll position in a short animation. */
    public void scrollToOffset(int y) {
        cancelSettle();
        // The animation starts from wherever the content is now, so a settle begun mid-pull
        // continues smoothly.
        settleAnimator = ValueAnimator.ofInt(getScrollY(), y);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        settleAnimator.start();
    }

    public void refreshTheme() {
        setBackgroundColor(APP.getResources().getColor(R.color.main_color_base));
        invalidate();
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        refreshTheme();
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private boolean isContentAtTop() {
        // Only the view that is this layout's child decides; the list is checked before the grid.
        if (recyclerView != null && recyclerView.getParent() == this) {
            return !recyclerView.canScrollVertically(-1);
        }
        if (shelfView != null && shelfView.getParent() == this) {
            // An empty grid counts as at the top, so the head can still be pulled.
            if (shelfView.getChildCount() == 0) {
                return true;
            }
            View first = shelfView.getChildAt(0);
            // The first position being visible is not enough: its row must also not be partly
            // scrolled under the top padding.
            return shelfView.getFirstVisiblePosition() == 0 && first.getTop() >= shelfView.getPaddingTop();
        }
        // With neither view attached here, a pull may always start.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the head is disabled, every touch goes to the children untouched.
        if (!headEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // downY fixes where the gesture began for the slop check; lastY is the reference
                // for each later move step.
                downY = lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not the last move, so slow drags still pass the
                // slop.
                float dy = ev.getY() - downY;
                // A pull starts on a downward move at the top, or on any vertical move while the
                // head is already pulled.
                if (Math.abs(dy) > touchSlop && ((dy > 0 && isContentAtTop()) || getScrollY() < 0)) {
                    pulling = true;
                    // lastY is reset here, so the distance spent passing the slop does not jump
                    // the content.
                    lastY = ev.getY();
                    // Returning true takes the gesture: the child receives ACTION_CANCEL and the
                    // rest arrives in onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger at half speed, between closed and fully pulled.
                int delta = (int) ((lastY - ev.getY()) / 2);
                lastY = ev.getY();
                // Clamped to -sMaxPullDistance..0, e.g. with 360: a scroll of -350 and a delta of
                // -20 gives -360, and 0 with a delta of +10 stays 0.
                int y = Math.max(-sMaxPullDistance, Math.min(0, getScrollY() + delta));
                scrollTo(0, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Past half the distance it settles fully pulled: with 360, a scroll of -200 goes
                // to -360 and -100 goes back to 0.
                scrollToOffset(getScrollY() < -sMaxPullDistance / 2 ? -sMaxPullDistance : 0);
                return true;
            default:
                // Other actions, such as a second finger, are swallowed while pulling, so no child
                // sees them.
                return true;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The sMaxPullDistance check keeps the division below from dividing by zero.
        if (scrollListener != null && sMaxPullDistance > 0) {
            // E.g. a scroll of -180 with 360 gives 0.5; a positive scroll clamps to 0.
            float progress = Math.max(0f, Math.min(1f, -t / (float) sMaxPullDistance));
            scrollListener.onProgress(progress);
        }
    }
}

package com.torbedor.iReader.task.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.read.TtsNew.floatView.FloatBookInfo;
import com.torbedor.iReader.task.listener.OnFloatDraggableListener;

/**
 * A view that floats over the pages (the listen task ring, the player and continue-reading
 * floats). While dragging is supported it can be dragged inside posLeft..posRight and
 * posTop..posBottom of its parent (0 means the parent's edge) and snaps to the nearer side when
 * let go; updateLayoutSide tells the subclass which side that is. The book callbacks are there
 * for the floats that show a book and do nothing here.
 */
public class FloatingLayout extends FrameLayout {

    /** The distance the floats keep from the bottom edge. */
    public static int MARGIN_BOTTOM_EDGE = dp(80);

    protected int posLeft;
    protected int posRight;
    protected int posTop;
    protected int posBottom;

    /** The content the subclass inflates into the float. */
    protected View mCustomerView;

    private boolean supportDrag = true;
    private boolean dragging;
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private final int touchSlop;
    private OnFloatDraggableListener draggableListener;

    public FloatingLayout(Context context) {
        this(context, null);
    }

    public FloatingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movement within the system touch slop stays a tap, so small finger jitter still clicks.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private static int dp(int value) {
        // Uses the system density, not the context's. Adding 0.5 rounds to the nearest pixel, so 3
        // dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The layout params the float is added with.
     */
    protected FrameLayout.LayoutParams createLayoutParams() {
        return getDefaultLayoutParams();
    }

    protected FrameLayout.LayoutParams getDefaultLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // MARGIN_BOTTOM_EDGE is read when the params are built, so changing it affects only params
        // built afterwards.
        params.bottomMargin = MARGIN_BOTTOM_EDGE;
        return params;
    }

    public void updateLayoutParams() {
        // Resets to the default params even when a subclass overrides createLayoutParams.
        setLayoutParams(getDefaultLayoutParams());
    }

    /**
     * The float was let go nearer the left (true) or right side.
     */
    public void updateLayoutSide(boolean newSideLeft) {
    }

    public void updateSupportDragStatus(boolean support) {
        supportDrag = support;
    }

    public void setOnFloatDraggableListener(OnFloatDraggableListener listener) {
        draggableListener = listener;
    }

    public boolean hasValidBook() {
        return false;
    }

    public void updateInfo(FloatBookInfo info) {
    }

    public void updateEventParam(String page) {
    }

    public void onNightChange() {
    }

    public void onProgressChange(float progress) {
    }

    public void onShow() {
    }

    public void onRelease() {
    }

    public void switchToShowStyle() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With dragging off, touches take the normal FrameLayout path and children get their
        // clicks.
        if (!supportDrag) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start is also recorded here, because when a child takes the down,
                // onTouchEvent never sees it.
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the slop on either axis the gesture becomes a drag. Returning true takes
                // the rest of the gesture from the child, which gets a cancel.
                if (Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop) {
                    setDragging(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!supportDrag) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                // Returning true makes the following moves and the up come here even when no child
                // takes the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The slop is checked again here, because when no child took the down, later
                // events skip onInterceptTouchEvent.
                if (!dragging && (Math.abs(event.getRawX() - downRawX) > touchSlop
                        || Math.abs(event.getRawY() - downRawY) > touchSlop)) {
                    setDragging(true);
                }
                if (dragging) {
                    // Offsets are taken in raw screen coordinates, because view-relative
                    // coordinates shift as the float itself moves.
                    moveTo(startX + event.getRawX() - downRawX, startY + event.getRawY() - downRawY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A drag ends in a snap and never also counts as a click.
                    snapToSide();
                    setDragging(false);
                    return true;
                }
                // A cancel without a drag does nothing. Only a tap that ends in an up clicks.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void setDragging(boolean dragging) {
        // The listener hears only real changes, not every move.
        if (this.dragging != dragging) {
            this.dragging = dragging;
            if (draggableListener != null) {
                draggableListener.onDraggingStatus(dragging);
            }
        }
    }

    private void moveTo(float translationX, float translationY) {
        View parent = (View) getParent();
        // Without a parent there are no bounds, so the offset is applied unclamped.
        if (parent == null) {
            setTranslationX(translationX);
            setTranslationY(translationY);
            return;
        }
        float left = getLeft() + translationX;
        float top = getTop() + translationY;
        // For example, with a parent 1080 wide, a float 200 wide and both insets 0, left is kept
        // within 0..880.
        float maxLeft = parent.getWidth() - posRight - getWidth();
        float maxTop = parent.getHeight() - posBottom - getHeight();
        // When the float is larger than the allowed span, that axis is left unclamped.
        if (maxLeft >= posLeft) {
            left = Math.max(posLeft, Math.min(maxLeft, left));
        }
        if (maxTop >= posTop) {
            top = Math.max(posTop, Math.min(maxTop, top));
        }
        // Clamping works on the laid-out position plus the translation, then converts the result
        // back to a translation.
        setTranslationX(left - getLeft());
        setTranslationY(top - getTop());
    }

    /**
     * After the float changed its size, keeps it inside posLeft..posRight and posTop..posBottom.
     */
    protected void updateSize() {
        // Re-clamps the current offset against the new size.
        moveTo(getTranslationX(), getTranslationY());
    }

    /**
     * Snaps the float to the nearer side, as when a drag is let go.
     */
    protected void moveToEdge() {
        snapToSide();
    }

    private void snapToSide() {
        View parent = (View) getParent();
        if (parent == null) {
            // Without a parent there is nothing to snap against, and updateLayoutSide is not
            // called.
            return;
        }
        float centerX = getLeft() + getTranslationX() + getWidth() / 2f;
        // Decided by the float's centre. A centre exactly at the middle snaps right.
        boolean left = centerX < parent.getWidth() / 2f;
        // The vertical offset is saved first and restored after updateLayoutSide, so a subclass
        // that resets translation there keeps the dragged height.
        float y = getTranslationY();
        // Only the horizontal offset is cleared. The subclass places the float at the chosen side
        // in updateLayoutSide.
        setTranslationX(0);
        updateLayoutSide(left);
        setTranslationY(y);
    }
}

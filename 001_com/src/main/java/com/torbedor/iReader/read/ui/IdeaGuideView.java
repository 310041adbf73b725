package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A guide laid over the whole screen: the screen is dimmed, the target view is left clear (a
 * rounded rectangle around it, or no hole with the NONE shape), and a guide picture is placed
 * above or below the target. A tap anywhere tells the click listener. Built with {@link Builder}.
 */
public class IdeaGuideView extends RelativeLayout {

    /** On which side of the target the guide picture sits. */
    public enum Direction {
        TOP, BOTTOM
    }

    /** The hole left around the target. */
    public enum MyShape {
        NONE, RECTANGULAR
    }

    /** Told when the guide is tapped. */
    public interface OnGuideClickListener {
        void onClickedGuideView();
    }

    private View mTargetView;
    private View mGuideView;
    private Direction mDirection = Direction.BOTTOM;
    private MyShape mShape = MyShape.RECTANGULAR;
    private int mRadius;
    private int mOffsetX;
    private int mOffsetY;
    private int mBackgroundColor = 0xCC000000;
    private OnGuideClickListener mListener;
    private boolean mShown;
    private boolean mClosed;
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mHole = new RectF();

    private IdeaGuideView(Context context) {
        super(context);
        // RelativeLayout skips onDraw by default; without this the dim and the hole would never be
        // drawn.
        setWillNotDraw(false);
        // A software layer gives the view its own bitmap, so the CLEAR paint makes the hole
        // transparent instead of clearing to black.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The whole overlay takes clicks, including taps inside the hole, so the target under it
        // gets none while the guide is up.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickedGuideView();
                }
            }
        });
    }

    /** Whether the guide is on the screen. */
    public boolean isShowing() {
        // dismiss removes the view from its parent, so a dismissed guide reports not showing.
        return getParent() != null && getVisibility() == VISIBLE;
    }

    /** Marks the guide as closed by the page (not by the user), so it is not offered again now. */
    public void setClosed(boolean closed) {
        mClosed = closed;
    }

    public boolean isClosed() {
        return mClosed;
    }

    /** Marks the guide as seen by the user. */
    public void markShown(boolean shown) {
        mShown = shown;
    }

    public boolean isMarkedShown() {
        return mShown;
    }

    /** Lays the guide over the screen of the target's activity. */
    public void show() {
        // A guide closed by the page, or one whose builder was released (target null), never
        // shows.
        if (mClosed || mTargetView == null) {
            return;
        }
        Activity activity = findActivity(mTargetView.getContext());
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Calling show again adds no second copy; it only re-places the guide picture.
        if (getParent() == null) {
            decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
        placeGuide();
    }

    /** Takes the guide off the screen. */
    public void hide() {
        dismiss();
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private void placeGuide() {
        int[] self = new int[2];
        getLocationOnScreen(self);
        int[] target = new int[2];
        mTargetView.getLocationOnScreen(target);
        // The hole is in this view's coordinates. A target at (40, 300) on screen with this view
        // at (0, 75) gives a hole starting at (40, 225).
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        mHole.set(left, top, left + mTargetView.getWidth(), top + mTargetView.getHeight());
        if (mGuideView != null) {
            // The guide picture is moved into this view once. The width and height from its own
            // params are kept, or it wraps when it has none.
            if (mGuideView.getParent() != this) {
                if (mGuideView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mGuideView.getParent()).removeView(mGuideView);
                }
                ViewGroup.LayoutParams given = mGuideView.getLayoutParams();
                LayoutParams lp = new LayoutParams(given != null ? given.width : LayoutParams.WRAP_CONTENT,
                        given != null ? given.height : LayoutParams.WRAP_CONTENT);
                addView(mGuideView, lp);
            }
            LayoutParams lp = (LayoutParams) mGuideView.getLayoutParams();
            lp.leftMargin = (int) mHole.left + mOffsetX;
            if (mDirection == Direction.TOP) {
                lp.addRule(ALIGN_PARENT_BOTTOM);
                // With TOP the picture hangs from the bottom edge. At height 1900 and hole top 600
                // the margin is 1300 plus the Y offset; the max keeps it from going below 0.
                lp.bottomMargin = Math.max(0, getHeight() - (int) mHole.top) + mOffsetY;
            } else {
                // With BOTTOM the picture starts at the hole's bottom, moved further down by the Y
                // offset.
                lp.topMargin = (int) mHole.bottom + mOffsetY;
            }
            mGuideView.setLayoutParams(lp);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The hole depends on this view's own position, known only after layout. Posting re-places
        // the guide after the pass, not during it.
        if (changed && mTargetView != null && mGuideView != null && mGuideView.getParent() == this) {
            post(new Runnable() {
                @Override
                public void run() {
                    placeGuide();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        // With NONE, or while the hole is still empty, the whole screen stays dimmed.
        if (mShape == MyShape.RECTANGULAR && !mHole.isEmpty()) {
            canvas.drawRoundRect(mHole, mRadius, mRadius, mClearPaint);
        }
        super.onDraw(canvas);
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrapper contexts down to the activity; a context with no activity under it
        // yields null, and show then does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Sets up one guide. */
    public static class Builder {
        private IdeaGuideView mGuide;

        private Builder(Context context) {
            mGuide = new IdeaGuideView(context);
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            mGuide.mTargetView = target;
            return this;
        }

        public Builder setCustomGuideView(View guideView) {
            mGuide.mGuideView = guideView;
            return this;
        }

        public Builder setDirection(Direction direction) {
            mGuide.mDirection = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            mGuide.mShape = shape;
            return this;
        }

        public Builder setRadius(int radius) {
            mGuide.mRadius = radius;
            return this;
        }

        /** How far the guide picture sits from the target's left edge and from its top or bottom. */
        public Builder setOffset(int x, int y) {
            mGuide.mOffsetX = x;
            mGuide.mOffsetY = y;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            mGuide.mBackgroundColor = color;
            return this;
        }

        public Builder setOnGuideClickListener(OnGuideClickListener listener) {
            mGuide.mListener = listener;
            return this;
        }

        public IdeaGuideView build() {
            return mGuide;
        }

        /** Lets go of the guide once it is done with, so the builder holds no views. */
        public void release() {
            // With the target gone, later show calls return at once. After release, build returns
            // null.
            if (mGuide != null) {
                mGuide.mListener = null;
                mGuide.mTargetView = null;
                mGuide.mGuideView = null;
            }
            mGuide = null;
        }
    }
}

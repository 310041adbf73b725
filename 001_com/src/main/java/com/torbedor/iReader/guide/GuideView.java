package com.torbedor.iReader.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide laid over the whole activity: the screen is dimmed with the mask color, a hole (a circle
 * or a rounded rectangle) is cut around the anchor view, and the tip view stands beside the hole on
 * the chosen side, moved by the offset. A tap tells the click listener and, with dismiss on touch,
 * hides the guide; {@link #show()} puts a hidden guide back.
 */
public class GuideView extends FrameLayout {

    /** The side of the anchor the tip view stands on. */
    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /** The shape of the hole around the anchor. */
    public enum MyShape {
        CIRCULAR, RECTANGULAR
    }

    public interface ClickListener {
        void onClickedGuideView();
    }

    private final Activity mActivity;
    private View mAnchorView;
    private View mTipView;
    private Direction mDirection = Direction.BOTTOM;
    private MyShape mShape = MyShape.CIRCULAR;
    private int mRadius;
    private int mOffsetX;
    private int mOffsetY;
    private int mMaskColor = 0xCC000000;
    private boolean mDismissOnTouch;
    private ClickListener mClickListener;

    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mHole = new RectF();
    private final int[] mLocation = new int[2];
    private Bitmap mMaskBitmap;

    private GuideView(Activity activity) {
        super(activity);
        mActivity = activity;
        setWillNotDraw(false);
        mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    /** Adds the guide over the activity's content, or shows it again after a hide. */
    public void show() {
        if (mActivity == null || mActivity.isFinishing() || mActivity.getWindow() == null) {
            return;
        }
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
        requestLayout();
        invalidate();
    }

    /** Hides the guide; it stays built and can be shown again. */
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mClickListener != null) {
                mClickListener.onClickedGuideView();
            }
            if (mDismissOnTouch) {
                hide();
            }
        }
        return true;
    }

    /** The hole around the anchor, in this view's coordinates. */
    private void measureHole() {
        mHole.setEmpty();
        if (mAnchorView == null) {
            return;
        }
        int[] own = new int[2];
        getLocationOnScreen(own);
        mAnchorView.getLocationOnScreen(mLocation);
        float left = mLocation[0] - own[0];
        float top = mLocation[1] - own[1];
        float right = left + mAnchorView.getWidth();
        float bottom = top + mAnchorView.getHeight();
        if (mShape == MyShape.CIRCULAR) {
            float cx = (left + right) / 2f;
            float cy = (top + bottom) / 2f;
            float r = mRadius > 0 ? mRadius : Math.max(mAnchorView.getWidth(), mAnchorView.getHeight()) / 2f;
            mHole.set(cx - r, cy - r, cx + r, cy + r);
        } else {
            mHole.set(left, top, right, bottom);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measureHole();
        if (mTipView == null || mTipView.getParent() != this || mHole.isEmpty()) {
            return;
        }
        int w = mTipView.getMeasuredWidth();
        int h = mTipView.getMeasuredHeight();
        int x;
        int y;
        switch (mDirection) {
            case TOP:
                x = (int) (mHole.centerX() - w / 2f);
                y = (int) (mHole.top - h);
                break;
            case LEFT:
                x = (int) (mHole.left - w);
                y = (int) (mHole.centerY() - h / 2f);
                break;
            case RIGHT:
                x = (int) mHole.right;
                y = (int) (mHole.centerY() - h / 2f);
                break;
            case BOTTOM:
            default:
                x = (int) (mHole.centerX() - w / 2f);
                y = (int) mHole.bottom;
                break;
        }
        x += mOffsetX;
        y += mOffsetY;
        mTipView.layout(x, y, x + w, y + h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            if (mMaskBitmap == null || mMaskBitmap.getWidth() != width || mMaskBitmap.getHeight() != height) {
                mMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas mask = new Canvas(mMaskBitmap);
            mask.drawColor(0, PorterDuff.Mode.CLEAR);
            mask.drawColor(mMaskColor);
            if (!mHole.isEmpty()) {
                if (mShape == MyShape.CIRCULAR) {
                    mask.drawCircle(mHole.centerX(), mHole.centerY(), mHole.width() / 2f, mHolePaint);
                } else {
                    mask.drawRoundRect(mHole, mRadius, mRadius, mHolePaint);
                }
            }
            canvas.drawBitmap(mMaskBitmap, 0, 0, null);
        }
        super.dispatchDraw(canvas);
    }

    public static class Builder {

        private final GuideView mGuideView;

        private Builder(Activity activity) {
            mGuideView = new GuideView(activity);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder setAnchorView(View anchor) {
            mGuideView.mAnchorView = anchor;
            return this;
        }

        public Builder setTipView(View tip) {
            mGuideView.mTipView = tip;
            return this;
        }

        public Builder setDirection(Direction direction) {
            mGuideView.mDirection = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            mGuideView.mShape = shape;
            return this;
        }

        public Builder setRadius(int radius) {
            mGuideView.mRadius = radius;
            return this;
        }

        public Builder setOffset(int x, int y) {
            mGuideView.mOffsetX = x;
            mGuideView.mOffsetY = y;
            return this;
        }

        public Builder setMaskColor(int color) {
            mGuideView.mMaskColor = color;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismiss) {
            mGuideView.mDismissOnTouch = dismiss;
            return this;
        }

        public Builder setClickListener(ClickListener listener) {
            mGuideView.mClickListener = listener;
            return this;
        }

        /** Puts the tip view into the guide; the guide is shown by {@link #show()}. */
        public GuideView build() {
            View tip = mGuideView.mTipView;
            if (tip != null && tip.getParent() != mGuideView) {
                if (tip.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tip.getParent()).removeView(tip);
                }
                mGuideView.addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            return mGuideView;
        }

        public void show() {
            build().show();
        }
    }
}

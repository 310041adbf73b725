package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A book picture shown full screen in the reader's gallery. It can open out of the spot the
 * picture had on the page ({@link #setImageViewRect}, {@link #setStartingPosition} and
 * {@link #setInitalScale} give that spot) and shrinks back into it on {@link #dismiss()}. Two
 * fingers zoom, one finger moves a zoomed picture, a double tap zooms in or back; a single tap on
 * the unzoomed picture closes it. {@link #mStartingScale} is the scale that fits the picture to
 * the view and {@link #mScaleAdjust} the scale now; the listener hears when the picture leaves
 * or comes back to the fitted scale (the gallery hides or shows its captions then), and when it
 * has opened or closed. {@link #setImageViewBgNinePath} gives a frame drawn under the picture.
 */
public class PinchImageView extends AppCompatImageView {

    /**
     * Share show and hide follow the fitted scale being regained or left. Dismiss comes after
     * closing, and show after opening.
     */
    public interface onImageViewStateChangeListener {
        void onShareShow();

        void onShareHide();

        void onImageViewDismiss();

        void onImageViewShow();
    }

    private static final long DURATION = 300;
    /**
     * Zoom is kept between half and four times the fitted scale (see clamp).
     */
    private static final float MAX_ZOOM = 4f;

    public float mStartingScale = 1f;
    public float mScaleAdjust = 1f;

    private boolean mHasOpenAnim;
    private boolean mNeedAnimationOnShow;
    private Rect mSourceRect;
    private Bitmap mFrame;
    private float mStartX;
    private float mStartY;
    /**
     * -1 means there is no initial scale. The open and close animations run only when it is above
     * 0.
     */
    private float mInitialScale = -1f;
    private onImageViewStateChangeListener mListener;

    private final Matrix mMatrix = new Matrix();
    private float mTransX;
    private float mTransY;
    private boolean mLaidOut;
    private boolean mDismissing;
    private ValueAnimator mAnimator;
    private final RectF mBounds = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PinchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // clamp keeps a pinch within 0.5x to 4x of the fitted scale.
                float scale = clamp(mScaleAdjust * detector.getScaleFactor());
                zoomAround(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Panning works only while zoomed past the fit; at the fitted scale a scroll does
                // nothing.
                if (mScaleAdjust > mStartingScale) {
                    mTransX -= dx;
                    mTransY -= dy;
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed picture goes back to the centred fit. Otherwise it zooms to 2x the fit
                // and keeps the tapped point under the finger. For example, a tap at x 300 with
                // mTransX 0 going from scale 1 to 2 gives mTransX -300.
                float target = mScaleAdjust > mStartingScale ? mStartingScale : clamp(mStartingScale * 2);
                animateTo(target, target == mStartingScale ? centerX(target) : e.getX() - (e.getX() - mTransX) * target / mScaleAdjust,
                        target == mStartingScale ? centerY(target) : e.getY() - (e.getY() - mTransY) * target / mScaleAdjust, null);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap closes the picture only when it is not zoomed in.
                if (mScaleAdjust <= mStartingScale) {
                    dismiss();
                }
                return true;
            }
        });
    }

    public void setisHasOpenAnim(boolean hasOpenAnim) {
        mHasOpenAnim = hasOpenAnim;
    }

    public void setisNeedAnimationOnShow(boolean need) {
        mNeedAnimationOnShow = need;
    }

    public void setImageViewRect(Rect rect) {
        mSourceRect = rect;
    }

    public void setImageViewBgNinePath(Bitmap frame) {
        mFrame = frame;
        invalidate();
    }

    public void setStartingPosition(float x, float y) {
        mStartX = x;
        mStartY = y;
    }

    public void setInitalScale(float scale) {
        mInitialScale = scale;
    }

    public void setonImageViewStateChangeListener(onImageViewStateChangeListener listener) {
        mListener = listener;
    }

    /** Closes the picture: back into its spot on the page when it has one, then the listener hears. */
    public void dismiss() {
        // mDismissing is never reset, so after the first call further calls and all touches are
        // ignored.
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onImageViewDismiss();
                }
            }
        };
        Drawable d = getDrawable();
        if (mHasOpenAnim && mInitialScale > 0 && d != null) {
            // Shrinks back so the picture's centre lands on (mStartX, mStartY) at the initial
            // scale.
            animateTo(mInitialScale, mStartX - d.getIntrinsicWidth() * mInitialScale / 2,
                    mStartY - d.getIntrinsicHeight() * mInitialScale / 2, end);
        } else {
            end.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable d = getDrawable();
        // Wait until the drawable has a size and the view has been laid out.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return;
        }
        // The smaller ratio fits the whole picture. For example, a 1080x1920 view and a 540x1200
        // picture give min(2, 1.6) = 1.6.
        mStartingScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        // On later layouts the picture is re-fitted only when not zoomed in; a zoom in progress is
        // kept.
        if (mLaidOut) {
            if (mScaleAdjust <= mStartingScale) {
                mScaleAdjust = mStartingScale;
                mTransX = centerX(mStartingScale);
                mTransY = centerY(mStartingScale);
                apply();
            }
            return;
        }
        mLaidOut = true;
        // On the first layout the picture opens from its spot on the page, centred on the starting
        // position at the initial scale.
        if (mHasOpenAnim && mNeedAnimationOnShow && mInitialScale > 0) {
            mScaleAdjust = mInitialScale;
            mTransX = mStartX - d.getIntrinsicWidth() * mInitialScale / 2;
            mTransY = mStartY - d.getIntrinsicHeight() * mInitialScale / 2;
            apply();
            animateTo(mStartingScale, centerX(mStartingScale), centerY(mStartingScale), new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onImageViewShow();
                    }
                }
            });
        } else {
            mScaleAdjust = mStartingScale;
            mTransX = centerX(mStartingScale);
            mTransY = centerY(mStartingScale);
            apply();
            if (mListener != null) {
                mListener.onImageViewShow();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are swallowed while an animation runs and after dismiss.
        if (mDismissing || (mAnimator != null && mAnimator.isRunning())) {
            return true;
        }
        mScaleDetector.onTouchEvent(event);
        // The gesture detector is skipped during a pinch, so a two-finger move does not also pan
        // or count as a tap.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // A picture pinched below the fit (down to half) springs back when the fingers lift.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScaleAdjust < mStartingScale) {
            animateTo(mStartingScale, centerX(mStartingScale), centerY(mStartingScale), null);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is drawn before super so it lies under the picture. It is mapped through the
        // same matrix, so it follows zoom and pan.
        if (mFrame != null && !mFrame.isRecycled() && getDrawable() != null) {
            mBounds.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            mMatrix.mapRect(mBounds);
            canvas.drawBitmap(mFrame, null, mBounds, null);
        }
        super.onDraw(canvas);
    }

    private float clamp(float scale) {
        return Math.max(mStartingScale * 0.5f, Math.min(mStartingScale * MAX_ZOOM, scale));
    }

    private float centerX(float scale) {
        Drawable d = getDrawable();
        return d == null ? 0 : (getWidth() - d.getIntrinsicWidth() * scale) / 2;
    }

    private float centerY(float scale) {
        Drawable d = getDrawable();
        return d == null ? 0 : (getHeight() - d.getIntrinsicHeight() * scale) / 2;
    }

    private void zoomAround(float scale, float fx, float fy) {
        // Keeps the picture point under (fx, fy) in place. This must run before setScale, because
        // it uses the old mScaleAdjust.
        mTransX = fx - (fx - mTransX) * scale / mScaleAdjust;
        mTransY = fy - (fy - mTransY) * scale / mScaleAdjust;
        setScale(scale);
        apply();
    }

    /** Sets the scale and tells the listener when the picture leaves or comes back to the fitted scale. */
    private void setScale(float scale) {
        // Exact float equality is used. Animations end on exactly the target scale, so returning
        // to the fit is detected.
        boolean wasFitted = mScaleAdjust == mStartingScale;
        mScaleAdjust = scale;
        boolean fitted = mScaleAdjust == mStartingScale;
        if (mListener != null && wasFitted != fitted && !mDismissing) {
            if (fitted) {
                mListener.onShareShow();
            } else {
                mListener.onShareHide();
            }
        }
    }

    private void animateTo(final float scale, final float tx, final float ty, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final float fromScale = mScaleAdjust;
        final float fromX = mTransX;
        final float fromY = mTransY;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // The last frame uses the target itself rather than the interpolated value, so the
                // equality in setScale holds.
                setScale(f >= 1f ? scale : fromScale + (scale - fromScale) * f);
                mTransX = fromX + (tx - fromX) * f;
                mTransY = fromY + (ty - fromY) * f;
                apply();
                // end runs from the last update and not from an end listener, so a cancelled
                // animation never runs it.
                if (f >= 1f && end != null) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }

    private void apply() {
        mMatrix.reset();
        // Scale first, then translate: mTransX and mTransY are the view coordinates of the
        // picture's top-left corner.
        mMatrix.postScale(mScaleAdjust, mScaleAdjust);
        mMatrix.postTranslate(mTransX, mTransY);
        setImageMatrix(mMatrix);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}

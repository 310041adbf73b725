package com.torbedor.iReader.ui.extension.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The book-opening animation laid over the shelf: the cover grows from where it stands on the
 * shelf to fill the view (startAnim), and on return shrinks back onto the first point set
 * (endAnim). The listener hears the animation's end, which is when the caller opens the reader or
 * releases this view.
 */
public class OpenBookView extends View {

    /**
     * The length of both the opening and the closing animation, in milliseconds.
     */
    private static final long DURATION = 350;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF startRect = new RectF();
    private final RectF drawRect = new RectF();
    private final Point firstPoint = new Point();
    private boolean firstPointSet;
    private Bitmap cover;
    private float cornerRadius;
    private float progress;
    private ValueAnimator animator;

    public OpenBookView(Context context) {
        this(context, null);
    }

    public OpenBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** The shelf point the closing animation goes back to. */
    public void setFirstPoint(Point point) {
        if (point == null) {
            return;
        }
        firstPoint.set(point.x, point.y);
        firstPointSet = true;
    }

    public boolean isFirstPointSetted() {
        return firstPointSet;
    }

    /** Opens from the cover bitmap, width x height at (startX, startY). */
    public void startAnim(Animator.AnimatorListener listener, Bitmap cover, int width, int height, int startX, int startY, String path) {
        this.cover = cover;
        // The rectangle drawn when the bitmap is recycled gets square corners here.
        cornerRadius = 0;
        open(listener, width, height, startX, startY);
    }

    /** Opens from a cover of width x height with rounded corners at (startX, startY). */
    public void startAnim(Animator.AnimatorListener listener, int width, int height, float cornerRadius, int startX, int startY, String name) {
        this.cornerRadius = cornerRadius;
        open(listener, width, height, startX, startY);
    }

    private void open(Animator.AnimatorListener listener, int width, int height, int startX, int startY) {
        // Only the first opening fixes the return point. Later openings keep it until clearCache
        // clears firstPointSet.
        if (!firstPointSet) {
            setFirstPoint(new Point(startX, startY));
        }
        startRect.set(startX, startY, startX + width, startY + height);
        setVisibility(VISIBLE);
        run(0f, 1f, listener, false);
    }

    /** Closes back onto the first point at width x height. */
    public void endAnim(Animator.AnimatorListener listener, Bitmap cover, int width, int height, String path) {
        if (cover != null) {
            this.cover = cover;
        }
        // Closing starts from the current progress, so a close during an opening reverses from
        // where the cover is instead of jumping to full size.
        startRect.set(firstPoint.x, firstPoint.y, firstPoint.x + width, firstPoint.y + height);
        run(progress, 0f, listener, true);
    }

    /** Closes back onto the first point at the size it opened from (folderInfo: the folder it returns to). */
    public void endAnim(Animator.AnimatorListener listener, Object folderInfo) {
        // This keeps the width and height of the last opening and only moves the rectangle onto
        // the first point.
        startRect.offsetTo(firstPoint.x, firstPoint.y);
        run(progress, 0f, listener, true);
    }

    private void run(float from, float to, final Animator.AnimatorListener listener, final boolean hideAtEnd) {
        // cancel() still fires onAnimationEnd. The previous run's listener and its hide step
        // therefore run before the new run starts.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hideAtEnd) {
                    setVisibility(GONE);
                }
            }
        });
        // The caller's listener is added after the hide step, so on closing it hears the end once
        // the view is already GONE.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** Drops the cover bitmap and the first point. */
    public void clearCache() {
        // Cancel before resetting, so no late update writes progress back after it is set to 0.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        cover = null;
        firstPointSet = false;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when fully closed (progress 0) or before a start rectangle exists.
        if (progress <= 0f || startRect.isEmpty()) {
            return;
        }
        // Each edge moves from the start rectangle toward the view's edge. For example, left 100
        // at progress 0.5 gives 50.
        drawRect.set(lerp(startRect.left, 0, progress), lerp(startRect.top, 0, progress),
                lerp(startRect.right, getWidth(), progress), lerp(startRect.bottom, getHeight(), progress));
        // The corners straighten as the cover grows, reaching radius 0 at progress 1.
        float radius = cornerRadius * (1f - progress);
        if (cover != null && !cover.isRecycled()) {
            canvas.drawBitmap(cover, null, drawRect, paint);
        } else {
            canvas.drawRoundRect(drawRect, radius, radius, paint);
        }
    }

    private static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }
}

package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A book cover as a drawable: the default bitmap until the cover is there, then the cover
 * (scaled to fill, rounded when a radius is given). setCoverAnim fades the cover in over the
 * default. mCoverPath is the cache path the cover belongs to, so late answers for another book can
 * be told apart.
 */
public class DrawableCover extends Drawable {

    private static final long FADE_DURATION = 300;

    /**
     * Set by the loader so a cover that arrives late can be compared with the path this drawable
     * now stands for.
     */
    public String mCoverPath;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Bitmap mBackground;
    private Bitmap mDefaultBitmap;
    private Bitmap mCover;
    private final float mRadius;
    private int mCoverAlpha = 255;
    private ValueAnimator mAnimator;

    /**
     * @param background drawn under everything (may be null)
     * @param defaultBitmap shown until the cover is set
     * @param cover the cover, if already loaded
     * @param radius corner radius in pixels, or -1 for square corners
     */
    public DrawableCover(Context context, Bitmap background, Bitmap defaultBitmap, Bitmap cover, int radius) {
        mBackground = background;
        mDefaultBitmap = defaultBitmap;
        mCover = cover;
        // Negative radii become 0, so -1 gives square corners.
        mRadius = Math.max(0, radius);
    }

    public void setCover(Bitmap cover) {
        // A running fade is stopped first, so its updates cannot overwrite the full alpha set
        // here.
        cancelAnim();
        mCover = cover;
        mCoverAlpha = 255;
        invalidateSelf();
    }

    /** Fades the cover in; the view is redrawn on each step. */
    public void setCoverAnim(Bitmap cover, final View view) {
        cancelAnim();
        mCover = cover;
        // Starts fully transparent. Until the fade ends the default bitmap is drawn under the
        // cover.
        mCoverAlpha = 0;
        mAnimator = ValueAnimator.ofInt(0, 255);
        mAnimator.setDuration(FADE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCoverAlpha = (Integer) animation.getAnimatedValue();
                invalidateSelf();
                // The view is invalidated as well as the drawable, for hosts that do not redraw on
                // invalidateSelf.
                if (view != null) {
                    view.invalidate();
                }
            }
        });
        mAnimator.start();
    }

    /** Stops a fade and goes back to the default bitmap. */
    public void resetAnim(View view) {
        cancelAnim();
        // With no cover, draw shows the default bitmap at full alpha.
        mCover = null;
        mCoverAlpha = 255;
        invalidateSelf();
        if (view != null) {
            view.invalidate();
        }
    }

    public void resetDefaultBitmap(Bitmap defaultBitmap) {
        mDefaultBitmap = defaultBitmap;
        invalidateSelf();
    }

    public Bitmap getCover() {
        return mCover;
    }

    private void cancelAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        drawBitmap(canvas, mBackground, bounds, 255);
        // A recycled cover counts as none, so the default bitmap shows instead.
        boolean hasCover = mCover != null && !mCover.isRecycled();
        // The default bitmap is skipped only when a usable cover is fully opaque. During a fade
        // both are drawn.
        if (!hasCover || mCoverAlpha < 255) {
            drawBitmap(canvas, mDefaultBitmap, bounds, 255);
        }
        if (hasCover) {
            drawBitmap(canvas, mCover, bounds, mCoverAlpha);
        }
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, Rect bounds, int alpha) {
        // Null or recycled bitmaps are skipped, so a null background or default bitmap draws
        // nothing.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        RectF rect = new RectF(bounds);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Centre-crop: the larger scale fills the bounds and the overflow is cut. For example, a
        // 200x200 bitmap in 100x150 bounds scales by 0.75 to 150x150 and is shifted 25px left.
        float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) / 2f,
                rect.top + (rect.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        mPaint.setShader(shader);
        // Each layer sets its own alpha on the shared paint.
        mPaint.setAlpha(alpha);
        if (mRadius > 0) {
            canvas.drawRoundRect(rect, mRadius, mRadius, mPaint);
        } else {
            canvas.drawRect(rect, mPaint);
        }
        // Clears the shader so the paint does not keep the bitmap until the next draw.
        mPaint.setShader(null);
    }

    @Override
    public int getIntrinsicWidth() {
        // Sizes come from the default bitmap first, so the size does not change when the cover
        // arrives. With neither bitmap the size is -1.
        Bitmap bitmap = mDefaultBitmap != null ? mDefaultBitmap : mCover;
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap bitmap = mDefaultBitmap != null ? mDefaultBitmap : mCover;
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

package com.torbedor.iReader.ui.view.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A round avatar drawn from a bitmap (scaled to cover its bounds). The bitmap can be swapped
 * later, e.g. the default picture first and the downloaded one when it arrives.
 */
public class AvatarDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    private Bitmap mBitmap;

    public AvatarDrawable() {
    }

    public AvatarDrawable(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // A recycled bitmap is not drawn. With no shader, draw() paints nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            mPaint.setShader(null);
        }
        // A new BitmapShader starts with no local matrix, so the scale and offset are applied
        // again.
        updateMatrix();
        invalidateSelf();
    }

    /** Swaps the bitmap; redraw only when asked. */
    public void updateBitmap(Bitmap bitmap, boolean invalidate) {
        // Same as setBitmap, except that redrawing is left to the caller.
        mBitmap = bitmap;
        mPaint.setShader(bitmap != null && !bitmap.isRecycled()
                ? new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null);
        updateMatrix();
        if (invalidate) {
            invalidateSelf();
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateMatrix();
    }

    private void updateMatrix() {
        Shader shader = mPaint.getShader();
        Rect b = getBounds();
        // Bounds are empty before setBounds. onBoundsChange sets the matrix once they arrive.
        if (shader == null || mBitmap == null || b.width() <= 0 || b.height() <= 0) {
            return;
        }
        // Centre-crop: the larger ratio makes the bitmap cover the bounds. E.g. a 200×100 bitmap
        // in 80×80 gets scale max(0.4, 0.8) = 0.8, so 160×80, shifted by (80 − 160) / 2 = −40 so
        // its middle shows.
        float scale = Math.max(b.width() / (float) mBitmap.getWidth(), b.height() / (float) mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(b.left + (b.width() - mBitmap.getWidth() * scale) / 2f,
                b.top + (b.height() - mBitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(mMatrix);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (mPaint.getShader() == null) {
            return;
        }
        Rect b = getBounds();
        // The circle's diameter is the shorter side of the bounds.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size while there is no bitmap.
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the circle stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}

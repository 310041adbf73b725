package com.torbedor.iReader.read.TtsNew.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The TTS player's background: the book cover stretched over the view (a color until there is a
 * cover), fading in when the cover changes.
 */
public class CoverBitmapDrawable extends Drawable {
    private static final long FADE_MS = 300;

    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int mDefaultColor;
    private Bitmap mCover;
    private long mFadeStart;

    public CoverBitmapDrawable(View view, int defaultColor) {
        mView = view;
        mDefaultColor = defaultColor;
    }

    /** Shows the cover; with transAnim it fades in. */
    public void setBpCover(BitmapDrawable cover, boolean transAnim) {
        mCover = cover == null ? null : cover.getBitmap();
        // 0 means no fade. draw treats any positive start time as a fade in progress.
        mFadeStart = transAnim ? System.currentTimeMillis() : 0;
        invalidateSelf();
        if (mView != null) {
            mView.invalidate();
        }
    }

    public Bitmap getCover() {
        return mCover;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The color is painted first, so it shows until there is a cover and behind the cover
        // while it fades in.
        canvas.drawColor(mDefaultColor);
        // A recycled bitmap cannot be drawn, so only the color shows then.
        if (mCover == null || mCover.isRecycled()) {
            return;
        }
        int alpha = 255;
        if (mFadeStart > 0) {
            long elapsed = System.currentTimeMillis() - mFadeStart;
            if (elapsed < FADE_MS) {
                // Alpha grows linearly with time: 150 ms into the 300 ms fade gives 127.
                // invalidateSelf asks for the next frame until the fade ends.
                alpha = (int) (255 * elapsed / FADE_MS);
                invalidateSelf();
            } else {
                // After the fade, later draws skip the timing and paint at full alpha.
                mFadeStart = 0;
            }
        }
        mPaint.setAlpha(alpha);
        canvas.drawBitmap(mCover, null, bounds, mPaint);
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
        return PixelFormat.OPAQUE;
    }
}

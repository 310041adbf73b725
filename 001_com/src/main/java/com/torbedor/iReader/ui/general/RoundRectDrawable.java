package com.torbedor.iReader.ui.general;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle filled with one colour (0 leaves it unfilled), optionally framed by a 1dp
 * line of the frame colour. The corners are half the height, so a button gets round ends.
 */
public class RoundRectDrawable extends Drawable {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mHasFrame;

    public RoundRectDrawable(int fillColor) {
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(fillColor);
        mFramePaint.setStyle(Paint.Style.STROKE);
        // One dp from the system display density, whatever context the drawable is used in.
        mFramePaint.setStrokeWidth(Resources.getSystem().getDisplayMetrics().density);
    }

    public void setFrameColor(int color) {
        mFramePaint.setColor(color);
        invalidateSelf();
    }

    public void setHasFrame(boolean hasFrame) {
        mHasFrame = hasFrame;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is centred on the path, so a half-stroke inset keeps the frame inside the
        // bounds: density 3 gives a 3px line and a 1.5px inset.
        float inset = mHasFrame ? mFramePaint.getStrokeWidth() / 2 : 0;
        mRect.set(getBounds());
        mRect.inset(inset, inset);
        float radius = mRect.height() / 2;
        // A colour of 0 is fully transparent and draws no fill, leaving only the frame.
        if (mFillPaint.getColor() != 0) {
            canvas.drawRoundRect(mRect, radius, radius, mFillPaint);
        }
        if (mHasFrame) {
            canvas.drawRoundRect(mRect, radius, radius, mFramePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mFillPaint.setAlpha(alpha);
        mFramePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mFillPaint.setColorFilter(colorFilter);
        mFramePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, as the rounded corners stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}

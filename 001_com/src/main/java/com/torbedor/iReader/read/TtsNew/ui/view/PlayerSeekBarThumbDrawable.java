package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Thumb of the listen player's seek bar: a rounded pill showing "elapsed/total". It reports its
 * bounds so the drag indicator can follow it.
 */
public class PlayerSeekBarThumbDrawable extends Drawable {

    /**
     * Called with the new bounds every time they change, so a view outside the seek bar can be
     * placed over the thumb.
     */
    public interface OnBoundChangedListener {
        void onBoundChanged(int left, int top, int right, int bottom);
    }

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    private String mText = "00:00/00:00";
    private boolean mPressed;
    private OnBoundChangedListener mListener;

    public PlayerSeekBarThumbDrawable(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mBgPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.parseColor("#222222"));
        // The text size uses scaledDensity, so it follows the user's font scale. The pill's
        // padding and height use plain density and do not.
        mTextPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setThumbColor(int color) {
        mBgPaint.setColor(color);
        invalidateSelf();
    }

    public void setOnBoundChangedListener(OnBoundChangedListener listener) {
        mListener = listener;
    }

    public String getCurrentProgressText() {
        return mText;
    }

    /** @param resize true to re-measure the pill for the new text */
    public void setCurrentProgressText(String text, boolean resize) {
        mText = text == null ? "" : text;
        invalidateSelf();
    }

    public void setPressed(boolean pressed) {
        mPressed = pressed;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // The width is the text width plus 16dp, which is 8dp on each side. For example, at
        // density 2 a 60px text gives 92px. It is read from the current text each time the host
        // asks.
        return (int) (mTextPaint.measureText(mText) + 16 * mDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (18 * mDensity);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (mListener != null) {
            mListener.onBoundChanged(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        mRect.set(b);
        // A radius of half the height makes both ends full semicircles.
        float r = mRect.height() / 2f;
        // When pressed, the background is dimmed to 200/255, about 78% opacity.
        mBgPaint.setAlpha(mPressed ? 200 : 255);
        canvas.drawRoundRect(mRect, r, r, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // This centres the text vertically. Ascent is negative, so subtract the mean of ascent and
        // descent from the centre. For example, ascent -20 and descent 6 give y = centerY + 7.
        float y = mRect.centerY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(mText, mRect.centerX(), y, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBgPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the rounded ends leave transparent corner pixels.
        return PixelFormat.TRANSLUCENT;
    }
}

package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.torbedor.iReader.tools.Util;

/**
 * A count badge over a shelf folder: white text on a background, the given drawable or, without
 * one, a red circle (an oval when the text is wider than high).
 */
public class BadgeDrawable extends Drawable {

    /**
     * Opaque red, in ARGB.
     */
    private static final int DEFAULT_COLOR = 0xffe8554d;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable background;
    private String text = "";

    public BadgeDrawable(Context context, boolean bold) {
        // 11sp text on the red circle.
        this(context, bold, 0, Util.sp2px(context, 11.0F));
    }

    /**
     * @param backgroundRes a drawable resource for the background, 0 for the red circle
     * @param textSize      in pixels
     */
    public BadgeDrawable(Context context, boolean bold, int backgroundRes, float textSize) {
        bgPaint.setColor(DEFAULT_COLOR);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(bold);
        // 0 means no drawable, and draw() then paints the red shape with bgPaint.
        background = backgroundRes == 0 ? null : context.getResources().getDrawable(backgroundRes);
    }

    public void setText(String text) {
        // Null is stored as "" so draw() skips the text.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        } else {
            // Half the shorter side gives round ends: 20x20 gives a circle of radius 10, and 40x20
            // an oval with radius 10.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, radius, radius, bgPaint);
        }
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Centers the glyphs vertically. Ascent is negative; with ascent -10 and descent 3,
            // the baseline sits 3.5 below the center.
            float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        bgPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        if (background != null) {
            background.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the red shape is filtered; the text and a background drawable are not.
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, as the rounded corners and alpha leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}

package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.torbedor.iReader.tools.Util;

/**
 * The loading mark at the bottom of a comic cover whose pages are fetched: three dots that light
 * up in turn on a dark rounded band. BookCoverDrawable sets the size of the dots' area
 * (setLayout) and the band (setBounds). The lit dot follows the clock, so each redraw of the cover
 * moves it on.
 */
public class CartoonLoadingDrawable extends Drawable {

    public static final int CONTENT_WIDTH = Util.dipToPixel2(30);
    public static final int CONTENT_HEIGHT = Util.dipToPixel2(8);
    public static final int DRAWABLE_HEIGHT = Util.dipToPixel2(18);

    private static final long STEP_MS = 300;
    private static final int DOTS = 3;

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean smallMode;
    private int contentWidth = CONTENT_WIDTH;
    private int contentHeight = CONTENT_HEIGHT;

    public CartoonLoadingDrawable() {
        bandPaint.setColor(0x99000000);
        dotPaint.setColor(0xffffffff);
    }

    public void setLayout(boolean smallMode, int contentWidth, int contentHeight) {
        this.smallMode = smallMode;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A radius of half the height makes both ends of the band fully round.
        float corner = bounds.height() / 2f;
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, corner, corner, bandPaint);

        // The lit dot moves every 300 ms and cycles 0, 1, 2. For example, an uptime of 1000 ms
        // gives 1000 / 300 = 3, and 3 % 3 = 0.
        int lit = (int) ((SystemClock.uptimeMillis() / STEP_MS) % DOTS);
        // A dot is at most half the height tall, and three dots plus gaps fit the width. For
        // example, 30 by 8 px gives min(4, 3.33) = 3.33.
        float radius = Math.min(contentHeight / 2f, contentWidth / (DOTS * 3f));
        // What is left after the three dots, split into two gaps. For example, (30 - 6 * 3.33) / 2
        // = 5.
        float gap = (contentWidth - DOTS * 2 * radius) / (DOTS - 1);
        float left = bounds.exactCenterX() - contentWidth / 2f + radius;
        float cy = bounds.exactCenterY();
        for (int i = 0; i < DOTS; i++) {
            dotPaint.setAlpha(i == lit ? 255 : (smallMode ? 90 : 120));
            canvas.drawCircle(left + i * (2 * radius + gap), cy, radius, dotPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Scales the band's own 0x99 alpha instead of replacing it. The dots' alpha is set anew in
        // every draw.
        bandPaint.setAlpha(alpha * 0x99 / 255);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the dots take the filter, and the band keeps its dark colour.
        dotPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

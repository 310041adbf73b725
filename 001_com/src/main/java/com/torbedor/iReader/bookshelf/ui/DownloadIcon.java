package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.tools.Util;

/**
 * The round state icon in the corner of a shelf cover while the shelf is edited: an empty ring
 * for a book that can be picked (STATE_EDIT), a filled circle with a tick for a picked one
 * (STATE_SELECTED). The color comes from the color filter.
 */
public class DownloadIcon extends Drawable {

    public static final int STATE_EDIT = 1;
    public static final int STATE_SELECTED = 2;

    public static final int ICON_WIDTH = Util.dipToPixel2(20);
    public static final int ICON_HEIGHT = Util.dipToPixel2(20);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_EDIT;

    public DownloadIcon() {
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(Util.dipToPixel2(1.5f));
        tickPaint.setColor(0xffffffff);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(Util.dipToPixel2(2));
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        // Bounds start at the 20dp icon size, so drawState works without setBounds being called.
        setBounds(0, 0, ICON_WIDTH, ICON_HEIGHT);
    }

    public void drawState(Canvas canvas, int state) {
        // The state is kept, so a later plain draw() repeats the last state drawn.
        this.state = state;
        draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        if (state == STATE_SELECTED) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius, paint);
            // The tick's points are fractions of the radius, so the tick scales with the bounds.
            Path tick = new Path();
            tick.moveTo(cx - radius * 0.45f, cy);
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            canvas.drawPath(tick, tickPaint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            // The ring sits half a stroke inside the radius, so its stroke stays within the
            // bounds.
            canvas.drawCircle(cx, cy, radius - paint.getStrokeWidth() / 2, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        tickPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter tints only the circle and ring, so the tick keeps its white.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A row of stars, the first ones filled: setRating(5, 3) draws five stars with three filled. */
public class StarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int starCount = 5;
    private int filled;
    private int fillColor = Color.parseColor("#FFB400");
    private int emptyColor = Color.parseColor("#E0E0E0");

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /** max stars in all (rounded up), of which rating are filled. */
    public void setRating(float max, int rating) {
        // A fractional max rounds up, so 4.5 gives five stars, and a negative max gives none. The
        // rating is clamped to 0..starCount, so setRating(3, 7) fills all three.
        starCount = Math.max(0, (int) Math.ceil(max));
        filled = Math.max(0, Math.min(rating, starCount));
        // The star count changes the width, so a new layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setColors(int fillColor, int emptyColor) {
        this.fillColor = fillColor;
        this.emptyColor = emptyColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no set height, the view is 16dp tall, padding included.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
            height = (int) (getResources().getDisplayMetrics().density * 16);
        }
        int size = height - getPaddingTop() - getPaddingBottom();
        // Stars are square, with a quarter-star gap between them. Five 40px stars need 5*40 + 4*10
        // = 240px plus the side padding.
        int width = getPaddingLeft() + getPaddingRight() + starCount * size + Math.max(0, starCount - 1) * size / 4;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding taller than the view leaves nothing to draw.
        if (size <= 0) {
            return;
        }
        float x = getPaddingLeft();
        for (int i = 0; i < starCount; i++) {
            paint.setColor(i < filled ? fillColor : emptyColor);
            buildStar(x + size / 2f, getPaddingTop() + size / 2f, size / 2f);
            canvas.drawPath(star, paint);
            x += size + size / 4f;
        }
    }

    private void buildStar(float cx, float cy, float outer) {
        star.reset();
        // Inner points at 40% of the outer radius cut the notches.
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart, starting straight up. Even points are tips and odd
            // points are notches.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float px = (float) (cx + r * Math.cos(angle));
            float py = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(px, py);
            } else {
                star.lineTo(px, py);
            }
        }
        star.close();
    }
}

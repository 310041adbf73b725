package com.galtedor.adsdk.view.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The tap guide over a reward ad: a ring that keeps pressing in and out, telling the user to tap.
 */
public class HandAnimView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HandAnimView(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        dotPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insetting by the whole stroke width keeps the ring, which is stroked about its path,
        // inside the view. For example, a 100 by 80 view at density 2 has an 8 px stroke, a radius
        // of 40 - 8 = 32 and a dot of about 10.7.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        // A view too small for the stroke draws nothing.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawCircle(cx, cy, radius / 3f, dotPaint);
    }

    /**
     * Shrinks to 80% about the centre over 600 ms and grows back, without end, so one press and
     * release takes 1.2 s.
     */
    public void start() {
        ScaleAnimation press = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        press.setDuration(600);
        press.setRepeatMode(Animation.REVERSE);
        press.setRepeatCount(Animation.INFINITE);
        startAnimation(press);
    }
}

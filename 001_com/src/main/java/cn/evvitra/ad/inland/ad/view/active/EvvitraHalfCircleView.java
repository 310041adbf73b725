package cn.evvitra.ad.inland.ad.view.active;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A half circle at the bottom of an ad that counts as the ad's button: a tap inside the half
 * circle is handed to its listener, with the raw screen point of the tap.
 */
public class EvvitraHalfCircleView extends View {
    /** Told when the half circle is tapped. */
    public interface OnHalfCircleTouchListener {
        void onHalfCircleTouch();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnHalfCircleTouchListener touchListener;
    private float rawX;
    private float rawY;

    public EvvitraHalfCircleView(Context context) {
        super(context);
        paint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setOnHalfCircleTouchListener(OnHalfCircleTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /** The raw screen point of the last tap, as "x_y". */
    public String getRawXY() {
        return (int) rawX + "_" + (int) rawY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // the upper half of a circle whose centre is the middle of the bottom edge
        float radius = Math.min(w / 2f, h);
        oval.set(w / 2f - radius, h - radius, w / 2f + radius, h + radius);
        canvas.drawArc(oval, 180f, 180f, true, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // DOWN is accepted only inside the half disc, so touches outside go to the views
            // below. Only an accepted DOWN brings the later UP here.
            return isInside(event.getX(), event.getY());
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isInside(event.getX(), event.getY())) {
            // Stored before the listener runs, so getRawXY inside the callback gives this tap.
            rawX = event.getRawX();
            rawY = event.getRawY();
            if (touchListener != null) {
                touchListener.onHalfCircleTouch();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isInside(float x, float y) {
        float radius = Math.min(getWidth() / 2f, getHeight());
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight();
        // Uses the same radius and centre as onDraw, so the hit area matches the drawn half disc.
        return y <= getHeight() && dx * dx + dy * dy <= radius * radius;
    }
}

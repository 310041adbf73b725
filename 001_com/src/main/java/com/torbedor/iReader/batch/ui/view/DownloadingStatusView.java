package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small round button at the end of a downloading entry, drawn for its style: 1 running
 * (pause bars), 2 paused (play mark), 3 waiting (clock hand), 4 failed (exclamation mark).
 */
public class DownloadingStatusView extends View {

    public static final int STYLE_RUNNING = 1;
    public static final int STYLE_PAUSED = 2;
    public static final int STYLE_WAITING = 3;
    public static final int STYLE_ERROR = 4;

    private static final int COLOR = 0xFF222222;
    private static final int COLOR_ERROR = 0xFFE8554D;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int status = STYLE_WAITING;

    public DownloadingStatusView(Context context) {
        this(context, null);
    }

    public DownloadingStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Redraws only when the style really changes.
     */
    public void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws in the largest centred square; a view with no size yet draws nothing.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is 80% of half the side and the stroke is 1/16 of the side, so a 48 px view
        // gets r 19.2 and a stroke of 3.
        float r = size / 2f * 0.8f;
        float stroke = size / 16f;
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        // Only the failed style uses the error color; every other style draws in the plain color.
        paint.setColor(status == STYLE_ERROR ? COLOR_ERROR : COLOR);
        canvas.drawCircle(cx, cy, r, paint);
        // A status outside 1 to 4 draws just the circle.
        switch (status) {
            case STYLE_RUNNING:
                canvas.drawLine(cx - r * 0.25f, cy - r * 0.4f, cx - r * 0.25f, cy + r * 0.4f, paint);
                canvas.drawLine(cx + r * 0.25f, cy - r * 0.4f, cx + r * 0.25f, cy + r * 0.4f, paint);
                break;
            case STYLE_PAUSED:
                canvas.drawLine(cx - r * 0.2f, cy - r * 0.4f, cx + r * 0.35f, cy, paint);
                canvas.drawLine(cx + r * 0.35f, cy, cx - r * 0.2f, cy + r * 0.4f, paint);
                canvas.drawLine(cx - r * 0.2f, cy + r * 0.4f, cx - r * 0.2f, cy - r * 0.4f, paint);
                break;
            case STYLE_WAITING:
                canvas.drawLine(cx, cy, cx, cy - r * 0.5f, paint);
                canvas.drawLine(cx, cy, cx + r * 0.35f, cy, paint);
                break;
            case STYLE_ERROR:
                canvas.drawLine(cx, cy - r * 0.45f, cx, cy + r * 0.1f, paint);
                // The exclamation dot is an oval one stroke wide, set below the end of the bar at
                // cy + 0.1r.
                rect.set(cx - stroke / 2, cy + r * 0.3f, cx + stroke / 2, cy + r * 0.3f + stroke);
                canvas.drawOval(rect, paint);
                break;
        }
    }
}

package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import scan.CameraManager;

/**
 * Darkens the screen outside the scanner's framing rectangle, draws its corners, and a moving scan
 * line while the preview runs.
 */
public final class ViewfinderView extends View {

    /**
     * The colour is ARGB, so an alpha of 0x60 (96 of 255) gives about a 38 % black mask.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF3CB371;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean surfaceReady;
    private boolean previewActive;
    private int lineOffset;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called on each refresh: whether the camera surface exists and the preview runs. */
    public void setDrawFlags(boolean surfaceReady, boolean previewActive) {
        this.surfaceReady = surfaceReady;
        this.previewActive = previewActive;
        // The scan line moves only when a draw happens, so its speed follows how often this is
        // called.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        if (frame == null) {
            // Without a framing rectangle nothing is drawn, not even the mask.
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        // The screen stays fully black until the camera surface exists, so nothing behind it
        // shows.
        paint.setColor(surfaceReady ? MASK_COLOR : Color.BLACK);
        // Four strips cover the area outside the frame without overlapping: full-width above and
        // below, side strips between.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(CORNER_COLOR);
        // Each corner arm is 1/12 of the frame width, at least 8 px, and 1/6 of that thick, at
        // least 3 px. A 600 px frame gives 50 px arms 8 px thick.
        int len = Math.max(8, frame.width() / 12);
        int thick = Math.max(3, len / 6);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

        if (previewActive) {
            // The line steps 6 px per draw and wraps at the frame height. max(1, …) avoids a
            // modulo by zero for an empty frame. With a height of 300, an offset of 294 wraps to
            // 0.
            lineOffset = (lineOffset + 6) % Math.max(1, frame.height());
            int y = frame.top + lineOffset;
            // The 2 px line is inset by the corner thickness and uses the corner colour, since the
            // paint still holds it.
            canvas.drawRect(frame.left + thick, y, frame.right - thick, y + 2, paint);
        }
    }
}

package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round check box of the download lists with three states: 0 unchecked, 1 checked, 2 fixed
 * (already downloaded; it cannot be toggled).
 */
public class ThreeStateCheckBox extends View {

    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_FIXED = 2;

    private static final int COLOR_CHECKED = 0xFFE8554D;
    private static final int COLOR_LINE = 0x59222222;
    private static final int COLOR_FIXED = 0x1A222222;

    /** Told when the user (or toggle) checks or unchecks the box. */
    public interface OnCheckStateChangeListener {
        void onCheckStateChanged(boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private int state = STATE_UNCHECKED;
    private OnCheckStateChangeListener listener;

    public ThreeStateCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckStateChangeListener(OnCheckStateChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the state without telling the listener. */
    public void setCheckState(int state) {
        // Any int is stored; onDraw draws every value other than 0 and 1 like the fixed state.
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    public int getCheckState() {
        return state;
    }

    /** Switches between checked and unchecked and tells the listener; a fixed box stays as it is. */
    public void toggle() {
        if (state == STATE_FIXED) {
            return;
        }
        // The state changes before the listener is called, so getCheckState already returns the
        // new state inside the callback.
        state = state == STATE_CHECKED ? STATE_UNCHECKED : STATE_CHECKED;
        invalidate();
        if (listener != null) {
            listener.onCheckStateChanged(state == STATE_CHECKED);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws in the largest square inside the padding; when the padding leaves no room, nothing
        // is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float stroke = size / 12f;
        // The stroke is 1/12 of the side and the radius keeps one stroke of margin, so a 24 px
        // side gets a stroke of 2 and a radius of 10.
        float radius = size / 2f - stroke;
        paint.setStrokeWidth(stroke);
        if (state == STATE_UNCHECKED) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(COLOR_LINE);
            canvas.drawCircle(cx, cy, radius, paint);
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(state == STATE_CHECKED ? COLOR_CHECKED : COLOR_FIXED);
        canvas.drawCircle(cx, cy, radius, paint);
        // The tick is rebuilt on every draw because the size may change. It is a white stroke over
        // the filled circle, for checked and fixed alike.
        tick.reset();
        tick.moveTo(cx - radius * 0.45f, cy);
        tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
        tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawPath(tick, paint);
    }
}

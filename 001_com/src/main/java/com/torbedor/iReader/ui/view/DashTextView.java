package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view with a dashed line under each line of its text (the share card's quote and idea). */
public class DashTextView extends AppCompatTextView {

    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DashTextView(Context context) {
        this(context, null);
    }

    public DashTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dash and gap are 3dp each. The stroke is a third of that but at least 1px. For
        // example, density 2 gives 6px dashes and a 2px line.
        float dash = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(Math.max(1f, dash / 3f));
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        // The layout is null before the first measure, so only the text draws then.
        if (layout == null) {
            return;
        }
        dashPaint.setColor(getCurrentTextColor());
        // The line uses the text colour at 0x66 alpha, so it stays lighter than the text and
        // follows colour changes.
        dashPaint.setAlpha(0x66);
        int left = getCompoundPaddingLeft();
        int right = getWidth() - getCompoundPaddingRight();
        // Layout baselines are relative to the text area, so the top padding is added.
        int top = getExtendedPaddingTop();
        // The line sits below the baseline by half the extra line spacing plus two stroke widths.
        // With 2px strokes and no extra spacing that is 4px.
        float gap = getLineSpacingExtra() / 2f + dashPaint.getStrokeWidth() * 2;
        for (int i = 0; i < layout.getLineCount(); i++) {
            float y = top + layout.getLineBaseline(i) + gap;
            path.reset();
            path.moveTo(left, y);
            path.lineTo(right, y);
            canvas.drawPath(path, dashPaint);
        }
    }
}

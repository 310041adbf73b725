package com.evvolin.ssp.ad.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** The download button of an app ad: its label, with the progress filled in behind it. */
public class DownloadButton extends AppCompatTextView {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(0x66409EFF);
    }

    /** Shows {@code progress} (0..100) as a fill and as the label "下载中x%". */
    public void update(int progress) {
        // Out-of-range input is clamped: -5 shows 0%, 130 shows 100%.
        this.progress = Math.max(0, Math.min(100, progress));
        setText("下载中" + this.progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // There is no fill at 0 or 100, only the label. With a width of 300 px and progress 40,
        // the fill is 120 px wide.
        if (progress > 0 && progress < 100) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        // The fill is drawn first so the label text lies on top of it.
        super.onDraw(canvas);
    }
}

package cn.soldetix.kkz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress of the browse task: a bar filled by the seconds counted so far, split into one stage per
 * page.
 */
public class KkzStageProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxSeconds;
    private int currentSeconds;
    /**
     * Never below 1. With 1 stage no divider is drawn.
     */
    private int stageCount = 1;

    public KkzStageProgressBar(Context context) {
        this(context, null);
    }

    public KkzStageProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KkzStageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(0xFFE5E5E5);
        progressPaint.setColor(0xFFFF0000);
        dividerPaint.setColor(0xFFFFFFFF);
        dividerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setMaxSeconds(int maxSeconds) {
        // Negative values become 0. With 0 the fill is skipped, so no division by zero happens and
        // the bar stays empty.
        this.maxSeconds = Math.max(maxSeconds, 0);
        invalidate();
    }

    public void setCurrentSeconds(int currentSeconds) {
        // May exceed maxSeconds; onDraw caps the fill at the full width.
        this.currentSeconds = Math.max(currentSeconds, 0);
        invalidate();
    }

    public void setStageCount(int stageCount) {
        this.stageCount = Math.max(stageCount, 1);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 4dp unless the parent sets it or limits it to less.
        int defaultHeight = (int) (4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The track is drawn first, so the fill covers it.
        canvas.drawRect(0, 0, width, height, trackPaint);
        if (maxSeconds > 0) {
            // For example, 45 of 60 seconds on a 300 px bar fills 225 px.
            float ratio = Math.min(1f, currentSeconds / (float) maxSeconds);
            canvas.drawRect(0, 0, width * ratio, height, progressPaint);
        }
        for (int i = 1; i < stageCount; i++) {
            // Stages are equal in width whatever each page's seconds are. For example, 3 stages on
            // 300 px put dividers at 100 and 200.
            float x = width * i / (float) stageCount;
            canvas.drawLine(x, 0, x, height, dividerPaint);
        }
    }
}

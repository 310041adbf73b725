package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.vellelor.iReaderFree.R;

/**
 * An ImageView clipped to rounded corners (one radius for all, or one per corner from the
 * RoundImageView attributes), with an optional border.
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Eight values: an x,y radius pair per corner, clockwise from top-left, the layout
     * Path.addRoundRect expects.
     */
    private final float[] mRadii = new float[8];
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mStrokeWidth;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            try {
                float round = ta.getDimension(R.styleable.RoundImageView_round, 0);
                // Each corner falls back to `round`, and to 0 when neither is set.
                float lt = ta.getDimension(R.styleable.RoundImageView_roundLeftTop, round);
                float rt = ta.getDimension(R.styleable.RoundImageView_roundRightTop, round);
                float rb = ta.getDimension(R.styleable.RoundImageView_roundRightBottom, round);
                float lb = ta.getDimension(R.styleable.RoundImageView_roundLeftBottom, round);
                setCornerRadius(lt, rt, rb, lb);
                mStrokeWidth = ta.getDimension(R.styleable.RoundImageView_strokeWidth, 0);
                // Without strokeColor the colour is 0, fully transparent.
                mStrokePaint.setColor(ta.getColor(R.styleable.RoundImageView_strokeColor, 0));
                mStrokePaint.setStrokeWidth(mStrokeWidth);
            } finally {
                ta.recycle();
            }
        }
    }

    public void setCornerRadius(float radius) {
        setCornerRadius(radius, radius, radius, radius);
    }

    public void setCornerRadius(float leftTop, float rightTop, float rightBottom, float leftBottom) {
        mRadii[0] = mRadii[1] = leftTop;
        mRadii[2] = mRadii[3] = rightTop;
        mRadii[4] = mRadii[5] = rightBottom;
        mRadii[6] = mRadii[7] = leftBottom;
        invalidate();
    }

    public void setStroke(float width, int color) {
        mStrokeWidth = width;
        mStrokePaint.setStrokeWidth(width);
        mStrokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip covers the whole view, padding included.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        // The clip is undone before the border is drawn, so the border is not cut by it.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (mStrokeWidth > 0) {
            // A stroke is centred on its path, so the rect is inset by half the width to keep the
            // border inside. For example, a 4px stroke gives a 2px inset.
            float half = mStrokeWidth / 2;
            mRect.inset(half, half);
            mPath.reset();
            mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
            canvas.drawPath(mPath, mStrokePaint);
        }
    }
}

package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.torbedor.iReader.batch.ui.view.CoverView;

/**
 * A book cover with a fixed width/height ratio (height = width / ratio), rounded corners and a
 * placeholder shown until the picture arrives.
 */
public class RatioCoverView extends CoverView {

    private float mRatio;
    private float mCornerRadius;
    private Drawable mPlaceholder;

    public RatioCoverView(Context context) {
        this(context, null);
    }

    public RatioCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads size and radius when asked, so setCornerRadius must invalidate the
                // outline.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mCornerRadius);
            }
        });
    }

    /** Width divided by height, e.g. 3/4f for a book cover; 0 keeps the normal measuring. */
    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        // Clips only for a radius above 0; 0 draws square corners.
        setClipToOutline(radius > 0);
        invalidateOutline();
    }

    public void setPlaceholder(Drawable placeholder) {
        mPlaceholder = placeholder;
        // Only an empty view takes the placeholder; a loaded cover is kept.
        if (getDrawable() == null) {
            setImageDrawable(placeholder);
        }
    }

    public void setDefaultCover(Drawable drawable) {
        setPlaceholder(drawable);
    }

    @Override
    public void resetCover() {
        super.resetCover();
        // Shows the placeholder after a reset until setCover delivers the picture.
        if (mPlaceholder != null) {
            setImageDrawable(mPlaceholder);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRatio > 0) {
            int width = getMeasuredWidth();
            // The height spec is overridden. E.g. width 300 with ratio 0.75 gives height 400.
            setMeasuredDimension(width, Math.round(width / mRatio));
        }
    }
}

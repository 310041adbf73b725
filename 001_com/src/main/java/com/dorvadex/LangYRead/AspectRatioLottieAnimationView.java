/*
 * Extends the Lottie animation view so that one side is worked out from the other using a
 * width-to-height ratio. The ratio is read from the first attribute of the view's styleable set
 * when the view is inflated from XML, with a default of 1. It can also be set at runtime through
 * setAspectRatio, which asks for a new layout. During measurement, a height of 0 or wrap_content
 * is computed from the width; failing that, a width of 0 or wrap_content is computed from the
 * height.
 */
package com.dorvadex.LangYRead;

import com.airbnb.lottie.LottieAnimationView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;

/**
 * Helper utility to constrain an animation view to a specific aspect ratio
 * <p>
 * This view allows a dev to specify an aspect ratio for their "responsive animation views" && constrain them to their own layout needs
 */
public class AspectRatioLottieAnimationView extends LottieAnimationView {

    public AspectRatioLottieAnimationView(Context context) {
        this(context, null);
    }

    public AspectRatioLottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioLottieAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The code-only constructor passes no attributes, so the ratio stays 0 and onMeasure
        // defers to the parent class.
        if(attrs == null){
            return;
        }
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.AspectRatioLottieAnimationView, defStyle,
                com.dorvadex.ddRead.R.style.AspectRatioLottieAnimationView_Style);
        // Reads index 0 of the styleable array and falls back to 1, a square, when the attribute
        // is absent.
        aspectRatio = a.getFloat(
                0, 1);
        a.recycle();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    private float aspectRatio = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A ratio that is 0, negative or NaN fails the > 0 test, which switches the adjustment
        // off.
        if (!(aspectRatio > 0) || params == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Height takes priority when both sides could be adjusted. Example: a width spec of 400,
        // left and right padding of 20 each, no vertical padding and a ratio of 2 give a content
        // width of 360 and a height of 180. resolveSize then fits that height to the parent's
        // height constraint.
        if (shouldAdjust(params.height)) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
            int heightSize = (int) (widthSize / aspectRatio + this.getPaddingTop() + this.getPaddingBottom());
            int measureSpec =
                    MeasureSpec.makeMeasureSpec(View.resolveSize(heightSize, heightMeasureSpec), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, measureSpec);
        } else if (shouldAdjust(params.width)) {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom();
            int widthSize = (int) (heightSize * aspectRatio + this.getPaddingLeft() + this.getPaddingRight());
            int measureSpec =
                    MeasureSpec.makeMeasureSpec(View.resolveSize(widthSize, widthMeasureSpec), MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static boolean shouldAdjust(int size) {
        return (size == 0 || size == ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    public void setAspectRatio(float ratio) {
        // A new layout is requested only when the value actually changes.
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }
}

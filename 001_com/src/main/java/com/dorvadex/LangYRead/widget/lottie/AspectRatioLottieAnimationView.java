/*
 * A Lottie view that can size one dimension from the other, using a width-to-height ratio of the
 * content area with padding excluded. The ratio comes from styled attributes at inflation, or
 * later from setAspectRatio, which requests a new layout. onMeasure derives the height when the
 * layout height is 0 or WRAP_CONTENT, otherwise the width under the same test, and otherwise
 * measures normally.
 */
package com.dorvadex.LangYRead.widget.lottie;

import com.airbnb.lottie.LottieAnimationView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;

public class AspectRatioLottieAnimationView extends LottieAnimationView {

    // 内容区（不含内边距）的宽高比，大于 0 时才按该比率调整宽或高
    private float aspectRatio = 0.0f;

    public AspectRatioLottieAnimationView(Context context) {
        this(context, null);
    }

    public AspectRatioLottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // Views built in code without attributes keep the ratio at 0, which turns adjustment off.
        if (attrs == null) {
            return;
        }

        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLottieAnimationView, defStyleAttr, com.dorvadex.ddRead.R.style.AspectRatioLottieAnimationView_Style);

        // Index 0 is the first attribute of the styleable. If neither the XML nor the style sets
        // it, the ratio becomes 1.
        aspectRatio = arr.getFloat(0, 1.0f);

        arr.recycle();

    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * A layout size of 0 or WRAP_CONTENT (-2) marks the dimension to be derived from the other.
     */
    private static boolean shouldAdjust(int size) {
        return size == 0 || size == -2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (aspectRatio > 0.0f && layoutParams != null) {

            if (shouldAdjust(layoutParams.height)) {
                // 仅根据宽度调整高度
                int hs = (int) ((MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) / aspectRatio + getPaddingTop() + getPaddingBottom());
                // Example: width 300, left and right padding 10 each, no vertical padding, ratio 2
                // gives (300-20)/2 = 140. resolveSize limits this by the parent's spec, and
                // EXACTLY fixes the result.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(View.resolveSize(hs, heightMeasureSpec), MeasureSpec.EXACTLY));
            } else if (shouldAdjust(layoutParams.width)) {
                // 仅根据高度调整宽度
                int ws = (int) ((MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()) * aspectRatio + getPaddingLeft() + getPaddingRight());
                super.onMeasure(MeasureSpec.makeMeasureSpec(View.resolveSize(ws, widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio == this.aspectRatio) {
            return;
        }

        this.aspectRatio = aspectRatio;
        requestLayout();
    }
}

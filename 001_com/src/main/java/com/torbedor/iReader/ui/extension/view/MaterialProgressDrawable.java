package com.torbedor.iReader.ui.extension.view;

import android.content.Context;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * The spinning progress ring of material design, sized in pixels by
 * {@link #setSizeParameters}; drawing and the animation are androidx's CircularProgressDrawable.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {

    private int mWidth;
    private int mHeight;

    public MaterialProgressDrawable(Context context) {
        super(context);
    }

    /** The ring's box, its radius and stroke, and the arrow's size (0 for none), all in pixels. */
    public void setSizeParameters(int width, int height, float centerRadius, float strokeWidth,
                                  float arrowWidth, float arrowHeight) {
        mWidth = width;
        mHeight = height;
        setCenterRadius(centerRadius);
        setStrokeWidth(strokeWidth);
        setArrowDimensions(arrowWidth, arrowHeight);
        // The arrow is turned on only when both sizes are positive, so 0 for either leaves it off.
        setArrowEnabled(arrowWidth > 0 && arrowHeight > 0);
    }

    @Override
    public int getIntrinsicWidth() {
        // Until setSizeParameters gives a positive size, the size androidx computes is kept.
        return mWidth > 0 ? mWidth : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight > 0 ? mHeight : super.getIntrinsicHeight();
    }
}

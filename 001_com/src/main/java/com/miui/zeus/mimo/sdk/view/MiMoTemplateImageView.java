package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An image of an ad template that keeps its picture's aspect: the side laid out as wrap_content
 * follows from the other side (full width in portrait, full height in landscape).
 */
public class MiMoTemplateImageView extends ImageView {
    public MiMoTemplateImageView(Context context) {
        super(context);
    }

    public MiMoTemplateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        // Without a positive intrinsic size, e.g. a plain colour drawable, the default measurement
        // stands.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getLayoutParams() == null) {
            return;
        }
        float ratio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Height follows width: 1080 wide at 16:9 gives 1080 / 1.78, rounded to 608 high. Height
        // is checked first, so when both sides are wrap_content, width decides.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && width > 0) {
            setMeasuredDimension(width, Math.round(width / ratio));
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && height > 0) {
            // Width follows height: 400 high at 16:9 gives 711 wide.
            setMeasuredDimension(Math.round(height * ratio), height);
        }
    }
}

package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The thumbnail of a reading skin in the skin list. b(bitmap) shows the skin's picture; with no
 * picture (still loading, or none) the cell shows a plain light placeholder.
 */
public class SkinItemView extends AppCompatImageView {

    private static final int PLACEHOLDER_COLOR = 0xFFF2F2F2;

    public SkinItemView(Context context) {
        super(context);
        init();
    }

    public SkinItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkinItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Cropping fills the cell, so pictures of any aspect ratio leave no empty margin.
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(PLACEHOLDER_COLOR);
    }

    /** Shows the skin's picture; null (or a recycled bitmap) leaves the placeholder. */
    public void b(Bitmap bitmap) {
        // Drawing a recycled bitmap throws, so it is treated like null.
        if (bitmap == null || bitmap.isRecycled()) {
            setImageDrawable(null);
            setBackgroundColor(PLACEHOLDER_COLOR);
            return;
        }
        // Clear the placeholder so it does not show through transparent parts of the picture.
        setBackgroundColor(Color.TRANSPARENT);
        setImageBitmap(bitmap);
    }
}

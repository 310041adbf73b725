package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon of fixed size (the author mark of a note row): a new image does not ask its parents to
 * lay out again, since the size does not change.
 */
public class FixedImageView extends AppCompatImageView {

    private boolean mSettingImage;

    public FixedImageView(Context context) {
        super(context);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        // Skipped only once the view has a size. Before the first layout, the request must go
        // through so it gets measured.
        mSettingImage = getWidth() > 0 && getHeight() > 0;
        super.setImageDrawable(drawable);
        // Cleared so later requests from elsewhere pass.
        mSettingImage = false;
    }

    @Override
    public void requestLayout() {
        // Dropped only while setImageDrawable runs.
        if (mSettingImage) {
            return;
        }
        super.requestLayout();
    }
}

package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

/**
 * An image of a themed menu: it redraws when the theme changes, so drawables that read the theme
 * pick up the new one.
 */
public class ImageView_TH extends AppCompatImageView implements OnThemeChangedListener {

    public ImageView_TH(Context context) {
        super(context);
    }

    public ImageView_TH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView_TH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        // refreshDrawableState makes state-based drawables resolve again, and invalidate redraws
        // even when the state did not change.
        refreshDrawableState();
        invalidate();
    }
}

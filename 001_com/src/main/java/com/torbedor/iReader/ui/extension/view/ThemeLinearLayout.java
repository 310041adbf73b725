package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * A LinearLayout that hears theme changes while it is on screen; on a change it is drawn again,
 * and subclasses override {@link #onThemeChanged(boolean)} to restyle themselves.
 */
public class ThemeLinearLayout extends LinearLayout implements OnThemeChangedListener {

    public ThemeLinearLayout(Context context) {
        super(context);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is registered only while attached.
        ThemeManager.getInstance().attach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view leaves the manager before super's detach, mirroring the attach.
        ThemeManager.getInstance().detach(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        // Subclasses that call super still get the redraw.
        invalidate();
    }
}

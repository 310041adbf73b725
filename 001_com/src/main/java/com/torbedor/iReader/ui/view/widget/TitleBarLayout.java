package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.ThemeUtil;

/**
 * A title bar holding one {@link ZYToolbar}. With fading on (a page whose list scrolls under the
 * bar, as the book list detail), the bar has no background of its own, so the list can fade the
 * toolbar's background and title in (CustomListView.bindToolbar); with fading off it has the
 * theme's title bar background.
 */
public class TitleBarLayout extends FrameLayout {

    private final ZYToolbar mToolbar;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mToolbar = new ZYToolbar(context);
        addView(mToolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts with fading off, so a bar built from code or XML has the theme background.
        setFadeEnabled(false);
    }

    public ZYToolbar getToolbar() {
        return mToolbar;
    }

    public TextView getTitleView() {
        return mToolbar.getTitleView();
    }

    public void setFadeEnabled(boolean enabled) {
        if (enabled) {
            // Only this layout's background is cleared; the toolbar's own background and title are
            // left untouched.
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        }
    }
}

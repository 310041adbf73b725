package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The thin line between parts of the reading menus; its colour follows day or night mode
 * ({@link #refreshTheme()} / {@link #refreshColor()} after a switch).
 */
public class ReadMenuDivider2 extends View {

    /**
     * Alpha 0x1A is about a tenth opaque: a faint dark line on day pages and a faint light one at
     * night.
     */
    private static final int DAY_COLOR = 0x1A000000;
    private static final int NIGHT_COLOR = 0x1AFFFFFF;

    public ReadMenuDivider2(Context context) {
        this(context, null);
    }

    public ReadMenuDivider2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadMenuDivider2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshColor();
    }

    /**
     * Reads the mode on every call, so it can run again after a switch. It never throws.
     */
    public void refreshColor() {
        boolean night = false;
        try {
            night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        } catch (Throwable e) {
            // config not ready yet: day colour
        }
        setBackgroundColor(night ? NIGHT_COLOR : DAY_COLOR);
    }

    public void refreshTheme() {
        refreshColor();
    }
}

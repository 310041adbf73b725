package com.torbedor.iReader.tools;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * Backgrounds of the current skin, read through ThemeManager so a skin change reaches them.
 */
public class ThemeUtil {

    /** Ids of resources the plugins ask for through MineRely.getResourcesId. */
    public static final int RES_ID_AD_LANDING_PAGE_FINGER = 1;


    private static Drawable color(int id) {
        try {
            // Any failure is logged and gives opaque white, so callers always get a drawable.
            return new ColorDrawable(ThemeManager.getInstance().getColor(id));
        } catch (Throwable e) {
            LOG.e(e);
            return new ColorDrawable(0xFFFFFFFF);
        }
    }

    public static Drawable getTitleBarBackground() {
        return color(R.color.common_top_title_bar_bg_efefef);
    }

    public static Drawable getStatusBarBackground() {
        return color(R.color.theme_bookshelf_statusbar_color);
    }

    public static Drawable getThemeBackground() {
        return color(R.color.color_common_theme_background);
    }

    public static Drawable getContentBackground() {
        return color(R.color.color_common_window_background);
    }

    /**
     * Whether a cover must be drawn under the status bar: on a dark skin the status bar's icons
     * stay light, so the bar needs the skin's color behind it.
     */
    public static boolean needAddStatusCover() {
        try {
            // Any failure counts as a light skin, so no cover is drawn.
            return ThemeManager.getInstance().isDarkTheme();
        } catch (Throwable e) {
            return false;
        }
    }
}

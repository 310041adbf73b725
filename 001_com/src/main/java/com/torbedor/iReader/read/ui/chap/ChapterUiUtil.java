package com.torbedor.iReader.read.ui.chap;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Text colours of the chapter window for the reading theme. The theme is given as its colour tag
 * ("#RRGGBB" background colour) or key; dark backgrounds get light text.
 */
public final class ChapterUiUtil {

    /**
     * ARGB constants; the 0x4D variants are about 30% alpha, the 0xCC one 80%.
     */
    private static final int DARK_NORMAL = 0xCCFFFFFF;
    private static final int DARK_DISABLE = 0x4DFFFFFF;
    private static final int LIGHT_NORMAL = 0xFF222222;
    private static final int LIGHT_DISABLE = 0x4D222222;
    private static final int ACCENT = 0xFFE8554D;

    private ChapterUiUtil() {
    }

    /** Whether the theme's background is dark (night themes or a dark colour). */
    public static boolean isDarkTheme(String theme) {
        // Null or empty counts as light.
        if (TextUtils.isEmpty(theme)) {
            return false;
        }
        if (theme.equals("night") || theme.startsWith("theme_bg_yejian")) {
            return true;
        }
        // Accepts RRGGBB or AARRGGBB with or without "#". Alpha is ignored in the luminance.
        String hex = theme.startsWith("#") ? theme.substring(1) : theme;
        if (hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            try {
                int c = (int) Long.parseLong(hex, 16);
                // Weighted luminance from 0 to 1: "#333333" gives 0.2, dark; "#FFFFFF" gives 1.0,
                // light.
                double lum = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255d;
                return lum < 0.4;
            } catch (NumberFormatException ignored) {
                return false;
            }
        }
        return false;
    }

    public static int getNormalTextColor(String theme) {
        return isDarkTheme(theme) ? DARK_NORMAL : LIGHT_NORMAL;
    }

    /** Colour of the current chapter. */
    public static int getCurrentTextColor(String theme) {
        // The same accent for every theme; theme is not read.
        return ACCENT;
    }

    /** Colour of chapters that are missing / not downloadable. */
    public static int getDisableTextColor(String theme) {
        return isDarkTheme(theme) ? DARK_DISABLE : LIGHT_DISABLE;
    }

    /** Main text colour of the notes list. */
    public static int getThemeColor(String theme) {
        return getNormalTextColor(theme);
    }

    /** Background colour of the theme: its colour tag, else plain dark or light. */
    public static int getBackgroundColor(String theme) {
        if (!TextUtils.isEmpty(theme)) {
            String hex = theme.startsWith("#") ? theme.substring(1) : theme;
            if (hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
                // Parsed through long so 8-digit values above 0x7FFFFFFF fit. The cast keeps the
                // bits.
                int c = (int) Long.parseLong(hex, 16);
                // A 6-digit tag gets full alpha: "#F5F0E6" becomes 0xFFF5F0E6. An 8-digit tag is
                // used as given.
                return hex.length() == 6 ? (0xFF000000 | c) : c;
            }
        }
        // Only reached for keys that are not colour tags.
        return isDarkTheme(theme) ? 0xFF1A1A1A : 0xFFFFFFFF;
    }

    /** Background of the chapter window. */
    public static int getBgColor(String theme) {
        return getBackgroundColor(theme);
    }

    /** Main text (title, selected tab). */
    public static int getFontColor(String theme) {
        return getNormalTextColor(theme);
    }

    /** Secondary text (unselected tabs). */
    public static int getSecondFontColor(String theme) {
        return isDarkTheme(theme) ? 0x80FFFFFF : 0x80222222;
    }

    public static int getDividerColor(String theme) {
        return isDarkTheme(theme) ? 0x1AFFFFFF : 0x1A222222;
    }

    /** Background of the window's top and bottom bars: the page colour, a little darker or lighter. */
    public static int getTopBottomBgColor(String theme) {
        int bg = getBackgroundColor(theme);
        // Dark themes are brightened 15%, light ones darkened 4%. White 255 × 0.96 = 244.8 gives
        // 244; 0x1A (26) × 1.15 gives 29.
        float factor = isDarkTheme(theme) ? 1.15f : 0.96f;
        // Truncates, and min caps brightening at 255.
        int r = Math.min(255, (int) (Color.red(bg) * factor));
        int g = Math.min(255, (int) (Color.green(bg) * factor));
        int b = Math.min(255, (int) (Color.blue(bg) * factor));
        return Color.argb(Color.alpha(bg), r, g, b);
    }

    /** Style id of note rows: 1 dark, 0 light. */
    public static int getNoteStyle(String theme) {
        return isDarkTheme(theme) ? 1 : 0;
    }

    /** Style id of the note rows' secondary texts: 1 dark, 0 light. */
    public static int getNoteSubStyle(String theme) {
        return isDarkTheme(theme) ? 1 : 0;
    }

    /** Style id of the chapter rows: 1 dark, 0 light. */
    public static int getChapterStyle(String theme) {
        return isDarkTheme(theme) ? 1 : 0;
    }
}

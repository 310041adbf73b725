package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps a reading theme (its background colour "#RRGGBB" or key) to the colours used by the
 * order / unlock views and the theme chooser in the reading menu.
 */
public final class ReadThemeUtil {

    public static final String DEFAULT_BG = "#F5F0E6";
    public static final String NIGHT_BG = "#1A1A1A";

    /**
     * Theme keys that are not colours. They are looked up before any parsing, on the untrimmed
     * key.
     */
    private static final Map<String, String> MAIN_COLORS = new HashMap<>();

    static {
        MAIN_COLORS.put("night", NIGHT_BG);
        MAIN_COLORS.put("theme_bg_yejian", NIGHT_BG);
        MAIN_COLORS.put("default", DEFAULT_BG);
    }

    private ReadThemeUtil() {
    }

    /** Background colour of a theme, always in "#RRGGBB" form. */
    public static String getBgColor(String theme) {
        return normalize(theme, DEFAULT_BG);
    }

    /** Main colour of a theme, always in "#RRGGBB" form. */
    public static String getMainColor(String theme) {
        // Gives the same result as getBgColor.
        return normalize(theme, DEFAULT_BG);
    }

    /** Short name kept from the original code: colour of a theme in "#RRGGBB" form. */
    public static String h(String theme) {
        return getMainColor(theme);
    }

    /** Style id of the theme button in its normal state. */
    public static int getStyleNormal(String themeKey) {
        // Night themes use styles 2 and 3, all others use 0 and 1.
        return isNight(themeKey) ? 2 : 0;
    }

    /** Style id of the theme button in its selected state. */
    public static int getStyleSelected(String themeKey) {
        return isNight(themeKey) ? 3 : 1;
    }

    public static boolean isNight(String themeKey) {
        // "night" must match exactly, but any key starting with "theme_bg_yejian" counts as night.
        return themeKey != null && (themeKey.equals("night") || themeKey.startsWith("theme_bg_yejian"));
    }

    /**
     * Null or empty input returns fallback. A known key returns its colour. Otherwise the trimmed
     * text must be "#RGB", "#RRGGBB" or "#AARRGGBB", or fallback is returned.
     */
    private static String normalize(String theme, String fallback) {
        if (TextUtils.isEmpty(theme)) {
            return fallback;
        }
        String mapped = MAIN_COLORS.get(theme);
        if (mapped != null) {
            return mapped;
        }
        String s = theme.trim();
        if (!s.startsWith("#")) {
            return fallback;
        }
        String hex = s.substring(1);
        if (hex.length() == 8) {
            // Eight digits are read as AARRGGBB and the alpha is dropped, so "#80FF0000" gives
            // "#FF0000".
            hex = hex.substring(2);
        } else if (hex.length() == 3) {
            // Three digits are doubled, so "#abc" gives "#AABBCC".
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
        }
        if (hex.length() != 6 || !hex.matches("[0-9a-fA-F]{6}")) {
            return fallback;
        }
        // A fixed locale makes the case change independent of the device's language.
        return "#" + hex.toUpperCase(Locale.US);
    }
}

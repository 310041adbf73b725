package com.torbedor.iReader.theme.listener;

/**
 * Told when the theme (day, night, colour or skin) changes; isNight is true for a full theme switch
 * and false when only the theme colour changed.
 */
public interface OnThemeChangedListener {
    /**
     * Views inflated through ThemeResourceCache that implement this are registered automatically.
     */
    void onThemeChanged(boolean isNight);
}

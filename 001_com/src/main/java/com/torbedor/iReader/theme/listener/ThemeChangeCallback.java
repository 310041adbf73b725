package com.torbedor.iReader.theme.listener;

/**
 * Progress of a theme switch started through ThemeManager.setThemeMode.
 */
public interface ThemeChangeCallback {
    void onStart();

    void onSuccess();

    void onFailed();
}

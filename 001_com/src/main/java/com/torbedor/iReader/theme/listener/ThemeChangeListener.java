package com.torbedor.iReader.theme.listener;

/**
 * The name some pages use for {@link ThemeChangeCallback}.
 */
public interface ThemeChangeListener extends ThemeChangeCallback {
}

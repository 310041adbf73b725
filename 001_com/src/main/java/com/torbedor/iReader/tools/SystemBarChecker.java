package com.torbedor.iReader.tools;

/**
 * Whether a screen should leave the status bar alone: when the status bar is not translucent,
 * content does not draw under it, so it needs no tint and no top padding.
 */
public class SystemBarChecker {

    public static boolean shouldDisableSystemBar() {
        // isTranslucentStatusBar starts true, so this is false unless that flag is turned off.
        return !ScreenUtil.isTranslucentStatusBar;
    }
}

package com.torbedor.iReader.ui.window;

/**
 * The font parts of the reading menus (size steps, font face, simplified/traditional, horizontal
 * or vertical layout). Every method has a do-nothing default, so a caller overrides only what its
 * window offers. The boolean methods return true when the change was applied.
 */
public interface ListenerFont {

    default void onChangeFontSize(int fontSize) {
    }

    default void onChangeFont(String name) {
    }

    default void gotoSettings() {
    }

    default void tryLoadFont() {
    }

    /** @param isSc true for simplified Chinese */
    default boolean changeLanguage(boolean isSc) {
        // By default this returns false, so the change counts as not applied unless a caller
        // overrides it.
        return false;
    }

    /** @param vertical true for vertical layout */
    default boolean changeHVLayout(boolean vertical) {
        // By default this returns false, so the layout switch counts as not applied.
        return false;
    }
}

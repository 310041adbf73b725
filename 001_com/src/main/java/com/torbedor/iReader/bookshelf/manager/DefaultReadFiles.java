package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;
import com.vellelor.iReaderFree.R;

/**
 * The reader's default files for phones: the theme, the style and layout file, and the list of
 * theme files shipped in the assets with its version (a new version copies them again).
 */
public final class DefaultReadFiles {

    /** Raise when the shipped theme files change: they are copied again. */
    private static final int THEME_VERSION = 1;
    /** The saved version of the copied theme files (BookshelfInternalFileManager). */
    private static final String KEY_THEME_VERSION = "file_internal_theme_ver";

    private static final String DEFAULT_THEME = "theme_pager";
    /**
     * Phones use one file for both style and layout, so getDefaultStyleFile and
     * getDefaultLayoutFile return the same name.
     */
    private static final String DEFAULT_PHONE_LAYOUT = "theme_layout_phone50_chuban";

    private DefaultReadFiles() {
    }

    public static String getDefaultTheme() {
        return DEFAULT_THEME;
    }

    public static String getDefaultStyleFile() {
        return DEFAULT_PHONE_LAYOUT;
    }

    public static String getDefaultLayoutFile() {
        return DEFAULT_PHONE_LAYOUT;
    }

    /**
     * This must stay above 0, because initForNewUser saves 0 to mark that nothing has been copied
     * yet.
     */
    public static int getThemeVersion() {
        return THEME_VERSION;
    }

    /** The phones' list of theme files in the assets. */
    public static int getThemeListResId() {
        return R.array.theme_list;
    }

    /** First start after install: no theme file was copied yet, so they all are. */
    public static void initForNewUser() {
        // Saving 0 makes the saved version differ from any THEME_VERSION of 1 or more.
        SPHelper.getInstance().setInt(KEY_THEME_VERSION, 0);
    }

    /** Start of an installed app: the copied theme files stay unless their version changed. */
    public static void initForOldUser() {
        // Nothing to reset: copyThemeFiles compares the saved version with getThemeVersion().
    }
}

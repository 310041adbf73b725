package com.torbedor.iReader.tools;

import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The reader's font files: the path of the chosen font, which font types (0 the main font, 1 the
 * English font) are downloading, and a check that the chosen font's file is still there.
 */
public class FontDownloadChecker {

    private static final Set<Integer> loading = Collections.synchronizedSet(new HashSet<Integer>());

    /** The file of the reader's chosen font; null when none is set. */
    public static String getFontPath() {
        try {
            return ConfigMgr.getInstance().getReadConfig().mFontFamily;
        } catch (Throwable e) {
            return null;
        }
    }

    public static void setLoading(int fontType, boolean isLoading) {
        if (isLoading) {
            loading.add(fontType);
        } else {
            loading.remove(fontType);
        }
    }

    public static boolean isLoading(int fontType) {
        return loading.contains(fontType);
    }

    /** Forgets the downloads under way (e.g. after an upgrade cleared the font list). */
    public static void clear() {
        loading.clear();
    }

    /** Logs when the chosen font's file is gone; the reader then draws with the system font. */
    public static void check() {
        for (int type = 0; type <= 1; type++) {
            if (!isLoading(type) && !FontUtils.isCurrentFontFileExist(type)) {
                LOG.D("FontDownloadChecker", "font file of type " + type + " is missing");
            }
        }
    }
}

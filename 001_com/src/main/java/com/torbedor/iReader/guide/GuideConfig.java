package com.torbedor.iReader.guide;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Which guides (the pointing tips over the screens) may show. A guide is kept under its key
 * ("guide9", "guideNew2", ...): once shown, its screen stores true under that key in SPHelperTemp,
 * and it is not offered again. A guide can also be meant for one kind of user only: 1001 for a new
 * user (the first start after install, when no version is stored yet), 1002 for an old user (one
 * who started an earlier version). The kind is read once, on the first question, so it holds for
 * the whole run even after the start stores the version.
 */
public final class GuideConfig {

    public static final int TYPE_NEW_USER = 1001;
    public static final int TYPE_OLD_USER = 1002;

    private static final String KEY_VERSION = "iReader_version";

    /**
     * Null means not read yet. Once read, the value holds for the whole run.
     */
    private static Boolean sNewUser;

    private GuideConfig() {
    }

    /**
     * synchronized so the first read happens once even when two threads ask at the same time.
     */
    private static synchronized boolean isNewUser() {
        if (sNewUser == null) {
            // A missing stored version marks a new user.
            sNewUser = TextUtils.isEmpty(SPHelper.getInstance().getString(KEY_VERSION, ""));
        }
        return sNewUser;
    }

    /** Whether this is the first start after install, when the start shows its guide pages. */
    public static boolean shouldShowGuide() {
        return isNewUser();
    }

    /** Whether the guide's kind of user matches this user; it says nothing about shown before. */
    public static boolean isShowable(String key, int type) {
        // A guide without a key never shows.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        switch (type) {
            case TYPE_NEW_USER:
                return isNewUser();
            case TYPE_OLD_USER:
                return !isNewUser();
            default:
                // Any other type is meant for every user.
                return true;
        }
    }

    /** Whether the guide was not shown yet. */
    public static boolean needShow(String key) {
        return !TextUtils.isEmpty(key) && !SPHelperTemp.getInstance().getBoolean(key, false);
    }

    public static boolean needShowGuide(String key) {
        return needShow(key);
    }

    /** Whether the guide is for this kind of user and was not shown yet. */
    public static boolean needShowGuide(String key, int type) {
        return isShowable(key, type) && needShow(key);
    }

    public static boolean shouldShow(String key, int type) {
        return needShowGuide(key, type);
    }

    public static boolean shouldShowGuide(String key, int type) {
        return needShowGuide(key, type);
    }
}

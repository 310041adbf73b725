package com.torbedor.iReader.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A reader skin: the images and colours looked up by resource id, from the skin folder when the
 * skin has them. The default skin is the app's own resources.
 */
public interface ITheme {

    /**
     * A constant of an interface is implicitly public static final, so every skin and caller
     * shares this one name.
     */
    String DEFAULT_SKIN_NAME = "default";

    /** Loads the version of the named skin; true when it is a version this app reads. */
    boolean initThemeVersion(String themeName);

    /** Makes the named skin current. */
    void initVersion(String themeName);

    boolean isCurrDefaultSkin(String skinName);

    boolean isNinePath(int resId);

    boolean isXMLDrawable(int resId);

    int loadColor(int resId);

    void doSkin(String skinName);

    boolean loadThemeCheckXML(int resId);

    Bitmap getBitmapByNoState(int resId);

    Bitmap getBitmapByNoState160(int resId);

    Drawable loadDrawable(int resId);

    /** The skin's drawable for this id, or null when the skin has none. */
    Drawable theme(int resId);
}

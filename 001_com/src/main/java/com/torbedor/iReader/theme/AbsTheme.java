package com.torbedor.iReader.theme;

import android.content.Context;
import android.util.TypedValue;

import java.util.HashSet;
import java.util.Set;

/**
 * Common state of the skins: the current and default skin names, the skin version, and which
 * resource ids are nine-patches or XML selectors in the skin. A skin file is named after the
 * resource's entry name (resPath).
 */
public abstract class AbsTheme implements ITheme {

    protected Context mAppContext;
    protected String mDefualtThemeName;
    protected String mThemeName;
    protected String mCurrThemeVersion;
    protected TypedValue mTypedValue;
    protected ThemeParser mParser;

    /** Ids the current skin gives as nine-patch images. */
    protected final Set<Integer> mNinePatchIds = new HashSet<>();
    /** Ids the current skin gives as XML selectors. */
    protected final Set<Integer> mXmlIds = new HashSet<>();

    public String getThemeName() {
        return mThemeName;
    }

    public boolean is9PathDrawble(int resId) {
        return mNinePatchIds.contains(resId);
    }

    public boolean isXmlDrawble(int resId) {
        return mXmlIds.contains(resId);
    }

    /** The file of this resource inside a skin folder: its entry name, with ".9.png" for nine-patches. */
    public String resPath(int resId) {
        String name;
        try {
            // getResourceEntryName throws for an id the app does not know, so the numeric id
            // becomes the file name instead.
            name = mAppContext.getResources().getResourceEntryName(resId);
        } catch (Exception e) {
            name = String.valueOf(resId);
        }
        // The XML check comes first, so an id found in both sets maps to ".xml". An id with entry
        // name "bg_title" in the nine-patch set maps to "bg_title.9.png".
        if (isXmlDrawble(resId)) {
            return name + ".xml";
        }
        return name + (is9PathDrawble(resId) ? ".9.png" : ".png");
    }
}

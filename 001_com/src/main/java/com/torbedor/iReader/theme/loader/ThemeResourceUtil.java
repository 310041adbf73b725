package com.torbedor.iReader.theme.loader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.torbedor.iReader.tools.LOG;

import java.util.HashSet;
import java.util.Set;

/**
 * Resource lookups of the current theme. With the default theme (or no theme package) the app's
 * own resources answer; otherwise the theme package's resource of the same type and name answers,
 * and the app's when the theme has none. In colour mode the ids set by setThemeColorId take the
 * chosen theme colour. Looked-up theme ids are cached until clearCache.
 */
public class ThemeResourceUtil {

    private final Context mContext;
    private Resources mResources;
    /**
     * Until setUseDefault(false) is called, every lookup answers from the app's own resources.
     */
    private boolean mUseDefault = true;
    /**
     * A value of 0 means colour mode is off, so fully transparent black cannot be chosen as a
     * theme colour.
     */
    private int mThemeColor;
    private final Set<Integer> mThemeColorIds = new HashSet<>();
    /**
     * A cached value of 0 means the theme has no such resource. Get with default -1 tells a cached
     * 0 apart from an id never looked up.
     */
    private final SparseIntArray mIdCache = new SparseIntArray();
    private final SparseArray<Drawable.ConstantState> mDrawableCache = new SparseArray<>();

    public ThemeResourceUtil(Context context) {
        mContext = context;
    }

    /**
     * The id in themeRes of the app resource appResId (same type and name), or 0 when the theme
     * package does not have it.
     */
    public static int findResourceId(Resources themeRes, int appResId) {
        return findResourceId(null, themeRes, appResId);
    }

    private static int findResourceId(Context context, Resources themeRes, int appResId) {
        if (themeRes == null) {
            return 0;
        }
        try {
            // The lookup uses the app resource's own package name, so the theme Resources must
            // resolve names under that package.
            Resources app = context != null ? context.getResources() : com.torbedor.iReader.app.APP.getResources();
            String name = app.getResourceEntryName(appResId);
            String type = app.getResourceTypeName(appResId);
            String pkg = app.getResourcePackageName(appResId);
            return themeRes.getIdentifier(name, type, pkg);
        } catch (Exception e) {
            // A missing name, type or id gives 0, which sends the caller to the app's resource.
            return 0;
        }
    }

    public void setUseDefault(boolean useDefault) {
        mUseDefault = useDefault;
    }

    public void setResources(Resources resources) {
        mResources = resources;
    }

    /**
     * setResources, setUseDefault and setThemeColorId leave the caches alone. Call this
     * afterwards, or ids and drawables of the old theme are returned.
     */
    public void clearCache() {
        mIdCache.clear();
        mDrawableCache.clear();
    }

    public void setThemeColor(int color) {
        mThemeColor = color;
    }

    /** The colour resources that follow the chosen theme colour. */
    public void setThemeColorId(int... ids) {
        // The set is replaced, not extended. A null argument or no arguments turns off colour mode
        // for every id.
        mThemeColorIds.clear();
        if (ids != null) {
            for (int id : ids) {
                mThemeColorIds.add(id);
            }
        }
    }

    private Resources appResources() {
        return mContext.getResources();
    }

    /** The theme package's id for this app id, or 0 to use the app's own resource. */
    private int themeId(int id) {
        // When mResources is the app's own Resources, there is no theme package to search.
        if (mUseDefault || mResources == null || mResources == appResources()) {
            return 0;
        }
        int cached = mIdCache.get(id, -1);
        if (cached != -1) {
            return cached;
        }
        int found = findResourceId(mContext, mResources, id);
        mIdCache.put(id, found);
        return found;
    }

    public boolean getBoolean(int id) {
        int themeId = themeId(id);
        // A theme resource with the same name but a different content type makes Resources throw
        // here. Only getDrawable catches such failures.
        return themeId != 0 ? mResources.getBoolean(themeId) : appResources().getBoolean(id);
    }

    public int getColor(int id) {
        // Colour-mode ids win over both the theme package and the app.
        if (mThemeColor != 0 && mThemeColorIds.contains(id)) {
            return mThemeColor;
        }
        int themeId = themeId(id);
        return themeId != 0 ? mResources.getColor(themeId) : appResources().getColor(id);
    }

    public ColorStateList getColorStateList(int id) {
        if (mThemeColor != 0 && mThemeColorIds.contains(id)) {
            return ColorStateList.valueOf(mThemeColor);
        }
        int themeId = themeId(id);
        return themeId != 0 ? mResources.getColorStateList(themeId) : appResources().getColorStateList(id);
    }

    public int getDimensionPixelSize(int id) {
        int themeId = themeId(id);
        return themeId != 0 ? mResources.getDimensionPixelSize(themeId) : appResources().getDimensionPixelSize(id);
    }

    public int getInteger(int id) {
        int themeId = themeId(id);
        return themeId != 0 ? mResources.getInteger(themeId) : appResources().getInteger(id);
    }

    public String getString(int id) {
        int themeId = themeId(id);
        return themeId != 0 ? mResources.getString(themeId) : appResources().getString(id);
    }

    /** An id of the current theme package by name, or of the app when there is none. */
    public int getIdentifier(String name, String defType) {
        Resources resources = mUseDefault || mResources == null ? appResources() : mResources;
        String pkg = mContext.getPackageName();
        int id = resources.getIdentifier(name, defType, pkg);
        // The lookup falls back to the app only when a separate theme package lacked the name.
        if (id == 0 && resources != appResources()) {
            id = appResources().getIdentifier(name, defType, pkg);
        }
        return id;
    }

    /**
     * The drawable for this id; cached drawables share their state, so each caller gets its own
     * copy unless fromCache is false, which loads afresh.
     */
    public Drawable getDrawable(int id, boolean fromCache) {
        try {
            if (fromCache) {
                // The cache is keyed by the app id, so it stays valid only for the theme that
                // filled it.
                Drawable.ConstantState state = mDrawableCache.get(id);
                if (state != null) {
                    // newDrawable gives a separate Drawable that shares state with the cached one.
                    // Call mutate() before changing it.
                    return state.newDrawable();
                }
            }
            // A fresh load with fromCache false still replaces the cached state.
            int themeId = themeId(id);
            Drawable drawable = themeId != 0 ? mResources.getDrawable(themeId) : appResources().getDrawable(id);
            // Drawables without a constant state are never cached and are loaded on every call.
            if (drawable != null && drawable.getConstantState() != null) {
                mDrawableCache.put(id, drawable.getConstantState());
            }
            return drawable;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}

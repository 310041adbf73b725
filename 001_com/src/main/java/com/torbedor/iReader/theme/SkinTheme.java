/*
 * Adapts a skin folder to the AbsTheme contract. A SkinConfig is loaded with a skin's version or
 * name, and theme() resolves a drawable id by choosing XML, nine-patch or plain-bitmap handling
 * for it. initVersion should run before theme(), because theme() looks for the folder named by the
 * theme name that initVersion records, and returns null when that folder is missing. Colors come
 * from the application resources, not from the skin.
 */
package com.torbedor.iReader.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

import skin.SkinConfig;

public final class SkinTheme extends AbsTheme {
    private SkinConfig skinConfig;

    public SkinTheme(String defaultThemeName, Context context) {
        mDefualtThemeName = defaultThemeName;
        mAppContext = context;
        skinConfig = new SkinConfig();
        isSkinDirValid();
    }

    // 检查皮肤目录
    private boolean isSkinDirValid() {
        // A null or empty skin directory counts as invalid; otherwise the result is simply whether
        // that path exists on disk.
        String skinDir = PATH.getSkinDir();
        if (skinDir == null || skinDir.equals("")) {
            return false;
        }
        return new File(skinDir).exists();
    }

    @Override
    public boolean initThemeVersion(String themeName) {
        if (skinConfig == null) {
            skinConfig = new SkinConfig();
        }
        if (skinConfig == null) {
            skinConfig = new SkinConfig();
        }
        if (mTypedValue == null) {
            mTypedValue = new TypedValue();
        }
        skinConfig.loadVersion(themeName);
        // The result depends on mCurrThemeVersion, a field inherited from AbsTheme, and is true
        // only when it holds exactly "3".
        if ("3".equals(mCurrThemeVersion)) {
            return true;
        }
        return false;
    }

    @Override
    public void initVersion(String themeName) {
        // The image loader is switched to the new skin name at the same time as mThemeName, which
        // theme() later appends to the skin directory.
        VolleyLoader.getInstance().switchSkinName(themeName);
        mThemeName = themeName;
        if (skinConfig == null) {
            skinConfig = new SkinConfig();
        }
        if (mTypedValue == null) {
            mTypedValue = new TypedValue();
        }
        skinConfig.loadSkinName(mThemeName);
    }

    @Override
    public boolean isCurrDefaultSkin(String skinName) {
        String defaultThemeName = mDefualtThemeName;
        // With no default name, every skin counts as the default; otherwise this is an exact,
        // case-sensitive match.
        return defaultThemeName == null || defaultThemeName.equals(skinName);
    }

    @Override
    public boolean isNinePath(int i) {
        return is9PathDrawble(i);
    }

    @Override
    public boolean isXMLDrawable(int i) {
        return isXmlDrawble(i);
    }

    @Override
    public int loadColor(int i) {
        return APP.getResources().getColor(i);
    }

    private Drawable loadXmlDrawable(String themeName, int i) {
        return null;
    }

    @Override
    public void doSkin(String skinName) {
    }

    @Override
    public boolean loadThemeCheckXML(int i) {
        return false;
    }

    @Override
    public Bitmap getBitmapByNoState(int i) {
        return null;
    }

    @Override
    public Bitmap getBitmapByNoState160(int i) {
        return null;
    }

    @Override
    public Drawable loadDrawable(int i) {
        return null;
    }

    @Override
    public Drawable theme(int i) {
        // The parser is created on first use and is given this theme, so it can turn bitmaps into
        // nine-patch drawables.
        if (mParser == null) {
            mParser = new ThemeParser(mAppContext, this);
        }
        if (!FILE.isDirExist(PATH.getSkinDir() + mThemeName)) {
            return null;
        }
        Drawable drawable = null;
        try {
            // XML is checked first, so an id flagged as both XML and nine-patch takes the XML
            // path.
            if (isXmlDrawble(i)) {
                drawable = loadXmlDrawable(mThemeName, i);
            } else if (is9PathDrawble(i)) {
                Bitmap bitmap = getBitmapByNoState160(i);
                if (bitmap != null) {
                    // toNinePatchDrawable gives null for a bitmap without a valid nine-patch
                    // chunk, so drawable can stay null here.
                    drawable = mParser.toNinePatchDrawable(bitmap);
                }
            } else {
                Bitmap bitmap = getBitmapByNoState160(i);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(bitmap);
                }
            }
        } catch (Exception e) {
        }
        return drawable;
    }
}

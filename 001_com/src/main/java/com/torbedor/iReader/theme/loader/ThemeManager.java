/*
 * Holds the active theme for the whole process. A lazily created singleton keeps the theme mode,
 * the path of the loaded theme file, and the Resources that its ThemeResourceUtil reads colors,
 * drawables, strings and other values from. Modes 1, 2 and 4 load a file on disk into a separate
 * AssetManager on an AsyncTask, while mode 0 switches back to the app's own resources. After a
 * switch, attached listeners are notified and the new mode (and path, for a loaded file) is saved
 * in SPHelperTemp. The constructor reads these saved values to restore the last theme at startup.
 */
package com.torbedor.iReader.theme.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.ITheme;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.listener.ThemeChangeCallback;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThemeManager {
    public static final String SP_THEME_COLOR = "themeColor";
    public static final String SP_THEME_MODE = "themeMode";
    public static final String SP_THEME_PATH = "themePath";
    /**
     * These are the mode values stored under SP_THEME_MODE; switchTheme reapplies the saved color
     * for mode 1, and setThemeMode treats mode 0 as a return to the app's own resources.
     */
    public static final int THEME_COLOR = 1;
    public static final int THEME_DEFAULT = 0;
    public static final int THEME_NIGHT = 2;
    public static final int THEME_SKIN = 4;
    @SuppressLint("StaticFieldLeak")
    private static ThemeManager instance;
    private static Object instanceLock = new Object();
    private Context appContext;
    /**
     * The list is created on first attach. Weak references let listeners be collected without
     * detaching, and cleared entries are skipped when notifying.
     */
    private List<WeakReference<OnThemeChangedListener>> listeners;
    private ThemeResourceUtil themeParser;
    /**
     * This stays null until a theme file loads, or until setThemeMode moves to a mode that does
     * not load one; getResources returns it as is.
     */
    private Resources themeResources;
    /**
     * The mode starts at 0 in memory, and the startup restore changes it only when the saved file
     * loads.
     */
    private int themeMode;
    private String themePath;

    private ThemeManager() {
        Context appContext = IreaderApplication.getInstance();
        this.appContext = appContext;
        this.themeParser = new ThemeResourceUtil(appContext);
        int mode = SPHelperTemp.getInstance().getInt(SP_THEME_MODE, 0);
        if (mode != 0) {
            String string = SPHelperTemp.getInstance().getString(SP_THEME_PATH, null);
            // A saved path must be empty or lie under the skin directory. An empty path still goes
            // through setThemeMode, but it cannot load, so for modes 1, 2 and 4 onFailed resets
            // the stored mode.
            if (TextUtils.isEmpty(string) || string.startsWith(PATH.getSkinDir())) {
                setThemeMode(mode, string, new ThemeChangeCallback() {
                    @Override
                    public void onFailed() {
                        // A failed restore drops back to mode 0. A failed load leaves the mode in
                        // memory at 0, so only the stored mode is reset.
                        SPHelperTemp.getInstance().setInt(SP_THEME_MODE, THEME_DEFAULT);
                        ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(ITheme.DEFAULT_SKIN_NAME);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                // A saved path outside the skin directory is cleared and the reader skin is reset,
                // without loading anything.
                SPHelperTemp.getInstance().setString(SP_THEME_PATH, null);
                ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(ITheme.DEFAULT_SKIN_NAME);
            }
        }
    }

    public static ThemeManager getInstance() {
        // The first call builds the manager, which also starts restoring the saved theme; later
        // calls return the same object.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    private boolean containsListener(OnThemeChangedListener onThemeChangedListener) {
        for (WeakReference next : this.listeners) {
            // Matching is by identity, and cleared references never match.
            if (next != null && next.get() == onThemeChangedListener) {
                return true;
            }
        }
        return false;
    }

    private void removeListener(OnThemeChangedListener onThemeChangedListener) {
        int size = this.listeners.size();
        // The loop walks from the end, so removing an index never shifts entries still to be
        // visited, and it prunes null and cleared references too. With [A, cleared, B], removing B
        // drops indexes 2 and 1 and keeps A.
        while (true) {
            int index = size - 1;
            if (index < 0) {
                return;
            }
            WeakReference weakReference = this.listeners.get(index);
            if (weakReference == null || weakReference.get() == null || weakReference.get() == onThemeChangedListener) {
                this.listeners.remove(index);
            }
            size = index;
        }
    }

    private void switchTheme(final String path, final int mode, final ThemeChangeCallback callback) {
        new AsyncTask<String, Void, Resources>() {
            @Override
            protected Resources doInBackground(String... params) {
                try {
                    if (params.length == 1) {
                        String themeFile = params[0];
                        String skinDir = PATH.getSkinDir();
                        if (themeFile.startsWith("asset://")) {
                            String assetName = path.substring(8);
                            Util.copy(ThemeManager.this.appContext, assetName, skinDir, assetName);
                            themeFile = skinDir + assetName;
                        }
                        // themePath keeps the path as given, asset prefix included, and is set
                        // here before the file is validated.
                        ThemeManager.this.themePath = path;
                        if (new File(themeFile).exists()) {
                            // The AssetManager constructor and addAssetPath are not part of the
                            // public SDK, so both are reached by reflection to point a fresh
                            // AssetManager at the theme file.
                            AssetManager assetManager = AssetManager.class.newInstance();
                            assetManager.getClass().getMethod("addAssetPath", new Class[]{String.class}).invoke(assetManager, new Object[]{themeFile});
                            Resources resources = ThemeManager.this.appContext.getResources();
                            // The app's display metrics and configuration are reused, so qualified
                            // resources in the file resolve as they would in the app.
                            Resources themeRes = new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
                            // A file is accepted only if findResourceId gives a positive id for
                            // theme_color. Anything else, including any exception above, ends in
                            // onFailed.
                            if (ThemeResourceUtil.findResourceId(themeRes, R.color.theme_color) <= 0) {
                                return null;
                            }
                            return themeRes;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Resources resources) {
                // On failure the current theme state is kept and only onFailed runs, with no
                // notification and nothing persisted.
                if (resources != null) {
                    ThemeManager.this.themeResources = resources;
                    ThemeManager.this.themeParser.setUseDefault(false);
                    ThemeManager.this.themeParser.setResources(ThemeManager.this.themeResources);
                    // The cache is cleared so that values resolved from the previous resources are
                    // not served again.
                    ThemeManager.this.themeParser.clearCache();
                    ThemeManager.this.themeMode = mode;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // Mode 1 reapplies the saved color (0 if none), which notifies listeners with
                    // false; the other modes notify with true.
                    if (ThemeManager.this.themeMode == 1) {
                        ThemeManager.this.setThemeColor(SPHelperTemp.getInstance().getInt(ThemeManager.SP_THEME_COLOR, 0));
                    } else {
                        ThemeManager.this.notifySkinUpdate(true);
                    }
                    // The mode and path are saved only after a successful load.
                    SPHelperTemp.getInstance().setInt(ThemeManager.SP_THEME_MODE, ThemeManager.this.themeMode);
                    SPHelperTemp.getInstance().setString(ThemeManager.SP_THEME_PATH, ThemeManager.this.themePath);
                    return;
                }
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        }.execute(new String[]{path});
    }

    public void attach(OnThemeChangedListener onThemeChangedListener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        if (!containsListener(onThemeChangedListener)) {
            this.listeners.add(new WeakReference(onThemeChangedListener));
        }
    }

    public void detach(OnThemeChangedListener onThemeChangedListener) {
        if (this.listeners != null && containsListener(onThemeChangedListener)) {
            removeListener(onThemeChangedListener);
        }
    }

    public boolean getBoolean(int id) {
        return this.themeParser.getBoolean(id);
    }

    public int getColor(int id) {
        return this.themeParser.getColor(id);
    }

    public ColorStateList getColorStateList(int id) {
        return this.themeParser.getColorStateList(id);
    }

    public int getDimensionPixelSize(int id) {
        return this.themeParser.getDimensionPixelSize(id);
    }

    public Drawable getDrawable(int id) {
        return getDrawable(id, false);
    }

    public int getIdentifier(String name, String defType) {
        return this.themeParser.getIdentifier(name, defType);
    }

    public int getInteger(int id) {
        return this.themeParser.getInteger(id);
    }

    public Resources getResources() {
        return this.themeResources;
    }

    public String getString(int id) {
        return this.themeParser.getString(id);
    }

    public int getThemeMode() {
        return this.themeMode;
    }

    @Deprecated
    public boolean isDarkTheme() {
        int mode = this.themeMode;
        return mode == 0 || mode == 2;
    }

    public boolean isDefaultTheme() {
        return this.themeMode == 0;
    }

    public void notifySkinUpdate(boolean z) {
        // The flag goes straight to onThemeChanged: mode switches send true and color changes send
        // false.
        List<WeakReference<OnThemeChangedListener>> list = this.listeners;
        if (list != null) {
            for (WeakReference next : list) {
                if (next != null && next.get() != null) {
                    ((OnThemeChangedListener) next.get()).onThemeChanged(z);
                }
            }
        }
    }

    /**
     * The color is applied before listeners are notified, then saved so a later load in color mode
     * can reapply it.
     */
    public void setThemeColor(int color) {
        this.themeParser.setThemeColor(color);
        notifySkinUpdate(false);
        SPHelperTemp.getInstance().setInt(SP_THEME_COLOR, color);
    }

    public void setThemeColorId(int... ids) {
        this.themeParser.setThemeColorId(ids);
    }

    public void setThemeMode(int mode, String path, ThemeChangeCallback callback) {
        if (mode != 0) {
            if (mode == 1 || mode == 2) {
                // Modes 1 and 2 reload only when they differ from the current mode; a repeated
                // request returns without calling the callback.
                if (mode != this.themeMode) {
                    switchTheme(path, mode, callback);
                    return;
                }
                return;
            } else if (mode == 4) {
                // Mode 4 always reloads, so a new skin path replaces the current skin even when
                // mode 4 is already active.
                switchTheme(path, mode, callback);
                return;
            }
        } else if (callback != null) {
            // Mode 0 reports success at once, before checking whether anything changes.
            callback.onSuccess();
        }
        // Mode 0, and any value other than 1, 2 or 4, ends up here. If the mode differs from the
        // current one, the app's own resources are restored and the mode is saved, and the stored
        // path is left unchanged.
        if (mode != this.themeMode) {
            this.themeParser.setUseDefault(true);
            Resources resources = this.appContext.getResources();
            this.themeResources = resources;
            this.themeParser.setResources(resources);
            this.themeParser.clearCache();
            this.themeMode = mode;
            notifySkinUpdate(true);
            SPHelperTemp.getInstance().setInt(SP_THEME_MODE, this.themeMode);
        }
    }

    public Drawable getDrawable(int id, boolean fromCache) {
        return this.themeParser.getDrawable(id, fromCache);
    }
}

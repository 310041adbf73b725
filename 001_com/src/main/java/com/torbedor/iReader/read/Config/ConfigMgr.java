/*
 * Keeps one shared holder for the reader's configuration: the read, general and user-store
 * settings objects, which each getter loads on first use, and three ordered maps of theme, style
 * and layout entries built from the preference files. load() fills those maps by scanning the
 * shared-preferences directory, then loads the read and general settings. The map getters never
 * scan on their own, so they return empty maps until load() has run. Theme keys are checked
 * against a fixed list of known names, and a separate table turns a key into an event value
 * string. saveToZipFile packs three of the preference XML files into one archive.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.GzipUtil;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigMgr
{

    /**
     * Event value for each built-in theme key, read by getThemeEventValue; its key set holds the
     * same eight names as themeNames, only in a different order.
     */
    private static HashMap<String, String> themeEventValues = new HashMap<String, String>()
    {{
        put("theme_pager", "0");
        put("theme_default", "1");
        put("theme_vip_female", "2");
        put("theme_vip_male", "3");
        put("theme_bg_green", "4");
        put("theme_bg_brown", "5");
        put("theme_bg_yejian7", "6");
        put("theme_bg_yellow", "7");
    }};
    /**
     * Whitelist used by isValidedThemes: only keys listed here may enter the themes map, and
     * Config_General.load falls back to a default style when the stored style is not in it.
     */
    private static final String[] themeNames = { "theme_pager", "theme_default", "theme_bg_green", "theme_vip_female",
            "theme_vip_male", "theme_bg_brown", "theme_bg_yejian7", "theme_bg_yellow" };
    public boolean mBakDBBookOpening;
    private Config_General generalConfig;
    /**
     * Created lazily by getInstance; every caller shares this one object and the maps it holds.
     */
    private static ConfigMgr instance;

    private ConfigMgr()
    {
    }

    private Config_Read readConfig;
    private UserStoreConfig userStoreConfig;
    /**
     * LinkedHashMap keeps insertion order, and scanThemes inserts in ascending ThemeEntry id, so
     * iterating these maps yields entries sorted by weight.
     */
    private Map<String, ThemeEntry> themes = new LinkedHashMap<String, ThemeEntry>();
    private Map<String, ThemeEntry> styles = new LinkedHashMap<String, ThemeEntry>();
    private Map<String, ThemeEntry> layouts = new LinkedHashMap<String, ThemeEntry>();

    private void loadUserStore()
    {
        userStoreConfig = UserStoreConfig.load();
    }

    private void loadGeneralConfig()
    {
        generalConfig = Config_General.load();

    }

    private void loadReadConfig()
    {
        readConfig = Config_Read.load();
    }

    /**
     * Synchronized so two scans cannot interleave their writes into the three maps. The maps are
     * not cleared first: a rescan overwrites entries whose key already exists, keeping their
     * original position, and appends new keys at the end.
     */
    private synchronized void scanThemes()
    {
        File f = new File(PATH.getSharePrefsDir());
        final List<ThemeEntry> themesList = new ArrayList<ThemeEntry>();
        final List<ThemeEntry> styleList = new ArrayList<ThemeEntry>();
        final List<ThemeEntry> layoutList = new ArrayList<ThemeEntry>();
        // File.list is used only to walk the directory; the filter fills the three local lists as
        // a side effect, and the array File.list returns is ignored.
        f.list(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String filename)
            {
                // Only files whose names begin with theme are considered; the name without its
                // extension is also the SharedPreferences name opened below.
                if (filename.startsWith("theme"))
                {
                    if ("theme_user".equals(FILE.getNameNoPostfix(filename))) // 自定义背景类型固定显示
                    {
                        // The custom entry gets id -1000 so that, after sorting, it comes before
                        // any entry with a stored weight of zero or more. themeNames has no
                        // theme_user, so isValidedThemes rejects it and the entry reaches only the
                        // style and layout lists.
                        ThemeEntry themeEntry = new ThemeEntry();
                        themeEntry.themeKey = themeEntry.themeKey = FILE.getNameNoPostfix(filename);
                        themeEntry.displayName = "@string/custom";
                        themeEntry.thumb = "";
                        themeEntry.isVip = false;
                        themeEntry.id = -1000;
                        LOG.E("lyy_theme", filename + " == " + themeEntry.themeKey);

                        if (ConfigMgr.isValidedThemes(themeEntry.themeKey))
                            themesList.add(themeEntry);
                        styleList.add(themeEntry);
                        layoutList.add(themeEntry);

                    } else
                    {
                        // One preference file can yield up to three entries, one per list,
                        // depending on which of DayThemeName, StyleName and LayoutName it holds.
                        // The matching weight key (ThemeWeight, StyleWeight or LayoutWeight,
                        // default 0) becomes the id that orders that list.
                        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(FILE.getNameNoPostfix(filename), APP.getPreferenceMode());
                        if (prefs.contains("DayThemeName"))
                        {
                            ThemeEntry themeEntry = new ThemeEntry();
                            themeEntry.themeKey = FILE.getNameNoPostfix(filename);
                            themeEntry.displayName = prefs.getString("DayThemeName", "@string/custom");
                            themeEntry.thumb = prefs.getString("DayThumb", "");
                            themeEntry.isVip = prefs.getBoolean("privilegeStatus", false);
                            themeEntry.id = prefs.getInt("ThemeWeight", 0);
                            LOG.E("lyy_theme", filename + " == " + themeEntry.themeKey);

                            // Only theme entries pass through the whitelist; style and layout
                            // entries are added for any theme file that has the matching key.
                            if (ConfigMgr.isValidedThemes(themeEntry.themeKey))
                                themesList.add(themeEntry);
                        }
                        if (prefs.contains("StyleName"))
                        {
                            ThemeEntry themeEntry = new ThemeEntry();
                            themeEntry.themeKey = FILE.getNameNoPostfix(filename);
                            themeEntry.displayName = prefs.getString("StyleName", "@string/custom");
                            themeEntry.thumb = prefs.getString("StyleThumb", "");
                            themeEntry.id = prefs.getInt("StyleWeight", 0);

                            styleList.add(themeEntry);
                        }
                        if (prefs.contains("LayoutName"))
                        {
                            ThemeEntry themeEntry = new ThemeEntry();
                            themeEntry.themeKey = FILE.getNameNoPostfix(filename);
                            themeEntry.displayName = prefs.getString("LayoutName", "@string/custom");
                            themeEntry.id = prefs.getInt("LayoutWeight", 0);

                            layoutList.add(themeEntry);
                        }
                    }
                }
                // Returning false keeps every file out of the array File.list builds, since only
                // the collected entries are wanted.
                return false;
            }
        });
        // Sorts by id ascending through ThemeEntry.compareTo; for example weights 5, -1000 and 2
        // give the order -1000, 2, 5, which becomes the map's iteration order.
        Collections.sort(themesList);
        for (ThemeEntry t : themesList)
        {
            if (t != null)
            {
                themes.put(t.themeKey, t);
            }
        }
        Collections.sort(styleList);
        for (ThemeEntry t : styleList)
        {
            if (t != null)
            {
                styles.put(t.themeKey, t);
            }
        }
        Collections.sort(layoutList);
        for (ThemeEntry t : layoutList)
        {
            if (t != null)
            {
                layouts.put(t.themeKey, t);
            }
        }
    }

    public static ConfigMgr getInstance()
    {
        if (instance == null)
        {
            instance = new ConfigMgr();
        }
        return instance;
    }

    /**
     * Returns "0" when the key is null, empty or unknown. For example theme_bg_green gives "4",
     * while theme_user gives "0", the same value as theme_pager.
     */
    public static String getThemeEventValue(String key)
    {
        String value = "0";

        if(!TextUtils.isEmpty(key) && themeEventValues.containsKey(key))
            value = themeEventValues.get(key);

        return  value;
    }

    /**
     * The three read-config getters share one lazy load of Config_Read, then hand the lookup by
     * file name to it.
     */
    public ConfigReadLayout getConfigReadLayout(String filename)
    {
        if (readConfig == null)
        {
            loadReadConfig();
        }
        return this.readConfig.getConfigReadLayout(filename);
    }

    public ConfigReadStyle getConfigReadStyle(String filename)
    {
        if (readConfig == null)
        {
            loadReadConfig();
        }
        return this.readConfig.getConfigReadStyle(filename);
    }

    public Config_Read_Theme getConfigReadTheme(String filename)
    {
        if (readConfig == null)
        {
            loadReadConfig();
        }
        return this.readConfig.getConfigReadTheme(filename);
    }

    /**
     * Unlike the others, the user-store settings are loaded only here, on first request; load()
     * does not touch them.
     */
    public UserStoreConfig getConfig_UserStore()
    {
        if (userStoreConfig == null)
        {
            loadUserStore();
        }
        return this.userStoreConfig;
    }


    public Config_General getGeneralConfig()
    {
        if (generalConfig == null)
        {
            loadGeneralConfig();
        }
        return generalConfig;
    }

    /**
     * Returns the field itself, so callers see the results of later scans, and anything they put
     * into it changes the shared state.
     */
    public Map<String, ThemeEntry> getLayouts()
    {
        return layouts;
    }

    public Config_Read getReadConfig()
    {
        if (readConfig == null)
        {
            loadReadConfig();
        }
        return readConfig;
    }

    public Map<String, ThemeEntry> getStyles()
    {
        return styles;
    }

    public Map<String, ThemeEntry> getThemes()
    {

        return themes;
    }

    /**
     * Scans themes first, then reloads the read and general settings unconditionally, replacing
     * any objects the lazy getters created earlier; references to the old objects held elsewhere
     * keep the old values.
     */
    public void load()
    {
        scanThemes();
        loadReadConfig();
        loadGeneralConfig();
    }

    /**
     * Returns false when GzipUtil.zip throws any exception; the exception itself is dropped.
     */
    public boolean saveToZipFile(String fileName)
    {
        List<String> files = new ArrayList<String>();
        // Paths are built by plain concatenation, so the directory value has to end with a
        // separator. GeneralSetting.xml is the file behind Config_General.DEFAULT_FILE.
        files.add(PATH.getSharePrefsDir() + "ReadSetting.xml");
        files.add(PATH.getSharePrefsDir() + "theme_user.xml");
        files.add(PATH.getSharePrefsDir() + "GeneralSetting.xml");
        try
        {
            GzipUtil.zip(files, fileName);
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Exact, case-sensitive match against themeNames; a null key returns false.
     */
    public static boolean isValidedThemes(String themeKey)
    {
        return Arrays.asList(themeNames).contains(themeKey);
    }

}

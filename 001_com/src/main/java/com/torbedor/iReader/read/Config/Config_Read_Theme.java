package com.torbedor.iReader.read.Config;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reading theme (colors, background image, font), by its file name. A theme that was never
 * saved has the default (light) colors.
 */
public class Config_Read_Theme {
    /**
     * Each theme is kept under its own key, e.g. "read_theme_theme_white".
     */
    private static final String SP_PREFIX = "read_theme_";

    /** The theme's file name, e.g. "theme_white". */
    public String name;
    /** The theme's key as the ads and the renderer know it. */
    public String themeName;
    public int fontColor = 0xFF333333;
    public int bgColor = 0xFFF6F1E7;
    public String bgImgPath;
    public String horiBgImgPath;
    public boolean useBgImg;
    public String fontFamily;
    public boolean isVip;
    public String imagePath = "";
    public String imageName = "";
    /** The picture a VIP theme shows in the theme list, when it has its own. */
    public String vipImagePath;
    /** The theme brings its own thumbnail for the theme list. */
    public boolean hasThumbnail;
    public String thumbnailPath;
    /**
     * Not part of save, so a value set here is lost on the next load.
     */
    private boolean needPrivilege;

    public static Config_Read_Theme load(String name) {
        Config_Read_Theme theme = new Config_Read_Theme();
        theme.name = name == null ? "" : name;
        theme.themeName = theme.name;
        // With no saved entry, the field defaults stay: light colours and empty image strings.
        String saved = SPHelper.getInstance().getString(SP_PREFIX + theme.name, "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONObject json = new JSONObject(saved);
                // Missing keys keep the defaults set above, so an entry saved before a key existed
                // still loads.
                theme.themeName = json.optString("themeName", theme.name);
                theme.fontColor = json.optInt("fontColor", theme.fontColor);
                theme.bgColor = json.optInt("bgColor", theme.bgColor);
                // JSONObject.put drops a key whose value is null, so a null field saved comes back
                // as null here.
                theme.bgImgPath = json.optString("bgImgPath", null);
                theme.horiBgImgPath = json.optString("horiBgImgPath", null);
                // Absent booleans read as false.
                theme.useBgImg = json.optBoolean("useBgImg");
                theme.fontFamily = json.optString("fontFamily", null);
                theme.isVip = json.optBoolean("isVip");
                theme.imagePath = json.optString("imagePath", "");
                theme.imageName = json.optString("imageName", "");
                theme.vipImagePath = json.optString("vipImagePath", null);
                theme.thumbnailPath = json.optString("thumbnailPath", null);
                // Not stored: worked out on each load, true only when a thumbnail path was saved.
                theme.hasThumbnail = !TextUtils.isEmpty(theme.thumbnailPath);
            } catch (JSONException e) {
                // an unreadable theme keeps the defaults
            }
        }
        return theme;
    }

    /** The theme of the given name, as load gives it. */
    public static Config_Read_Theme getTheme(String name) {
        return load(name);
    }

    /** The theme of the given name, as load gives it. */
    public static Config_Read_Theme forName(String name) {
        return load(name);
    }

    /** The page background picture; the theme is saved. */
    public void setBgImagePath(String path) {
        bgImgPath = path;
        // Each setter writes the whole theme back at once.
        save();
    }

    /** The picture the theme list shows for the theme; the theme is saved. */
    public void setPreviewImagePath(String path) {
        imagePath = path;
        save();
    }

    /** Whether the page shows the background picture rather than the colour; the theme is saved. */
    public void setUseBgImage(boolean use) {
        useBgImg = use;
        save();
    }

    public void save() {
        JSONObject json = new JSONObject();
        try {
            json.put("themeName", themeName);
            json.put("fontColor", fontColor);
            json.put("bgColor", bgColor);
            json.put("bgImgPath", bgImgPath);
            json.put("horiBgImgPath", horiBgImgPath);
            json.put("useBgImg", useBgImg);
            json.put("fontFamily", fontFamily);
            json.put("isVip", isVip);
            json.put("imagePath", imagePath);
            json.put("imageName", imageName);
            json.put("vipImagePath", vipImagePath);
            json.put("thumbnailPath", thumbnailPath);
        } catch (JSONException e) {
            // On a JSON error nothing is written and the stored entry stays as it was.
            return;
        }
        // Stored under name, not themeName, so load finds it again by file name.
        SPHelper.getInstance().setString(SP_PREFIX + name, json.toString());
    }

    public boolean isNeedPrivilege() {
        return needPrivilege;
    }

    public void setNeedPrivilege(boolean needPrivilege) {
        this.needPrivilege = needPrivilege;
    }
}

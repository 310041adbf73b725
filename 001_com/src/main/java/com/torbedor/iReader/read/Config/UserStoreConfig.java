package com.torbedor.iReader.read.Config;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own background theme (custom colors or image), kept in the preferences.
 */
public class UserStoreConfig {
    private static final String SP_KEY = "user_store_theme";

    public int fontColor;
    public int bgColor;
    public boolean useImageBg;
    public boolean isVip;
    public String imagePath = "";
    public String imageName = "";
    private boolean saved;

    public static UserStoreConfig load() {
        UserStoreConfig config = new UserStoreConfig();
        String json = SPHelper.getInstance().getString(SP_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                config.fontColor = obj.optInt("fontColor");
                config.bgColor = obj.optInt("bgColor");
                config.useImageBg = obj.optBoolean("useImageBg");
                config.isVip = obj.optBoolean("isVip");
                config.imagePath = obj.optString("imagePath", "");
                config.imageName = obj.optString("imageName", "");
                config.saved = true;
            } catch (JSONException e) {
                config.saved = false;
            }
        }
        return config;
    }

    private void save() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fontColor", fontColor);
            obj.put("bgColor", bgColor);
            obj.put("useImageBg", useImageBg);
            obj.put("isVip", isVip);
            obj.put("imagePath", imagePath);
            obj.put("imageName", imageName);
        } catch (JSONException e) {
            return;
        }
        SPHelper.getInstance().setString(SP_KEY, obj.toString());
        saved = true;
    }

    public boolean hasSavedTheme() {
        return saved;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        save();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        save();
    }

    public void setUseImageBg(boolean useImageBg) {
        this.useImageBg = useImageBg;
        save();
    }

    public void setVip(boolean vip) {
        this.isVip = vip;
        save();
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        save();
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
        save();
    }
}

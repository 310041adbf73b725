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
    /** The user's own distances (custom-distance window); 0 until set. */
    public float lineSpace;
    public float paragraphSpace;
    public float topBottomPadding;
    public float leftRightPadding;
    /**
     * True once a stored entry was read or a setter has written; with nothing stored it is false.
     */
    private boolean saved;

    public static UserStoreConfig load() {
        UserStoreConfig config = new UserStoreConfig();
        String json = SPHelper.getInstance().getString(SP_KEY, "");
        // No stored entry: all fields keep zero or empty, and saved stays false.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                config.fontColor = obj.optInt("fontColor");
                config.bgColor = obj.optInt("bgColor");
                config.useImageBg = obj.optBoolean("useImageBg");
                config.isVip = obj.optBoolean("isVip");
                config.imagePath = obj.optString("imagePath", "");
                config.imageName = obj.optString("imageName", "");
                // Distances default to 0, which hasCustomDistance reads as not set.
                config.lineSpace = (float) obj.optDouble("lineSpace", 0);
                config.paragraphSpace = (float) obj.optDouble("paragraphSpace", 0);
                config.topBottomPadding = (float) obj.optDouble("topBottomPadding", 0);
                config.leftRightPadding = (float) obj.optDouble("leftRightPadding", 0);
                config.saved = true;
            } catch (JSONException e) {
                // Only the parse can throw here, as the opt readers do not, so all fields stay at
                // their defaults.
                config.saved = false;
            }
        }
        return config;
    }

    /**
     * Every setter calls this and writes the whole config, so setting several values writes
     * several times.
     */
    private void save() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fontColor", fontColor);
            obj.put("bgColor", bgColor);
            obj.put("useImageBg", useImageBg);
            obj.put("isVip", isVip);
            obj.put("imagePath", imagePath);
            obj.put("imageName", imageName);
            obj.put("lineSpace", lineSpace);
            obj.put("paragraphSpace", paragraphSpace);
            obj.put("topBottomPadding", topBottomPadding);
            obj.put("leftRightPadding", leftRightPadding);
        } catch (JSONException e) {
            return;
        }
        SPHelper.getInstance().setString(SP_KEY, obj.toString());
        // Set only after the write, so a JSON error never marks the config as saved.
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

    /** Whether the user has stored own distances. */
    public boolean hasCustomDistance() {
        // Any one distance above zero counts; zero or negative values count as not set.
        return lineSpace > 0 || paragraphSpace > 0 || topBottomPadding > 0 || leftRightPadding > 0;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        save();
    }

    public void setParagraphSpace(float paragraphSpace) {
        this.paragraphSpace = paragraphSpace;
        save();
    }

    public void setTopBottomPadding(float topBottomPadding) {
        this.topBottomPadding = topBottomPadding;
        save();
    }

    public void setLeftRightPadding(float leftRightPadding) {
        this.leftRightPadding = leftRightPadding;
        save();
    }
}

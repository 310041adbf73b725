package com.torbedor.iReader.ui.view.bookCityWindow;

import org.json.JSONObject;

/**
 * The setup of a book-city window as a page sends it (JSON keys as the field names): its title,
 * whether it has a close button, its height as a share of the screen (0 for full), whether a tap
 * outside closes it, whether it animates, its style, and the page to show (htmlData before url).
 */
public class WindowParamEntity {

    public String title;
    public boolean needCloseBtn;
    public float heightRatio;
    public boolean canceledOnTouchOutside = true;
    public boolean animationEnabled = true;
    public int windowStyle;
    public String htmlData;
    public String url;

    /** Malformed JSON leaves the defaults. */
    public void parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The three strings fall back to null, not to their current value, so every parse
            // clears any that the JSON lacks. The other fields keep what they had.
            title = obj.optString("title", null);
            needCloseBtn = obj.optBoolean("needCloseBtn", needCloseBtn);
            heightRatio = (float) obj.optDouble("heightRatio", heightRatio);
            canceledOnTouchOutside = obj.optBoolean("canceledOnTouchOutside", canceledOnTouchOutside);
            animationEnabled = obj.optBoolean("animationEnabled", animationEnabled);
            windowStyle = obj.optInt("windowStyle", windowStyle);
            htmlData = obj.optString("htmlData", null);
            url = obj.optString("url", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

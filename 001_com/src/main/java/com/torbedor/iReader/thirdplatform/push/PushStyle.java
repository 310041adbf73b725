package com.torbedor.iReader.thirdplatform.push;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How a push notification looks: its type, its parts (image and buttons) and its colours. Parsed
 * from the push's "style" object.
 */
public class PushStyle {

    /** One part of the notification. */
    public static class PushStyleItem {
        /** 0 plain text, 2 and 4 large image, others by the notification builder. */
        public int mStyleType;
        public String mImageUrl = "";
        public String mLeftBtnText = "";
        public String mLeftBtnUrl = "";
        public String mRightBtnText = "";
        public String mRightBtnUrl = "";
    }

    public String mPushStyle = "0";
    public List<PushStyleItem> mStyles = new ArrayList<>();
    private String mTitleColor;
    private String mContentColor;
    private String mBackgroundColor;

    public static PushStyle parse(String type, JSONObject style) {
        PushStyle result = new PushStyle();
        // A null or empty type becomes "0".
        result.mPushStyle = TextUtils.isEmpty(type) ? "0" : type;
        // Without a style object there is still one default part, so mStyles is not empty. The
        // colours stay null and the getters give their defaults.
        if (style == null) {
            PushStyleItem item = new PushStyleItem();
            result.mStyles.add(item);
            return result;
        }
        result.mTitleColor = style.optString("titleColor", "");
        result.mContentColor = style.optString("contentColor", "");
        result.mBackgroundColor = style.optString("bgColor", "");
        JSONArray items = style.optJSONArray("items");
        // With an "items" array, each object in it is a part, non-objects are skipped, and an
        // empty array gives no parts. Without the array, the style object itself is the single
        // part.
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.optJSONObject(i);
                if (o != null) {
                    result.mStyles.add(parseItem(o));
                }
            }
        } else {
            result.mStyles.add(parseItem(style));
        }
        return result;
    }

    private static PushStyleItem parseItem(JSONObject o) {
        PushStyleItem item = new PushStyleItem();
        item.mStyleType = o.optInt("type", 0);
        // img wins over imageUrl; if neither is given the URL is "".
        item.mImageUrl = o.optString("img", o.optString("imageUrl", ""));
        item.mLeftBtnText = o.optString("leftBtnText", "");
        item.mLeftBtnUrl = o.optString("leftBtnUrl", "");
        item.mRightBtnText = o.optString("rightBtnText", "");
        item.mRightBtnUrl = o.optString("rightBtnUrl", "");
        return item;
    }

    /** Whether the style gives title and content colours that parse. */
    public boolean hasStyleColor() {
        // Both colours must parse; the background colour is not needed for this.
        return isColor(mTitleColor) && isColor(mContentColor);
    }

    public int getTitleColor() {
        return toColor(mTitleColor, Color.BLACK);
    }

    public int getContentColor() {
        return toColor(mContentColor, Color.DKGRAY);
    }

    public int getBackgroundColor() {
        return toColor(mBackgroundColor, Color.TRANSPARENT);
    }

    private static boolean isColor(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        try {
            // Color.parseColor takes #RRGGBB, #AARRGGBB and some colour names, and throws
            // IllegalArgumentException otherwise.
            Color.parseColor(s);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static int toColor(String s, int def) {
        // A missing or unparsable colour gives def.
        return isColor(s) ? Color.parseColor(s) : def;
    }
}

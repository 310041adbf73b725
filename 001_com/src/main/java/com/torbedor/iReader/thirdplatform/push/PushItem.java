package com.torbedor.iReader.thirdplatform.push;

import org.json.JSONObject;

/** One push message as parsed from the push payload. */
public class PushItem {
    public String mPushID = "";
    public String mPushTitle = "";
    public String mPushContent = "";
    public String mPushIconURL = "";
    public String mPushAction = "";
    /** When the push stops being shown. */
    public String mPushInvaidTime = "";
    /** On which networks it is shown. */
    public int mPushNet = 3;
    /** The "data" object as text. */
    public String mPushData;
    public String mPushTime = "";
    public String mPushChannel = "";
    /** The raw payload, when kept. */
    public String mPushExtralStr;
    /**
     * Starts as the default style (type "0", one empty part), so it is not null before setStyle.
     */
    public PushStyle mPushStyleData = PushStyle.parse(null, null);

    public void setStyle(String type, JSONObject style) {
        mPushStyleData = PushStyle.parse(type, style);
    }
}

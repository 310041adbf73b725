package com.torbedor.iReader.uploadicon;

import android.text.TextUtils;

import org.json.JSONObject;

/** The user's avatar frame: its picture and until when it may be worn. */
public class AvatarInfo {
    /** The frame's picture. */
    public String frameUrl;
    /** When the frame runs out (ms); 0: never. */
    public long expireTime;

    /** A frame is there and has not run out. */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(frameUrl) && (expireTime <= 0 || System.currentTimeMillis() < expireTime);
    }

    /** Reads {"frameUrl": ..., "expireTime": ...}; null when there is no object. */
    static AvatarInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AvatarInfo info = new AvatarInfo();
        info.frameUrl = json.optString("frameUrl", "");
        info.expireTime = json.optLong("expireTime", 0);
        return info;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("frameUrl", frameUrl == null ? "" : frameUrl);
            json.put("expireTime", expireTime);
        } catch (Exception e) {
            // the two plain values always go in
        }
        return json;
    }
}

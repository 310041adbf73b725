package com.torbedor.monitor;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Reads a monitor config file (JSON): the upload url and the size limit of the uploads.
 */
public class MonitorConfigReader {

    /**
     * Empty or malformed text changes nothing. Only a non-empty upload_url and a positive max_size
     * replace the current MonitorUploader values.
     */
    public void parseConfig(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            String url = json.optString("upload_url", "");
            if (!TextUtils.isEmpty(url)) {
                MonitorUploader.uploadUrl = url;
            }
            int maxSize = json.optInt("max_size", 0);
            if (maxSize > 0) {
                MonitorUploader.maxSize = maxSize;
            }
        } catch (Exception ignored) {
        }
    }
}

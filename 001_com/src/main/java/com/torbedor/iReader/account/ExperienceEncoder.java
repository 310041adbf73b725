package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.tools.FILE;

import org.json.JSONArray;
import org.json.JSONObject;

/** Builds the upload body of a user's pending reading records. */
class ExperienceEncoder {

    private final String userName;

    ExperienceEncoder(String userName) {
        this.userName = userName;
    }

    /** {"user", "orderId", "records": [...]}, or "" when the user has no pending record. */
    String encode() {
        String text;
        // Same lock as record appends and ExperienceFiles.reset, so the file is not read half
        // written or while being deleted.
        synchronized (ExperienceFiles.class) {
            text = FILE.isExist(ExperienceFiles.pendingPath) ? FILE.read(ExperienceFiles.pendingPath) : null;
        }
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        JSONArray records = new JSONArray();
        // Lines that do not parse, and other users' records, are skipped here but stay in the
        // file.
        for (String line : text.split("\n")) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            try {
                JSONObject record = new JSONObject(line);
                if (TextUtils.equals(record.optString("user"), userName)) {
                    records.put(record);
                }
            } catch (Exception ignore) {
            }
        }
        if (records.length() == 0) {
            return "";
        }
        try {
            JSONObject body = new JSONObject();
            body.put("user", userName);
            // Empty when the server has not set one.
            body.put("orderId", ExperienceOpenBookManager.getInstance().getNextOrderId());
            body.put("records", records);
            return body.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

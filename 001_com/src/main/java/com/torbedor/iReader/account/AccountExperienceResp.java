package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

/** The user's reading experience as the server returned it (read from the downloaded state). */
public class AccountExperienceResp {
    public int level;
    public long totalSeconds;
    public int bookCount;

    /** Reads the state last downloaded; without one all values stay 0. */
    public void init() {
        // A missing file or empty text returns early; fields are never reset, so a second call
        // keeps earlier values.
        String text = FILE.isExist(ExperienceFiles.filePath) ? FILE.read(ExperienceFiles.filePath) : null;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // JSONObject throws only on bad text, before any field is set, so malformed data leaves
        // all values unchanged.
        try {
            JSONObject o = new JSONObject(text);
            level = o.optInt("level");
            // "totalSeconds" is preferred; without it "readTime" is used, then 0.
            totalSeconds = o.optLong("totalSeconds", o.optLong("readTime"));
            bookCount = o.optInt("bookCount");
        } catch (Exception ignore) {
        }
    }
}

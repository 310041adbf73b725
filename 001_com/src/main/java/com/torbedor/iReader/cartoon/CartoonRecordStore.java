package com.torbedor.iReader.cartoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers, per comic and screen orientation, how the comic was read last (CartoonRecord), so the
 * reader opens it the same way again. Kept in the app's preferences.
 */
public class CartoonRecordStore {

    private static final String PREF_NAME = "cartoon_read_mode";
    private static final CartoonRecordStore INSTANCE = new CartoonRecordStore();

    private CartoonRecordStore() {
    }

    public static CartoonRecordStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return IreaderApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String key(String bookId, boolean portrait) {
        return bookId + "_" + (portrait ? 1 : 2);
    }

    /** Keeps the record for its comic and screen mode. */
    public void record(CartoonRecord record) {
        if (record == null || TextUtils.isEmpty(record.bookId)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("paintType", record.paintType);
            json.put("chapterIndex", record.chapterIndex);
            json.put("pageIndex", record.pageIndex);
        } catch (JSONException e) {
            return;
        }
        prefs().edit().putString(key(record.bookId, record.screenMode != 2), json.toString()).apply();
    }

    /** The record of the comic in the orientation, or null. */
    public CartoonRecord findRecord(String bookId, boolean portrait) {
        String value = prefs().getString(key(bookId, portrait), null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            CartoonRecord record = new CartoonRecord();
            record.bookId = bookId;
            record.screenMode = portrait ? 1 : 2;
            record.paintType = json.optInt("paintType");
            record.chapterIndex = json.optInt("chapterIndex", -1);
            record.pageIndex = json.optInt("pageIndex");
            return record;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The comic was deleted: its records go. */
    public void deleteRecord(String bookId) {
        prefs().edit().remove(key(bookId, true)).remove(key(bookId, false)).apply();
    }
}

package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;

/**
 * 编辑器草稿：按 (type, key) 存一份 {@link ParserResultInfo}。
 * 存在单独的 SharedPreferences 里，值是 Parcel 序列化后的 Base64。
 */
public final class DraftCache {

    private static final String SP_NAME = "zyeditor_draft";

    private DraftCache() {
    }

    private static SharedPreferences sp() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String spKey(int type, String key) {
        // Type and key are joined so one key under two types keeps two drafts. For example, type 2
        // and key "abc" are stored as "2_abc".
        return type + "_" + key;
    }

    public static ParserResultInfo load(int type, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String value = sp().getString(spKey(type, key), null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end, so it must be reset to 0 before
            // reading.
            parcel.setDataPosition(0);
            return ParserResultInfo.CREATOR.createFromParcel(parcel);
        } catch (Throwable e) {
            // 旧格式或损坏的草稿直接丢掉
            delete(type, key);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public static void save(int type, String key, ParserResultInfo info) {
        if (TextUtils.isEmpty(key) || info == null) {
            return;
        }
        // A draft with neither content nor draftExt is removed instead of stored, so load then
        // returns null.
        if (TextUtils.isEmpty(info.content) && TextUtils.isEmpty(info.draftExt)) {
            delete(type, key);
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            String value = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
            sp().edit().putString(spKey(type, key), value).apply();
        } finally {
            parcel.recycle();
        }
    }

    public static void delete(int type, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        sp().edit().remove(spKey(type, key)).apply();
    }
}

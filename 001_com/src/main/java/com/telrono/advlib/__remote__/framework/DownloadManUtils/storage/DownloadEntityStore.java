package com.telrono.advlib.__remote__.framework.DownloadManUtils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadEntity;

import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the state of the SDK's downloads by download key, across restarts.
 */
public final class DownloadEntityStore {
    /**
     * volatile for the double-checked lock in getInstance.
     */
    private static volatile DownloadEntityStore instance;

    private final SharedPreferences prefs;

    private DownloadEntityStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("telrono_download_entities", Context.MODE_PRIVATE);
    }

    public static DownloadEntityStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadEntityStore.class) {
                if (instance == null) {
                    // The first context given is the one kept, and only its application context is
                    // used.
                    instance = new DownloadEntityStore(context);
                }
            }
        }
        return instance;
    }

    public DownloadEntity find(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Each download is one string entry holding its JSON, keyed by download key.
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return DownloadEntity.fromJson(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /** The download of the app package, or null when there is none. */
    public DownloadEntity findByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // Reads every entry. When one package has several downloads, the one returned depends on
        // the map's order.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            DownloadEntity entity = find(entry.getKey());
            if (entity != null && packageName.equals(entity.packageName)) {
                return entity;
            }
        }
        return null;
    }

    public void save(DownloadEntity entity) {
        // An entity without a key is not stored.
        if (entity != null && !TextUtils.isEmpty(entity.key)) {
            // apply() writes to disk in the background, but find in this process sees the new
            // value at once.
            prefs.edit().putString(entity.key, entity.toJson().toString()).apply();
        }
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}

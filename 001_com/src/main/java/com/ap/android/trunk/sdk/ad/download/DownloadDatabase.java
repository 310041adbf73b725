package com.ap.android.trunk.sdk.ad.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads that wait for their app to be installed (table "ad"). getInstance is null while
 * the SDK has no context.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    private static final String TAG = "DownloadDatabase";
    private static final String NAME = "ap_download.db";
    private static final String TABLE = "ad";
    private static volatile DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    public static DownloadDatabase getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                Context context = APCore.getContext();
                if (instance == null && context != null) {
                    instance = new DownloadDatabase(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "file TEXT, pkg TEXT, downloadID TEXT, conversion TEXT, clickID TEXT, requestID TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized List<DownloadEvent> queryByPackage(String pkg) {
        return query("pkg = ?", new String[]{pkg == null ? "" : pkg});
    }

    public synchronized List<DownloadEvent> queryAll() {
        return query(null, null);
    }

    private List<DownloadEvent> query(String selection, String[] args) {
        List<DownloadEvent> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, null);
            while (cursor.moveToNext()) {
                DownloadEvent event = new DownloadEvent();
                event.apkFile = cursor.getString(cursor.getColumnIndexOrThrow("file"));
                event.pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                event.downloadID = cursor.getString(cursor.getColumnIndexOrThrow("downloadID"));
                event.conversion = cursor.getString(cursor.getColumnIndexOrThrow("conversion"));
                event.clickID = cursor.getString(cursor.getColumnIndexOrThrow("clickID"));
                event.requestID = cursor.getString(cursor.getColumnIndexOrThrow("requestID"));
                list.add(event);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "query failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Removes the rows of this download (same package and download id). */
    public synchronized void delete(DownloadEvent event) {
        if (event == null) {
            return;
        }
        try {
            getWritableDatabase().delete(TABLE, "pkg = ? AND downloadID = ?",
                    new String[]{String.valueOf(event.pkg), String.valueOf(event.downloadID)});
        } catch (Exception e) {
            LogUtils.w(TAG, "delete failed", e);
        }
    }
}

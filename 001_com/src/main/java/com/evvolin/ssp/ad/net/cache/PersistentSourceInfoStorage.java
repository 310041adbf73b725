package com.evvolin.ssp.ad.net.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvolin.ssp.ad.core.video.cache.SourceInfo;

/**
 * Keeps source info in SQLite, one row per url; put replaces the row of the same url.
 */
class PersistentSourceInfoStorage extends SQLiteOpenHelper implements SourceInfoStorage {
    private static final String TABLE = "SourceInfo";
    private static final String[] COLUMNS = {"url", "length", "mime"};

    PersistentSourceInfoStorage(Context context) {
        // The application context is used so the helper does not hold on to an activity.
        super(context.getApplicationContext(), "EvvolinVideoCache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE SourceInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "url TEXT NOT NULL UNIQUE, mime TEXT, length INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops all cached source info rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS SourceInfo");
        onCreate(db);
    }

    @Override
    public SourceInfo get(String url) {
        if (url == null) {
            return null;
        }
        // The column indexes 0, 1 and 2 below follow the COLUMNS order url, length, mime; keep the
        // two in step.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "url=?", new String[]{url}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new SourceInfo(cursor.getString(0), cursor.getLong(1), cursor.getString(2));
            }
        }
        return null;
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
        if (url == null || sourceInfo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The key argument, not sourceInfo.url, is stored as the row's url.
        values.put("url", url);
        values.put("length", sourceInfo.length);
        values.put("mime", sourceInfo.mime);
        // replace relies on the UNIQUE url column: an existing row for the url is deleted and a
        // new one inserted.
        getWritableDatabase().replace(TABLE, null, values);
    }

    @Override
    public void release() {
        close();
    }
}

/*
 * A SQLite-backed KeyValueStore that keeps CacheEntry rows of key, time and value in one table.
 * put reads through get to choose between update and insert, and get returns the first matching
 * row or null. The schema is version 1, created in onCreate. onUpgrade throws, so opening a
 * database stored with a lower version than the constructor passes raises IllegalStateException.
 */
package com.miui.zeus.mimo.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mimo_1011.strings.codec.StringDecoder;

public class SqlCacheHelper extends SQLiteOpenHelper implements KeyValueStore {
    private static final String TABLE_NAME = StringDecoder.decode(new byte[]{}, "");
    private static final String COLUMN_ID = StringDecoder.decode(new byte[]{}, "");
    private static final String COLUMN_KEY = StringDecoder.decode(new byte[]{}, "");
    private static final String COLUMN_TIME = StringDecoder.decode(new byte[]{}, "");
    private static final String COLUMN_VALUE = StringDecoder.decode(new byte[]{}, "");
    private static final String CREATE_TABLE_SQL = StringDecoder.decode(new byte[]{}, "");
    /**
     * Projection passed to every get query. toEntry looks up its columns by name in the result, so
     * a name missing here makes it throw.
     */
    private static final String[] COLUMNS = {StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, "")};

    public SqlCacheHelper(Context context) {
        // Version 1 is the schema version. SQLiteOpenHelper opens the database lazily, so onCreate
        // runs on the first getReadableDatabase or getWritableDatabase call, not here.
        super(context, StringDecoder.decode(new byte[]{}, ""), null, 1);
        CacheTrace.trace(context);
    }

    @Override // com.miui.zeus.mimo.sdk.KeyValueStore
    public void put(String key, CacheEntry cacheEntry) {
        CacheTrace.trace(key, cacheEntry);
        // Existence is checked with a full get, so the key's row is read and its cursor closed
        // before the write.
        boolean exists = get(key) != null;
        ContentValues values = toContentValues(cacheEntry);
        if (exists) {
            // The where clause binds key as its only argument, so it targets the same row that get
            // found.
            getWritableDatabase().update(TABLE_NAME, values, StringDecoder.decode(new byte[]{}, ""), new String[]{key});
        } else {
            getWritableDatabase().insert(TABLE_NAME, null, values);
        }
    }

    @Override // com.miui.zeus.mimo.sdk.KeyValueStore
    public CacheEntry get(String key) {
        CacheTrace.trace(key);
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            // The key is bound as a selection argument, not concatenated into the SQL; only the
            // first row of the result is used.
            cursor = readableDatabase.query(TABLE_NAME, COLUMNS, StringDecoder.decode(new byte[]{}, ""), new String[]{key}, null, null, null);
            CacheEntry entry = null;
            if (cursor != null && cursor.moveToFirst()) {
                entry = toEntry(cursor);
            }
            return entry;
        } finally {
            // The cursor is closed even when toEntry throws on a missing column.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override // com.miui.zeus.mimo.sdk.KeyValueStore
    public void clear() {
        // Closes the open database without deleting any rows; the next get or put reopens it.
        close();
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        CacheTrace.trace(sQLiteDatabase);
        sQLiteDatabase.execSQL(CREATE_TABLE_SQL);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // A stored database with a lower version ends here and throws, with no migration step.
        throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
    }

    private CacheEntry toEntry(Cursor cursor) {
        return new CacheEntry(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_KEY)), cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME)), cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VALUE)));
    }

    /**
     * Only key, time and value are set; the id column is not written.
     */
    private ContentValues toContentValues(CacheEntry cacheEntry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_KEY, cacheEntry.key);
        contentValues.put(COLUMN_TIME, cacheEntry.time);
        contentValues.put(COLUMN_VALUE, cacheEntry.value);
        return contentValues;
    }
}

/*
 * Persists per-URL source info (URL, length, MIME type) in a SQLite table. Reads query by URL and
 * map the first matching row back to a SourceInfo. Writes look the URL up first, then update the
 * existing row or insert a new one. closeDatabase releases the helper's open connection.
 */
package com.dorbetor.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SourceInfoDatabase extends SQLiteOpenHelper implements EvictionPolicy {
  private static final String TABLE_NAME = "SourceInfo";
  private static final String COLUMN_ID = "_id";
  private static final String COLUMN_URL = "url";
  private static final String COLUMN_LENGTH = "length";
  private static final String COLUMN_MIME = "mime";
  private static final String CREATE_TABLE_SQL = "CREATE TABLE SourceInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
      "url TEXT NOT NULL," +
      "mime TEXT," +
      "length INTEGER" +
      ");";
  private static final String[] COLUMNS = {
      COLUMN_ID,
      COLUMN_URL,
      COLUMN_LENGTH,
      COLUMN_MIME
  };

  public SourceInfoDatabase(Context context) {
    // Database file name and schema version 1; raising the version would send opening through
    // onUpgrade, which throws.
    super(context, "AndroidVideoCache.db", null, 1);
    Preconditions.checkNotNull(context);
  }

  @Override
  public SourceInfo getSourceInfo(String url) {
    Preconditions.checkNotNull(url);
    Cursor cursor = null;
    SourceInfo sourceInfo = null;

    try {
      cursor = getReadableDatabase().query(TABLE_NAME, COLUMNS, "url=?", new String[]{url}, null, null, null);
      // Returns null when no row matches; if several rows share a URL, only the first one is read.
      if (cursor != null && cursor.moveToFirst()) {
        sourceInfo = toSourceInfo(cursor);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return sourceInfo;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Preconditions.checkNotNull(db);
    db.execSQL(CREATE_TABLE_SQL);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only version 1 exists, so there is no migration path to run.
    throw new IllegalStateException("Should not be called. There is no any migration");
  }

  @Override
  public void putSourceInfo(String url, SourceInfo sourceInfo) {
    Preconditions.checkNotNullAll(url, sourceInfo);
    // Looking the URL up before writing keeps one row per URL when the same URL is put repeatedly.
    boolean exist = getSourceInfo(url) != null;
    ContentValues values = toContentValues(sourceInfo);
    if (exist) {
      getWritableDatabase().update(TABLE_NAME, values, "url=?", new String[]{url});
    } else {
      getWritableDatabase().insert(TABLE_NAME, null, values);
    }
  }

  @Override
  public void closeDatabase() {
    close();
  }

  /**
   * Columns are found by name, so their order in COLUMNS does not matter, but every name read here
   * must be listed there.
   */
  private SourceInfo toSourceInfo(Cursor cursor) {
    return new SourceInfo(
        cursor.getString(cursor.getColumnIndexOrThrow("url")),
        cursor.getLong(cursor.getColumnIndexOrThrow("length")),
        cursor.getString(cursor.getColumnIndexOrThrow("mime"))
    );
  }

  private ContentValues toContentValues(SourceInfo sourceInfo) {
    ContentValues values = new ContentValues();
    values.put("url", sourceInfo.url);
    values.put("length", sourceInfo.length);
    values.put("mime", sourceInfo.mime);
    return values;
  }


}

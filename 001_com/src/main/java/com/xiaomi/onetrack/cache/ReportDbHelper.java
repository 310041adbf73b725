/*
 * Opens the local SQLite database through SQLiteOpenHelper and creates its schema the first time
 * the database is created. Table and column names are exposed as public string constants alongside
 * the schema statement.
 */
package com.xiaomi.onetrack.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mimo_1011.strings.codec.StringDecoder;

public class ReportDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME =
            StringDecoder.decode(new byte[]{}, "");
    /**
     * SQLiteOpenHelper compares this with the version recorded in the database file and calls
     * onUpgrade when this one is higher.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_EVENTS =
            StringDecoder.decode(new byte[]{}, "");
    public static final String TABLE_SESSIONS =
            StringDecoder.decode(new byte[]{}, "");
    public static final String COLUMN_ID =
            StringDecoder.decode(new byte[]{}, "");
    public static final String COLUMN_DATA =
            StringDecoder.decode(new byte[]{}, "");
    public static final String COLUMN_TIME =
            StringDecoder.decode(new byte[]{}, "");
    public static final String COLUMN_TYPE =
            StringDecoder.decode(new byte[]{}, "");
    public static final String COLUMN_STATUS =
            StringDecoder.decode(new byte[]{}, "");

    public static final String CREATE_TABLE_SQL =
            StringDecoder.decode(new byte[]{}, "");

    public ReportDbHelper(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database does not exist yet, and the whole schema comes from the
        // single CREATE_TABLE_SQL statement.
        db.execSQL(CREATE_TABLE_SQL);
        StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 暂无升级代码
    }
}

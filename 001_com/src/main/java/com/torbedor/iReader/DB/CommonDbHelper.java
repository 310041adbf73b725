/*
 * Creates common.db with one general table holding an autoincrement id, a type tag, ten text
 * columns, ten integer columns and a ts. A trigger on that table keeps it at MAX_ROWS rows by
 * deleting those with the oldest ts.
 */
package com.torbedor.iReader.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CommonDbHelper extends SQLiteOpenHelper {

    /**
     * These names must match the strings CommonDbAdapter uses in its own constants, since that
     * class does not refer to these fields.
     */
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TS = "ts";
    public static final String COLUMN_TXT = "txt";
    public static final String COLUMN_TXT1 = "txt1";
    public static final String COLUMN_TXT2 = "txt2";
    public static final String COLUMN_TXT3 = "txt3";
    public static final String COLUMN_TXT4 = "txt4";
    public static final String COLUMN_TXT5 = "txt5";
    public static final String COLUMN_TXT6 = "txt6";
    public static final String COLUMN_TXT7 = "txt7";
    public static final String COLUMN_TXT8 = "txt8";
    public static final String COLUMN_TXT9 = "txt9";
    public static final String COLUMN_INT = "int";
    public static final String COLUMN_INT1 = "int1";
    public static final String COLUMN_INT2 = "int2";
    public static final String COLUMN_INT3 = "int3";
    public static final String COLUMN_INT4 = "int4";
    public static final String COLUMN_INT5 = "int5";
    public static final String COLUMN_INT6 = "int6";
    public static final String COLUMN_INT7 = "int7";
    public static final String COLUMN_INT8 = "int8";
    public static final String COLUMN_INT9 = "int9";
    public static final String DB_NAME = "common.db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_COMMON = "common";
    public static final String TRIGGER_DELETE_OLD = "trigger_delete_old";
    // 只能记录20000条数据
    public static final int MAX_ROWS = 20000;
    /**
     * The id column takes the BaseColumns._ID name that Android cursor adapters expect.
     */
    public static final String COLUMN_ID = BaseColumns._ID;

    public CommonDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements run in one transaction; if either throws, the exception is swallowed,
        // endTransaction rolls back without setTransactionSuccessful, and the file is left with
        // neither table nor trigger.
        db.beginTransaction();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS " + TABLE_COMMON + " ( ");
            sql.append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            sql.append(COLUMN_TYPE + " INTEGER, ");
            sql.append(COLUMN_TXT + " VARCHAR, ");
            sql.append(COLUMN_TXT1 + " VARCHAR, ");
            sql.append(COLUMN_TXT2 + " VARCHAR, ");
            sql.append(COLUMN_TXT3 + " VARCHAR, ");
            sql.append(COLUMN_TXT4 + " VARCHAR, ");
            sql.append(COLUMN_TXT5 + " VARCHAR, ");
            sql.append(COLUMN_TXT6 + " VARCHAR, ");
            sql.append(COLUMN_TXT7 + " VARCHAR, ");
            sql.append(COLUMN_TXT8 + " VARCHAR, ");
            sql.append(COLUMN_TXT9 + " VARCHAR, ");
            sql.append(COLUMN_INT + " INTEGER, ");
            sql.append(COLUMN_INT1 + " INTEGER, ");
            sql.append(COLUMN_INT2 + " INTEGER, ");
            sql.append(COLUMN_INT3 + " INTEGER, ");
            sql.append(COLUMN_INT4 + " INTEGER, ");
            sql.append(COLUMN_INT5 + " INTEGER, ");
            sql.append(COLUMN_INT6 + " INTEGER, ");
            sql.append(COLUMN_INT7 + " INTEGER, ");
            sql.append(COLUMN_INT8 + " INTEGER, ");
            sql.append(COLUMN_INT9 + " INTEGER, ");
            sql.append(COLUMN_TS + " INTEGER ");
            sql.append(");");
            db.execSQL(sql.toString());
            // 当表中有记录的时候，主动抛弃掉多余的记录
            sql = new StringBuilder();
            // After every insert, when the table holds more than MAX_ROWS rows, the trigger
            // deletes the ids ranked past the first MAX_ROWS by ts DESC. Worked case: at 20001
            // rows the subquery is LIMIT 20001 OFFSET 20000, returning the one row with the oldest
            // ts, so the count returns to 20000.
            sql.append("CREATE TRIGGER " + TRIGGER_DELETE_OLD);
            sql.append(" AFTER INSERT ON " + TABLE_COMMON + " BEGIN " + "delete from " + TABLE_COMMON + " WHERE (");
            sql.append(" SELECT COUNT( " + COLUMN_ID + ") FROM " + TABLE_COMMON);
            sql.append(") >" + MAX_ROWS + " AND " + COLUMN_ID + " IN ( ");
            sql.append("SELECT " + COLUMN_ID + " FROM " + TABLE_COMMON + " ORDER BY " + COLUMN_TS + " DESC LIMIT ");
            sql.append("(SELECT COUNT( " + COLUMN_ID + " ) FROM " + TABLE_COMMON + " ) OFFSET " + MAX_ROWS);
            sql.append(" ); END;");
            db.execSQL(sql.toString());
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empty, so a common.db made at an earlier DB_VERSION is never altered; onCreate runs only
     * when the file is new.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

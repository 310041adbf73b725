/*
 * Creates and upgrades the SQLite file that ReadHistoryDbAdapter uses, taking the file name,
 * version and column names from the adapter's constants. onCreate builds the history table plus a
 * trigger that trims it to MAX_ROWS rows after each insert. onUpgrade adds the later extension
 * columns when moving from version 1 to 2.
 */
package app.readhistory;

import static app.readhistory.ReadHistoryDbAdapter.COLUMN_AUTHOR;
import static app.readhistory.ReadHistoryDbAdapter.COLUMN_BOOK_ID;
import static app.readhistory.ReadHistoryDbAdapter.COLUMN_NAME;
import static app.readhistory.ReadHistoryDbAdapter.COLUMN_PATH;
import static app.readhistory.ReadHistoryDbAdapter.COLUMN_PINYIN;
import static app.readhistory.ReadHistoryDbAdapter.COLUMN_PINYIN_ALL;
import static app.readhistory.ReadHistoryDbAdapter.COLUMN_TYPE;
import static app.readhistory.ReadHistoryDbAdapter.COLUMN_UNIQUE_ID;
import static app.readhistory.ReadHistoryDbAdapter.COLUMN_UPDATE_TIME;
import static app.readhistory.ReadHistoryDbAdapter.COLUMN_USER_ID;
import static app.readhistory.ReadHistoryDbAdapter.DB_NAME;
import static app.readhistory.ReadHistoryDbAdapter.DB_VERSION;
import static app.readhistory.ReadHistoryDbAdapter.MAX_ROWS;
import static app.readhistory.ReadHistoryDbAdapter.TABLE_NAME;
import static app.readhistory.ReadHistoryDbAdapter.TRIGGER_DELETE_TOP;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReadHistoryDbHelper extends SQLiteOpenHelper {

    public ReadHistoryDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // The UNIQUE constraint on _uniqueId is what lets the adapter's insert or replace keep
            // one row per unique id. extTxt1 to extTxt11 are all VARCHAR, even where the adapter
            // stores numbers.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_UNIQUE_ID + " VARCHAR UNIQUE, "

                    + COLUMN_BOOK_ID + " VARCHAR, " + COLUMN_USER_ID + " VARCHAR, " + COLUMN_NAME
                    + " VARCHAR, " + COLUMN_PINYIN + " VARCHAR, " + COLUMN_PINYIN_ALL + " VARCHAR, "
                    + COLUMN_PATH + " VARCHAR, " + COLUMN_AUTHOR + " VARCHAR, " + COLUMN_TYPE + " INTEGER, "
                    + COLUMN_UPDATE_TIME + " INTEGER, "
                    + "extTxt1" + " VARCHAR, "
                    + "extTxt2" + " VARCHAR, "
                    + "extTxt3" + " VARCHAR, " + "extTxt4" + " VARCHAR, "
                    + "extTxt5" + " VARCHAR, " + "extTxt6" + " VARCHAR, "
                    + "extTxt7" + " VARCHAR, " + "extTxt8" + " VARCHAR, "
                    + "extTxt9" + " VARCHAR, " + "extTxt10" + " VARCHAR, " + "extTxt11"
                    + " VARCHAR );");
            // 历史最多记录保留2万条，超过删除
            db.execSQL("CREATE TRIGGER " + TRIGGER_DELETE_TOP + " " + "AFTER INSERT ON " + TABLE_NAME + " " + "BEGIN "
                    + "delete from " + TABLE_NAME + " WHERE ( SELECT COUNT( _id) FROM " + TABLE_NAME + ") >" + MAX_ROWS
                    + " AND _id IN ( SELECT _id FROM " + TABLE_NAME + " ORDER BY " + COLUMN_UPDATE_TIME + " DESC"
                    + " LIMIT (SELECT COUNT( _id ) FROM " + TABLE_NAME + " ) OFFSET " + MAX_ROWS
                    + " ); END;");
            // Reached only when both statements succeed. From then on the trigger runs after every
            // insert and, once the count exceeds MAX_ROWS, deletes the rows beyond the newest
            // MAX_ROWS by updateTime. Example: at 20001 rows, the OFFSET 20000 subquery selects
            // only the single oldest row.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // If an exception occurs, the transaction is not marked successful, so ending it rolls
            // back both statements, and the exception is not rethrown.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled. It adds extTxt6 to extTxt11, so the table
        // has the same extension columns as onCreate. Any other version pair leaves the schema
        // unchanged.
        if (newVersion == 2 && oldVersion == 1) {
            String sql = "alter table " + TABLE_NAME + " add column " + "extTxt6" + " VARCHAR";
            db.execSQL(sql);

            sql = "alter table " + TABLE_NAME + " add column " + "extTxt7" + " VARCHAR";
            db.execSQL(sql);

            sql = "alter table " + TABLE_NAME + " add column " + "extTxt8" + " VARCHAR";
            db.execSQL(sql);

            sql = "alter table " + TABLE_NAME + " add column " + "extTxt9" + " VARCHAR";
            db.execSQL(sql);

            sql = "alter table " + TABLE_NAME + " add column " + "extTxt10" + " VARCHAR";
            db.execSQL(sql);

            sql = "alter table " + TABLE_NAME + " add column " + "extTxt11" + " VARCHAR";
            db.execSQL(sql);

        }
    }
}

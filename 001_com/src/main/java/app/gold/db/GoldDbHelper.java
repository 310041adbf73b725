/*
 * Opens, or creates on first use, the gold.db SQLite file at the version GoldTaskDb declares, and
 * builds its complete_task table the first time the file is created. onUpgrade makes no changes,
 * so raising DB_VERSION alone leaves an existing table as it is.
 */
package app.gold.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoldDbHelper extends SQLiteOpenHelper {
    public GoldDbHelper(Context context) {
        // 创建gold.db;如果存在，则建立连接
        super(context, GoldTaskDb.DB_NAME, null, GoldTaskDb.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // setTransactionSuccessful is reached only if execSQL returns normally, so endTransaction
        // commits the table on success and rolls it back if the statement throws.
        db.beginTransaction();
        try {
            // IF NOT EXISTS lets the statement run against a file that already holds the table.
            // pushed is text ('0' or '1', as GoldTaskDb writes it) and ts holds epoch
            // milliseconds.
            String sql = "CREATE TABLE IF NOT EXISTS " + GoldTaskDb.TABLE_NAME + " ( "
                    + GoldTaskDb.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + GoldTaskDb.COL_USER_ID + " VARCHAR, "
                    + GoldTaskDb.COL_GROUP_ID + " VARCHAR, "
                    + GoldTaskDb.COL_TASK_ID + " VARCHAR, "
                    + GoldTaskDb.COL_PUSHED + " VARCHAR, "
                    + GoldTaskDb.COL_GOLD_NUM + " INTEGER, "
                    + GoldTaskDb.COL_TS + " INTEGER, "
                    + GoldTaskDb.COL_EXT_TXT1 + " VARCHAR, "
                    + GoldTaskDb.COL_EXT_TXT2 + " VARCHAR, "
                    + GoldTaskDb.COL_EXT_TXT3 + " VARCHAR, "
                    + GoldTaskDb.COL_EXT_TXT4 + " VARCHAR, "
                    + GoldTaskDb.COL_EXT_TXT5 + " VARCHAR );";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to do for FIRST TIME setup.
    }

}

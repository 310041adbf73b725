package golddb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.gold.GoldTaskDb;

/**
 * Opens gold2.db and makes its CoinTask table: user name and update time as text, group id,
 * source, type, total and remaining counts and state as integers, and spare text columns.
 */
public class GoldDbOpenHelper extends SQLiteOpenHelper {

    public GoldDbOpenHelper(Context context) {
        super(context, GoldTaskDb.DB_NAME, null, GoldTaskDb.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on a file that already has the table. AUTOINCREMENT ids are
        // not reused after deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + GoldTaskDb.TABLE_NAME + " ("
                + GoldTaskDb.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + GoldTaskDb.COL_TXT + " TEXT, "
                + GoldTaskDb.COL_TXT1 + " TEXT, "
                + GoldTaskDb.COL_TXT2 + " TEXT, "
                + GoldTaskDb.COL_TXT3 + " TEXT, "
                + GoldTaskDb.COL_TXT4 + " TEXT, "
                + GoldTaskDb.COL_TXT5 + " TEXT, "
                + GoldTaskDb.COL_INT + " INTEGER, "
                + GoldTaskDb.COL_INT1 + " INTEGER, "
                + GoldTaskDb.COL_INT2 + " INTEGER, "
                + GoldTaskDb.COL_INT3 + " INTEGER, "
                + GoldTaskDb.COL_INT4 + " INTEGER, "
                + GoldTaskDb.COL_INT5 + " INTEGER)");
    }

    /**
     * Does nothing. Raising DB_VERSION keeps the old table and rows, and changed columns are not
     * applied.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Opens cloud.db with the application context at CloudBookDatabase's version, creates the current
 * user's shelf table when the file is first created, and does nothing on upgrade.
 */
package app.cloud.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * 云书架表管理
 */
public class CloudBookDbHelper extends SQLiteOpenHelper {
    public CloudBookDbHelper() {
        super(IreaderApplication.getInstance(), CloudBookDatabase.DB_NAME, null, CloudBookDatabase.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CloudBookDatabase.getSQLCreateBookList());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

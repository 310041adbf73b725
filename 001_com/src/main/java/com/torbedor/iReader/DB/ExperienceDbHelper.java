/*
 * Lazily creates one process-wide SQLiteOpenHelper for the experience database, opened with the
 * application context and the name and version taken from ExperienceReadDb. Creating the database
 * runs the table statement that ExperienceReadDb builds. Upgrade and downgrade are empty
 * overrides, so a version change keeps the existing table and data as they are.
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;

public class ExperienceDbHelper extends SQLiteOpenHelper {

    private static ExperienceDbHelper mInstance;

    private ExperienceDbHelper() {
        super(IreaderApplication.getInstance(), ExperienceReadDb.DB_NAME, null, ExperienceReadDb.DB_VERSION);
    }

    public static ExperienceDbHelper getInstance() {
        if (mInstance == null) {
            synchronized (ExperienceDbHelper.class) {
                if (mInstance == null) {
                    mInstance = new ExperienceDbHelper();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getCreateTableSql only builds a string, so this call needs no open handle of its own.
        db.execSQL(ExperienceReadDb.getInstance().getCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

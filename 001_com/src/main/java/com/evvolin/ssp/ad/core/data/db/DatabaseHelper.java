package com.evvolin.ssp.ad.core.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's database, holding the predict table (t_ubixad_dp_admeta_predict) keyed by tag_id. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ubixad_dp.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_ubixad_dp_admeta_predict ("
                + "tag_id TEXT PRIMARY KEY NOT NULL,"
                + "is_allowed INTEGER DEFAULT 0,"
                + "is_popup INTEGER DEFAULT 0,"
                + "is_launched INTEGER DEFAULT 0,"
                + "is_returned INTEGER DEFAULT 0,"
                + "duration INTEGER DEFAULT 0,"
                + "predict_value TEXT,"
                + "extra TEXT,"
                + "update_time INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS t_ubixad_dp_admeta_predict");
        onCreate(db);
    }
}

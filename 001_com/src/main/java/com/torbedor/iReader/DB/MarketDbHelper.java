/*
 * Opens market.db at version 10 through one shared helper whose onCreate creates the single table
 * from DBAdapter.getSQLCreateOpenMode. Existing files are never altered, since upgrade and
 * downgrade do nothing.
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;


public class MarketDbHelper extends SQLiteOpenHelper {

    private static final int VERSION_LASTST = 10;
    private final static String DATABASE_NAME = "market.db";

    private static MarketDbHelper instance;

    private MarketDbHelper() {
        super(APP.getAppContext(), DATABASE_NAME, null, VERSION_LASTST);
    }

    // 通过单例模式获取当前类的实例
    // Get an instance of DBHelper
    public static MarketDbHelper getInstance() {
        if (null == instance) {
            synchronized (MarketDbHelper.class) {
                if (null == instance) {
                    instance = new MarketDbHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        // 1
        db.execSQL(DBAdapter.getSQLCreateOpenMode());
    }

    /**
     * Overriding with an empty body keeps SQLiteOpenHelper's default downgrade handler from
     * throwing when the file's version is higher than 10.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,
                            int newVersion) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

/*
 * Opens the SQLite database "evvitra_config_data" at schema version 1 and creates its one table,
 * evvitra_config, with a text primary key KeyId and a text column EventString. ConfigStore uses
 * this helper to keep a single cached config row.
 */
package cn.evvitra.ad.inland.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

/**
 * 配置数据库帮助类
 */
public final class ConfigDbHelper extends SQLiteOpenHelper {

    public ConfigDbHelper(Context context) {
        super(context, "evvitra_config_data", null, 1);
        LogEvvitra.e("EvvitraConfigSQLiteOpenHelper() :");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Because KeyId is the primary key, a second row with the same key conflicts;
            // ConfigStore's REPLACE insert relies on this to keep one row.
            db.execSQL("CREATE TABLE evvitra_config(KeyId TEXT PRIMARY KEY ,EventString TEXT)");
            LogEvvitra.e("EvvitraConfigSQLiteOpenHelper onCreate 创建成功:");
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Empty: if the version passed to super were raised, the existing table would be left
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Caches the server config in SQLite as a single Base64Utils-encrypted row under the key
 * "evvitraConfigData". initHelper must be called with a Context first; until then queryConfig
 * returns null and saveConfig does nothing. saveConfig encrypts the string and replaces the row.
 * queryConfig reads it back, decrypts it and rebuilds an EvvitraServiceConfig with its DataBean.
 * All three instance methods are synchronized on the singleton, and each query or save opens and
 * closes the database itself.
 */
package cn.evvitra.ad.inland.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.evvitra.ad.inland.base.javabean.EvvitraServiceConfig;
import cn.evvitra.ad.inland.base.util.Base64Utils;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.google.gson.Gson;

/**
 * 配置本地存储
 */
public final class ConfigStore {
    /**
     * 单例
     */
    public static volatile ConfigStore instance;
    /**
     * Stays null until initHelper runs. Once set, it is never replaced, so later calls with
     * another Context keep the first helper.
     */
    public ConfigDbHelper dbHelper;

    /**
     * Double-checked locking on a volatile field: only the first caller pays for the lock, and
     * other threads never see a partly built instance.
     */
    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    public synchronized void initHelper(Context context) {
        if (dbHelper == null) {
            dbHelper = new ConfigDbHelper(context);
        }
    }

    /**
     * Returns null when the helper is missing, no row exists, the stored code is not 0, the data
     * fails to parse, or any step throws (which is uploaded).
     */
    public synchronized EvvitraServiceConfig queryConfig() {
        if (dbHelper == null) {
            return null;
        }
        EvvitraServiceConfig config = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // The database is closed in finally, so every query reopens it.
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                return null;
            }
            // limit is used only in the log; the row limit that takes effect is the "1" passed to
            // query.
            int limit = 1;
            LogEvvitra.e("EvvitraConfigSQLiteOpenHelper queryAdEvent limit=:" + limit + " KEY_ID = " + "evvitraConfigData");
            // KeyId is the primary key, so at most one row can match "evvitraConfigData".
            cursor = db.query("evvitra_config", null, "KeyId=?", new String[]{"evvitraConfigData"}, null, null, null, "1");
            if (null == cursor) {
                LogEvvitra.e("EvvitraConfigSQLiteOpenHelper queryAdEvent null == cursor=:");
                return null;
            }
            LogEvvitra.e("EvvitraConfigSQLiteOpenHelper queryAdEvent cursor.getCount()=:" + cursor.getCount());
            int i = 0;
            String eventString = null;
            if (cursor.moveToFirst()) {
                LogEvvitra.e("EvvitraConfigSQLiteOpenHelper i =:" + i++);
                // 逐行读取，最终使用最后一行的内容
                do {
                    LogEvvitra.e("EvvitraConfigSQLiteOpenHelper i =:" + i++);
                    eventString = cursor.getString(cursor.getColumnIndexOrThrow("EventString"));
                    LogEvvitra.e("EvvitraConfigSQLiteOpenHelper eventString:");
                    // An empty stored string is not decrypted, and the isEmpty check below then
                    // returns null.
                    if (eventString != null && eventString.length() > 0) {
                        eventString = Base64Utils.decrypt(eventString);
                        LogEvvitra.e("EvvitraConfigSQLiteOpenHelper 需要解密:");
                    }
                } while (cursor.moveToNext());
            }
            if (!TextUtils.isEmpty(eventString)) {
                LogEvvitra.e("EvvitraConfigSQLiteOpenHelper EvvitraCoreNetWorkProxy 111=: ");
                EvvitraServiceConfig evvitraServiceConfig = new Gson().fromJson(eventString, EvvitraServiceConfig.class);
                if (evvitraServiceConfig != null) {
                    int code = evvitraServiceConfig.getCode();
                    LogEvvitra.e("EvvitraConfigSQLiteOpenHelper EvvitraCoreNetWorkProxy code=: " + code);
                    // Only a stored code of 0 yields a config; any other code gives null even if
                    // the row decrypted fine.
                    if (code == 0) {
                        // Rebuilds the DataBean from the nested data string, the same way
                        // ConfigNetCallback does for a fresh response.
                        EvvitraServiceConfig.DataBean dataBean =
                                new Gson().fromJson(evvitraServiceConfig.getData(), EvvitraServiceConfig.DataBean.class);
                        LogEvvitra.e("EvvitraConfigSQLiteOpenHelper EvvitraCoreNetWorkProxy 2222=: ");
                        if (null != dataBean) {
                            evvitraServiceConfig.setDataBean(dataBean);
                            config = evvitraServiceConfig;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        LogEvvitra.e("EvvitraConfigSQLiteOpenHelper queryAdEvent configData=:");
        return config;
    }

    /**
     * Returns silently for an empty string or before initHelper, leaving any previous cached row
     * in place.
     */
    public synchronized void saveConfig(String EVENT_STRING) {
        if (TextUtils.isEmpty(EVENT_STRING)) {
            return;
        }
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = null;
        long i;
        String KEY_ID = "evvitraConfigData";
        try {
            db = dbHelper.getWritableDatabase();
            LogEvvitra.e("EvvitraConfigSQLiteOpenHelper addAdEvent getDatabaseVersion=:" + db.getVersion());
            db.beginTransaction();
            LogEvvitra.e("EvvitraConfigSQLiteOpenHelper addAdEvent KEY_ID=:" + KEY_ID + " EVENT_STRING=" + EVENT_STRING);
            ContentValues values = new ContentValues();
            values.put("KeyId", KEY_ID);
            // Encrypted before storing; queryConfig reverses this with Base64Utils.decrypt.
            EVENT_STRING = Base64Utils.encrypt(EVENT_STRING);
            LogEvvitra.e("EvvitraConfigSQLiteOpenHelper 加密后 " + EVENT_STRING);
            values.put("EventString", EVENT_STRING);
            // CONFLICT_REPLACE overwrites the row with the same KeyId, so the table keeps at most
            // one cached config.
            i = db.insertWithOnConflict("evvitra_config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Without this mark, endTransaction in finally would roll the insert back.
            db.setTransactionSuccessful();
            LogEvvitra.e("EvvitraConfigSQLiteOpenHelper addAdEvent i=:" + i);
        } catch (Throwable e) {
        } finally {
            if (db != null) {
                // Ending the transaction before closing is required; closing first would leave the
                // transaction open.
                db.endTransaction();
                db.close();
            }
        }
    }

}

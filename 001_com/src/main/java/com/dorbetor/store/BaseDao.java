package com.dorbetor.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the SDK's stores of {@code T} records: they share one database ("StrategyDB"), opened
 * on first use.
 */
public abstract class BaseDao<T> {
    private static final int DB_VERSION = 1;
    private static volatile DbHelper helper;

    protected BaseDao(Context context) {
        if (helper == null) {
            synchronized (BaseDao.class) {
                // Double-checked with a volatile field, so one helper is made even when the first
                // stores are built on several threads.
                if (helper == null) {
                    // The application context, so the shared helper holds no Activity.
                    helper = new DbHelper(context.getApplicationContext());
                }
            }
        }
    }

    protected SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

    private static final class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, StrategyStore.DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StrategyStore.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the strategy table and creates it anew, so stored
            // strategies are lost.
            StrategyStore.dropTable(db);
            onCreate(db);
        }
    }
}

package com.ap.android.trunk.sdk.core.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Small database helpers of the AP SDK.
 */
public final class DBUtils {
    private DBUtils() {
    }

    /** Pairs columns[i] with values[i]. */
    public static ContentValues buildContentValues(String[] columns, String[] values) {
        ContentValues cv = new ContentValues();
        if (columns != null && values != null) {
            // Example: 3 columns and 2 values put 2 pairs; the third column is left out.
            for (int i = 0; i < Math.min(columns.length, values.length); i++) {
                cv.put(columns[i], values[i]);
            }
        }
        return cv;
    }

    /** Inserts one row; -1 when it fails or there is no database. */
    public static long doInsert(Context context, SQLiteOpenHelper helper, String table, ContentValues values) {
        // With no helper there is no database, so -1.
        if (helper == null) {
            return -1;
        }
        try {
            // insert itself returns -1 for a failed row. Errors while opening are caught below and
            // give the same -1.
            return helper.getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            LogUtils.w("DBUtils", "insert failed", e);
            return -1;
        }
    }
}

/*
 * Loads one cached record by id from the database on whatever thread runs the task. The
 * constructor captures the store and the id. call() forwards to queryRecord, so the task can be
 * submitted to an executor. queryRecord opens the database through ConfigStore, filters on the id
 * and builds a CacheRecord from the first matching row.
 */
package com.xiaomi.onetrack.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xiaomi.onetrack.util.OneTrackLogger;

import java.util.concurrent.Callable;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONObject;

public class RecordQueryTask implements Callable {

    public final ConfigStore dbHelper;

    public final String recordId;


    public RecordQueryTask(ConfigStore dbHelper,
                           String recordId) {

        this.dbHelper = dbHelper;
        this.recordId = recordId;
    }

    /**
     * Returns null when no row matches or when anything throws, including a JSONException from
     * malformed extras; only the first row is used, so later rows with the same id are ignored. An
     * opened cursor is closed in finally, and a failure while closing is logged instead of thrown.
     */
    public CacheRecord queryRecord() throws Exception {

        String where = StringDecoder.decode(new byte[]{}, "");

        SQLiteDatabase db = null;
        Cursor cursor = null;
        CacheRecord record = null;
        try {
            db = ConfigStore.getDbHelper(dbHelper).getWritableDatabase();
            // The id travels as a bound selection argument, not as text spliced into the where
            // clause.
            cursor = db.query(StringDecoder.decode(new byte[]{}, "")
                    , null, where, new String[]{recordId},
                    null, null, null);

            int keyIndex = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, ""));

            int extrasIndex = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, ""));

            int dataIndex = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, ""));

            int createTimeIndex = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, ""));

            while (cursor.moveToNext()) {
                String key = cursor.getString(keyIndex);
                String extrasStr = cursor.getString(extrasIndex);
                JSONObject extras = null;
                // Null or empty extras leave extras null, and that null is still handed to
                // parsePercent.
                if (!TextUtils.isEmpty(extrasStr)) {

                    extras = new JSONObject(extrasStr);
                }
                long value = ConfigStore.parsePercent(extras);
                String data = cursor.getString(dataIndex);
                long createTime = cursor.getLong(createTimeIndex);
                record = new CacheRecord();
                record.key = key;
                record.extras = extras;
                record.value = value;
                record.data = data;
                record.createTime = createTime;
                break;
            }

            return record;
        } catch (Exception e) {

            OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""), e.getMessage());
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                    OneTrackLogger.debug(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, ""));
                }
            }

        }

        return null;
    }

    @Override
    public Object call() throws Exception {

        return queryRecord();
    }
}

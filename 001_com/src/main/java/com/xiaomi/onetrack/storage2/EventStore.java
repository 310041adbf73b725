/*
 * Stores analytics events in one local SQLite table as AES-encrypted JSON blobs and reads them
 * back in size-limited batches. A single lazily created EventStore owns one DatabaseHelper. Its
 * constructor queues a delayed cleanup task and registers a broadcast receiver. saveAsync hands an
 * event to SafeAsyncRunner, while the static insertEvent wrapper runs the insert directly.
 * queryBatch collects decrypted events with their row ids into an EventBatch, and deleteIds
 * removes rows by id. Inserts and deletes both lock on dbHelper and switch Checks off after a
 * stored insert, or on once the table is empty after a delete.
 */
package com.xiaomi.onetrack.storage2;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.onetrack.cache.Checks;
import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.context.OneTrackEvent;
import com.xiaomi.onetrack.crypto.AesUtil;
import com.xiaomi.onetrack.crypto.Codec;
import com.xiaomi.onetrack.crypto.DigestUtils;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.util.PrefsUtil;

import java.util.ArrayList;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventStore {
    private static final String TAG = StringDecoder.d(new byte[]{}, "");
    private static final boolean DEBUG = false;
    private static final int MAX_EVENT_COUNT = 300;
    /**
     * 200 * 1024 = 204800; doInsert drops any event whose encrypted payload is longer than this
     * instead of storing it.
     */
    private static final int MAX_BLOB_SIZE = 200 * 1024;
    /**
     * 300 * 1024 = 307200; queryBatch compares this with the summed length in chars of the
     * decrypted JSON strings, not with blob bytes.
     */
    private static final int MAX_BATCH_BYTES = 300 * 1024;
    private static final int MAX_AGE_DAYS = 7;
    private static final String ORDER_BY = StringDecoder.d(new byte[]{}, "");

    /**
     * Written once by init under the class lock; getInstance creates it on first use.
     */
    private static EventStore instance;

    /**
     * Besides giving database access, this object is the lock shared by doInsert and deleteIds.
     */
    private DatabaseHelper dbHelper;

    /**
     * onCreate runs CREATE_TABLE_SQL only when the database file is first created at
     * DATABASE_VERSION 1; onUpgrade does nothing.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        public static final String TABLE_EVENTS = StringDecoder.d(new byte[]{}, "");
        public static final String COLUMN_ID = StringDecoder.d(new byte[]{}, "");
        public static final String COLUMN_NAME = StringDecoder.d(new byte[]{}, "");
        public static final String COLUMN_DATA = StringDecoder.d(new byte[]{}, "");
        public static final String COLUMN_TIMESTAMP = StringDecoder.d(new byte[]{}, "");
        public static final String COLUMN_SIZE = StringDecoder.d(new byte[]{}, "");


        public static final String COLUMN_FLAG = StringDecoder.d(new byte[]{}, "");

        public static final String COLUMN_SEQUENCE = StringDecoder.d(new byte[]{}, "");

        public static final String COLUMN_EXTRA = StringDecoder.d(new byte[]{}, "");

        private static final String CREATE_TABLE_SQL = StringDecoder.d(new byte[]{}, "");

        public DatabaseHelper(Context context) {
            super(context, StringDecoder.d(new byte[]{}, ""), null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * One static receiver instance shared by the process and registered in the constructor.
     */
    private static BroadcastReceiver actionReceiver = new IntentReceiver();

    /**
     * Runs once, through init; the helper is assigned before scheduleCleanup so the delayed task
     * gets a store with a usable database.
     */
    private EventStore() {
        Context context = AppContext.getContext();
        dbHelper = new DatabaseHelper(context);
        scheduleCleanup();
        registerActionReceiver(context);
    }

    /**
     * Static accessor so code holding an EventStore reference can reach its helper.
     */
    public static DatabaseHelper getDbHelper(EventStore eventStore) {
        return eventStore.dbHelper;
    }

    /**
     * The filter matches two actions, both delivered to the shared actionReceiver.
     */
    private static void registerActionReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.d(new byte[]{}, ""));
        filter.addAction(StringDecoder.d(new byte[]{}, ""));
        context.registerReceiver(actionReceiver, filter);
    }

    /**
     * Wipes every row of the table; any exception is printed and swallowed, so callers cannot tell
     * whether it worked.
     */
    private void deleteAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(StringDecoder.d(new byte[]{}, ""), null, null);
            OneTrackLogger.debug(TAG, StringDecoder.d(new byte[]{}, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the query fails, so a failure looks the same as an empty table.
     */
    public long getEventCount() {
        SQLiteDatabase db = null;
        long count = 0;

        try {
            db = dbHelper.getReadableDatabase();
            count = DatabaseUtils.queryNumEntries(db, StringDecoder.d(new byte[]{}, ""));
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.d(new byte[]{}, "") + e.getMessage());
        }
        return count;
    }

    /**
     * Runs the insert synchronously on the caller's thread, unlike saveAsync.
     */
    public static void insertEvent(EventStore eventStore, OneTrackEvent event) {
        eventStore.doInsert(event);
    }

    /**
     * The unlocked null check is cheap, and init repeats the check under the class lock.
     */
    public static EventStore getInstance() {
        if (instance == null) {
            init(AppContext.getContext());
        }
        return instance;
    }

    /**
     * Rejects invalid events, encrypts the params JSON, refuses oversized payloads, then inserts;
     * invalid or oversized events return silently without a row.
     */
    private void doInsert(OneTrackEvent event) {
        synchronized (dbHelper) {
            if (!event.isValid()) {
                OneTrackLogger.warn(TAG, StringDecoder.d(new byte[]{}, "") + event.getChannel());
                return;
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(StringDecoder.d(new byte[]{}, ""), event.getEventName());
            values.put(StringDecoder.d(new byte[]{}, ""), event.getAppId());
            values.put(StringDecoder.d(new byte[]{}, ""), event.getChannel());
            values.put(StringDecoder.d(new byte[]{}, ""), event.getPriority());
            // Wall-clock time at insertion, not the time the event was created.
            values.put(StringDecoder.d(new byte[]{}, ""), System.currentTimeMillis());

            String json = event.getParams().toString();
            // The params object is serialized to JSON first, so the size limit below applies to
            // the ciphertext of that text.
            byte[] data = encrypt(json);

            // Checked after encryption, so the ciphertext length is what must stay within
            // MAX_BLOB_SIZE.
            if (data.length > MAX_BLOB_SIZE) {
                OneTrackLogger.error(TAG, StringDecoder.d(new byte[]{}, ""));
                return;
            }
            values.put(StringDecoder.d(new byte[]{}, ""), data);

            long newRowId = db.insert(StringDecoder.d(new byte[]{}, ""), null, values);

            OneTrackLogger.debug(TAG, StringDecoder.d(new byte[]{}, "") + newRowId);
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the follow-up
            // steps run only for a stored row.
            if (newRowId != -1) {
                if (OneTrackLogger.debugEnabled) {
                    OneTrackLogger.debug(TAG, StringDecoder.d(new byte[]{}, "") + getEventCount());
                }
                long ts = System.currentTimeMillis();
                // The last-event time is recorded only for events on one specific channel.
                if (StringDecoder.d(new byte[]{}, "").equals(event.getChannel())) {
                    PrefsUtil.setLastEventTime(ts);
                }
                // A stored row means the table is not empty; deleteIds turns Checks back on only
                // when the count drops to zero.
                Checks.setEnabled(false);
            }
        }
    }

    /**
     * The method lock only serializes posting; the write itself later locks on dbHelper.
     */
    public synchronized void saveAsync(OneTrackEvent event) {
        SafeAsyncRunner.post(new EventSaveTask(this, event));
    }

    /**
     * Returns null if no row parses, if the first row's sequence exceeds max, or on error;
     * otherwise returns the parsed events, their ids and a hasMore flag.
     */
    public EventBatch queryBatch(int max) {
        Cursor cursor = null;

        try {
            cursor = dbHelper.getReadableDatabase().query(
                    StringDecoder.d(new byte[]{}, ""), null, null, null, null, null, ORDER_BY);

            int numEvents = 0;
            int accumulatedSize = 0;

            int idIndex = cursor.getColumnIndex(StringDecoder.d(new byte[]{}, ""));
            int nameIndex = cursor.getColumnIndex(StringDecoder.d(new byte[]{}, ""));
            cursor.getColumnIndex(StringDecoder.d(new byte[]{}, ""));
            cursor.getColumnIndex(StringDecoder.d(new byte[]{}, ""));
            int minSequenceIndex = cursor.getColumnIndex(StringDecoder.d(new byte[]{}, ""));
            int dataIndex = cursor.getColumnIndex(StringDecoder.d(new byte[]{}, ""));
            int timeIndex = cursor.getColumnIndex(StringDecoder.d(new byte[]{}, ""));

            JSONArray jsonArray = new JSONArray();
            ArrayList<Long> idList = new ArrayList<>();
            boolean firstMinSequence = true;
            int minSequence = 0;

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                long timestamp = cursor.getLong(timeIndex);
                String eventName = cursor.getString(nameIndex);
                byte[] blob = cursor.getBlob(dataIndex);
                // A missing blob, failed decryption or bad JSON makes the JSONObject constructor
                // throw; that row is skipped and its id is not collected.
                String json = blob != null ? decrypt(blob) : null;

                // Only the first row decides whether the batch may be sent at all
                if (firstMinSequence) {
                    minSequence = cursor.getInt(minSequenceIndex);
                    if (minSequence > max) {
                        OneTrackLogger.debug(TAG, StringDecoder.d(new byte[]{}, "") + max
                                + StringDecoder.d(new byte[]{}, "") + minSequence);
                        return null;
                    }
                    firstMinSequence = false;
                }

                try {
                    JSONObject obj = new JSONObject(json);
                    jsonArray.put(obj);
                    idList.add(id);
                    numEvents++;
                } catch (Exception e) {
                    OneTrackLogger.error(TAG, StringDecoder.d(new byte[]{}, ""), e);
                    continue;
                }

                // Example with three 120000-char events: running totals 120000, 240000, then
                // 360000 ≥ 307200 breaks, so a batch can pass the limit by its last event.
                accumulatedSize += json.length();
                if (accumulatedSize >= MAX_BATCH_BYTES) {
                    OneTrackLogger.debug(TAG, StringDecoder.d(new byte[]{}, "") + accumulatedSize);
                    break;
                }
            }

            if (idList.size() <= 0) {
                return null;
            }
            boolean hasMore;
            // Running out of rows sets hasMore to true. After a size break the cursor still sits
            // on the last included row, so that row's sequence is compared with max.
            if (cursor.isAfterLast()) {
                OneTrackLogger.debug(TAG, StringDecoder.d(new byte[]{}, ""));
                hasMore = true;
            } else {
                int curSequence = cursor.getInt(minSequenceIndex);
                hasMore = curSequence > max;
            }
            return new EventBatch(jsonArray, numEvents, idList, hasMore);
        } catch (SQLiteBlobTooBigException e) {
            OneTrackLogger.error(TAG, StringDecoder.d(new byte[]{}, ""), e);
            deleteAll();
        } catch (Exception e) {
            // Other failures are only logged at debug level and fall through to return null.
            OneTrackLogger.debug(TAG, "", e);
        } finally {
            // Runs on every early return too, so the cursor is always released.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Posts ExpiredDeleteTask to run about one second later, off the caller's thread.
     */
    public void scheduleCleanup() {
        SafeAsyncRunner.postDelayed(new ExpiredDeleteTask(this), 1000L);
    }

    /**
     * Deletes all listed ids with one statement and returns the affected count; null, empty input
     * or any failure returns 0.
     */
    public int deleteIds(ArrayList<Long> ids) {
        synchronized (dbHelper) {
            if (ids == null || ids.size() == 0) {
                return 0;
            }
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // 构造 SQL语句
                int count = Long.toString(ids.get(0)).length() + 1;
                StringBuilder builder = new StringBuilder(count * ids.size() + 16);
                builder.append(StringDecoder.d(new byte[]{}, ""));
                builder.append(StringDecoder.d(new byte[]{}, ""));
                builder.append(ids.get(0));
                int idx = 1;
                // The first id is appended before the loop, so each remaining id is preceded by
                // the separator.
                for (int i = ids.size(); idx < i; ++idx) {
                    builder.append(StringDecoder.d(new byte[]{}, ""));
                    builder.append(ids.get(idx));
                }
                builder.append(StringDecoder.d(new byte[]{}, ""));

                int result = db.delete(StringDecoder.d(new byte[]{}, ""), builder.toString(),
                        null);
                OneTrackLogger.debug(TAG, StringDecoder.d(new byte[]{}, "") + result);
                // The count is read again after the delete; Checks is enabled only when no rows
                // remain.
                final long eventCount = EventStore.getInstance().getEventCount();
                Checks.setEnabled(eventCount == 0);
                OneTrackLogger.debug(TAG, StringDecoder.d(new byte[]{}, "") + eventCount);
                return result;
            } catch (Exception e) {
                OneTrackLogger.error(TAG, StringDecoder.d(new byte[]{}, "") + e);
            }
            return 0;
        }
    }

    /**
     * Double-checked creation; the constructor takes its context from AppContext.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (EventStore.class) {
                if (instance == null) {
                    instance = new EventStore();
                }
            }
        }
    }

    /**
     * Key bytes from Codec are hex-encoded, and the bytes of that hex string are passed to AesUtil
     * as the key. Both directions use the platform default charset, so they match on one device.
     */
    public static byte[] encrypt(String json) {
        String keyHexStr = DigestUtils.toHexString(Codec.getKey(), true);
        return AesUtil.encryptBytes(json.getBytes(), keyHexStr.getBytes());
    }

    /**
     * Uses the same derived key as encrypt; returns null when AesUtil returns null.
     */
    public static String decrypt(byte[] encrypt) {
        String keyHexStr = DigestUtils.toHexString(Codec.getKey(), true);
        byte[] decrypt = AesUtil.decryptBytes(encrypt, keyHexStr.getBytes());
        return decrypt != null ? new String(decrypt) : null;
    }
}

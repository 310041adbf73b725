/*
 * Keeps analytics events in a local SQLite table behind one shared instance and hands them out in
 * batches. Events enter through insertAsync, which posts an InsertTask to TaskExecutor, or through
 * the static insertEvent; the shown insert path is insertInternal. loadEvents scans rows in
 * SORT_ORDER and keeps only those that isRetryDue accepts, up to BATCH_SIZE, wrapping them in an
 * EventBatch. Handled rows are removed with deleteByIds or passed to markUploaded, which runs one
 * formatted statement per id in a single transaction, and the constructor posts a CleanupTask one
 * second after creation. loadEvents, deleteExpired, insertInternal, deleteByIds and markUploaded
 * all lock on dbHelper, so their reads and writes never interleave within one instance.
 */
package com.xiaomi.onetrack.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.onetrack.cache.Checks;
import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.context.OneTrackEvent;
import com.xiaomi.onetrack.storage.batch.EventBatch;
import com.xiaomi.onetrack.async.TaskExecutor;
import com.xiaomi.onetrack.storage.model.EventRow;
import com.xiaomi.onetrack.util.OneTrackLogger;

import java.util.ArrayList;
import java.util.Iterator;

import mimo_1011.strings.codec.StringDecoder;

public class EventDatabase {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Built only by init and then shared. getInstance falls back to init with AppContext's context
     * when nothing has been created yet.
     */
    private static EventDatabase sInstance;
    /**
     * Also used as the monitor for every row-reading or row-writing method, so each one runs alone
     * against the database.
     */
    private final DatabaseHelper dbHelper;
    /**
     * Passed to the queries in both loadEvents and deleteExpired, so the order of rows in a batch
     * follows this value.
     */
    private static final String SORT_ORDER = StringDecoder.decode(new byte[]{}, "");

    /**
     * Opens the database file named in the constructor at schema version DB_VERSION. onCreate runs
     * CREATE_TABLE_SQL only when that file is first created.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final int DB_VERSION = 1;
        public static final String COLUMN_1 = StringDecoder.decode(new byte[]{}, "");
        public static final String COLUMN_2 = StringDecoder.decode(new byte[]{}, "");
        public static final String COLUMN_3 = StringDecoder.decode(new byte[]{}, "");
        public static final String COLUMN_4 = StringDecoder.decode(new byte[]{}, "");
        public static final String COLUMN_5 = StringDecoder.decode(new byte[]{}, "");
        public static final String COLUMN_6 = StringDecoder.decode(new byte[]{}, "");
        public static final String COLUMN_7 = StringDecoder.decode(new byte[]{}, "");
        public static final String COLUMN_8 = StringDecoder.decode(new byte[]{}, "");
        public static final String COLUMN_9 = StringDecoder.decode(new byte[]{}, "");
        private static final String CREATE_TABLE_SQL = StringDecoder.decode(new byte[]{}, "");

        public DatabaseHelper(Context context) {
            // A null cursor factory makes SQLiteOpenHelper use the default cursor class.
            super(context, StringDecoder.decode(new byte[]{}, ""), null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        /**
         * Empty body: if DB_VERSION is raised, Android calls this for existing files and nothing
         * here changes their table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static final int SIZE_LIMIT = 204800;

    private static final int RETENTION_LIMIT = 300;

    private static final int RETENTION_DAYS = 7;

    /**
     * Caps the rows one loadEvents call returns. For example, 250 due rows yield a batch of 100,
     * and the rest wait for later calls.
     */
    private static final int BATCH_SIZE = 100;

    /**
     * isRetryDue never accepts a row at this level or higher. The same number is bound as the
     * selection argument in deleteExpired.
     */
    private static final int MAX_RETRY_LEVEL = 4;

    /**
     * Uses AppContext's context, not the one given to init. Each constructed instance queues
     * exactly one delayed cleanup task.
     */
    private EventDatabase() {
        Context appContext = AppContext.getContext();
        dbHelper = new DatabaseHelper(appContext);
        scheduleCleanup();
    }

    /**
     * Static bridge to the private insertInternal. Returns the new row id, or -1 when the row is
     * invalid or the insert throws.
     */
    public static long insertEvent(EventDatabase eventDatabase, EventRow eventRow) {
        return eventDatabase.insertInternal(eventRow);
    }

    /**
     * A null where clause makes delete remove every row. A failure is only printed, and no rows
     * are removed.
     */
    private void clearAll() {
        try {
            dbHelper.getWritableDatabase().delete(StringDecoder.decode(new byte[]{}, ""), null, null);
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static EventDatabase getInstance() {
        if (sInstance == null) {
            init(AppContext.getContext());
        }
        return sInstance;
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from building two instances.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (EventDatabase.class) {
                if (sInstance == null) {
                    sInstance = new EventDatabase();
                }
            }
        }
    }

    /**
     * Returns null on any failure, so callers must handle null as well as an empty batch. The
     * batch count equals the number of rows taken.
     */
    public EventBatch loadEvents() {
        synchronized (dbHelper) {
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().query(StringDecoder.decode(new byte[]{}, ""),
                        null, null, null, null, null, SORT_ORDER);
                int idColumn = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, ""));
                cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, ""));
                cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, ""));
                cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, ""));
                int timeColumn = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, ""));
                int dataColumn = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, ""));
                int retryColumn = cursor.getColumnIndex(StringDecoder.decode(
                        new byte[]{67, 3, 94, 80, 103, 7, 95, 19, 13, 68}, ""));
                ArrayList<EventRow> arrayList = new ArrayList<>();
                // One timestamp is read for the whole scan, so every row is judged against the
                // same moment.
                long currentTimeMillis = System.currentTimeMillis();
                int count = 0;
                while (cursor.moveToNext()) {
                    int retryLevel = cursor.getInt(retryColumn);
                    long insertTime = cursor.getLong(timeColumn);
                    // Rows that are not yet due are skipped before count is raised, so they never
                    // take a batch slot.
                    if (isRetryDue(currentTimeMillis, insertTime, retryLevel)) {
                        int id = cursor.getInt(idColumn);
                        String eventJson = cursor.getString(dataColumn);
                        EventRow eventRow = new EventRow();
                        eventRow.setData(eventJson);
                        eventRow.setId(id);
                        eventRow.setTimestamp(insertTime);
                        eventRow.setRetryCount(retryLevel);
                        arrayList.add(eventRow);
                    } else {
                        continue;
                    }
                    // count is raised only for rows that were taken. At 100 the loop breaks with
                    // the cursor still on the hundredth taken row.
                    count++;
                    if (count < BATCH_SIZE) {
                        continue;
                    }
                    // A full batch has been collected
                    break;
                }
                // The flag stays true when nothing was taken or when the cursor ran past the last
                // row. For example, 30 due rows exhaust the cursor and keep it true, while 150 due
                // rows stop at 100 with rows left and set it false.
                boolean isEmpty = true;
                if (arrayList.size() > 0) {
                    OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + arrayList.size());
                    if (!cursor.isAfterLast()) {
                        isEmpty = false;
                    } else {
                        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
                    }
                }
                return new EventBatch(count, arrayList, isEmpty);
            } catch (SQLiteBlobTooBigException e) {
                // A row no longer fits into the cursor window, so the stored events are dropped
                OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
                // Runs on the same thread while the lock is still held, so no insert can land
                // between the failed read and the wipe.
                clearAll();
                return null;
            } catch (Exception e) {
                // Any other failure returns null without touching the stored rows.
                OneTrackLogger.debug(TAG, "", e);
                return null;
            } finally {
                // Closing in finally releases the cursor on every path, including the early
                // returns inside the catch blocks.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Posts the task with a 1000 ms delay, so it never runs inside the constructor. It is public
     * and can be called again to queue another run.
     */
    public void scheduleCleanup() {
        TaskExecutor.postDelayed(new CleanupTask(this), 1000L);
    }

    /**
     * First queries the rows that match the selection and deletes only if any exist, so the delete
     * and its log are skipped when nothing matches. Failures are logged at info level and
     * swallowed.
     */
    public void deleteExpired() {
        synchronized (dbHelper) {
            Cursor cursor = null;
            try {
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                String selection = StringDecoder.decode(new byte[]{}, "");
                String[] selectionArgs = new String[1];
                // Long.toString(4) gives "4" as the single bound argument. The same selection and
                // arguments are reused for the delete, so the query and the delete cover the same
                // rows.
                selectionArgs[0] = Long.toString(MAX_RETRY_LEVEL);
                String table = StringDecoder.decode(new byte[]{}, "");
                cursor = writableDatabase.query(table,
                        new String[]{StringDecoder.decode(new byte[]{}, "")
                        }, selection, selectionArgs, null, null, SORT_ORDER);
                if (cursor.getCount() != 0) {
                    int delete = writableDatabase.delete(StringDecoder.decode(new byte[]{}, ""),
                            selection, selectionArgs);
                    OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + delete);
                }
                // The extra count query runs only when debug logging is on.
                if (OneTrackLogger.debugEnabled) {
                    OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + getCount());
                }
            } catch (Exception e) {
                OneTrackLogger.info(TAG, StringDecoder.decode(new byte[]{}, "") + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Not synchronized. A return of 0 can mean an empty table or a failed query, because errors
     * are mapped to 0.
     */
    public long getCount() {
        try {
            return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(),
                    StringDecoder.decode(new byte[]{}, ""));
        }
        catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.getMessage());
            return 0L;
        }
    }

    /**
     * Catching Throwable keeps a failure to post from ever reaching the caller; in that case the
     * event is dropped after one debug line.
     */
    public void insertAsync(OneTrackEvent event) {
        try {
            TaskExecutor.post(new InsertTask(this, event));
        }
        catch (Throwable t) {
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + t.getMessage());
        }
    }

    /**
     * Writes only five columns. The id and retry-level columns read by loadEvents are not set
     * here. SQLiteDatabase.insert returns the new row id, or -1 on error.
     */
    private long insertInternal(EventRow eventRow) {
        String logTag;
        synchronized (dbHelper) {
            try {
                // A row failing isValid is never written. A warning naming its event is logged and
                // -1 is returned.
                if (eventRow.isValid()) {
                    SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(StringDecoder.decode(new byte[]{}, ""), eventRow.getAppId());
                    contentValues.put(StringDecoder.decode(new byte[]{}, ""), eventRow.getPackageName());
                    contentValues.put(StringDecoder.decode(new byte[]{}, ""), eventRow.getEventName());
                    contentValues.put(StringDecoder.decode(new byte[]{}, ""), Long.valueOf(eventRow.getTimestamp()));
                    contentValues.put(StringDecoder.decode(new byte[]{}, ""), eventRow.getData());
                    String table = StringDecoder.decode(new byte[]{}, "");
                    long insert = writableDatabase.insert(table, null, contentValues);
                    logTag = TAG;
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringDecoder.decode(new byte[]{}, ""));
                    sb.append(insert);
                    OneTrackLogger.debug(logTag, sb.toString());
                    if (OneTrackLogger.debugEnabled) {
                        StringBuilder countMessage = new StringBuilder();
                        countMessage.append(StringDecoder.decode(new byte[]{}, ""));
                        // getCount reenters nothing here, since it takes no lock, so it is safe to
                        // call while dbHelper is held.
                        countMessage.append(getCount());
                        OneTrackLogger.debug(logTag, countMessage.toString());
                    }
                    return insert;
                } else {
                    String tag = TAG;
                    StringBuilder invalidMessage = new StringBuilder();
                    invalidMessage.append(StringDecoder.decode(new byte[]{}, ""));
                    invalidMessage.append(eventRow.getEventName());
                    OneTrackLogger.warn(tag, invalidMessage.toString());
                    return -1L;
                }
            }
            catch (Throwable t) {
                // Catching Throwable means an insert failure of any kind comes back as -1 instead
                // of propagating.
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + t.getMessage());
                return -1L;
            }
        }
    }

    /**
     * Builds the where clause by appending the ids directly to its text. Returns the number of
     * deleted rows, or 0 for a null list, an empty list or a failure.
     */
    public int deleteByIds(ArrayList<Integer> arrayList) {
        SQLiteDatabase writableDatabase;
        String str;
        synchronized (dbHelper) {
            if (arrayList != null) {
                if (arrayList.size() != 0) {
                    try {
                        writableDatabase = dbHelper.getWritableDatabase();
                        // The capacity is only a size hint: 16 plus the first id's digits plus
                        // one, for each id. For example, a first id of 1234 with 50 ids gives 16 +
                        // 5 × 50 = 266, and StringBuilder grows if later ids are longer.
                        int capacity = 16;
                        capacity += (Long.toString(arrayList.get(0)
                                .intValue()).length() + 1) * arrayList.size();
                        StringBuilder sb = new StringBuilder(capacity);
                        sb.append(StringDecoder.decode(new byte[]{}, ""));
                        sb.append(StringDecoder.decode(new byte[]{}, ""));
                        sb.append(arrayList.get(0));
                        int size = arrayList.size();
                        // The separator is added before each id after the first, so the list never
                        // ends in a separator.
                        for (int i = 1; i < size; i++) {
                            sb.append(StringDecoder.decode(new byte[]{}, ""));
                            sb.append(arrayList.get(i));
                        }
                        sb.append(StringDecoder.decode(new byte[]{}, ""));
                        str = StringDecoder.decode(new byte[]{}, "");
                        // whereArgs is null because the ids are already in the clause text. Being
                        // Integers, they contribute only digits and a minus sign.
                        int delete = writableDatabase.delete(str, sb.toString(), null);
                        String tag = TAG;
                        StringBuilder deleteMessage = new StringBuilder();
                        deleteMessage.append(StringDecoder.decode(new byte[]{}, ""));
                        deleteMessage.append(delete);
                        OneTrackLogger.debug(tag, deleteMessage.toString());
                        if (OneTrackLogger.debugEnabled) {
                            str = TAG;
                            StringBuilder countMessage = new StringBuilder();
                            countMessage.append(StringDecoder.decode(new byte[]{}, ""));
                            countMessage.append(getCount());
                            OneTrackLogger.debug(str, countMessage.toString());
                        }
                        return delete;
                    }
                    catch (Exception e) {
                        String tag = TAG;
                        StringBuilder errorMessage = new StringBuilder();
                        errorMessage.append(StringDecoder.decode(new byte[]{}, ""));
                        errorMessage.append(e);
                        OneTrackLogger.error(tag, errorMessage.toString());
                        return 0;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Runs one statement per id inside a single transaction. setTransactionSuccessful is reached
     * only if every statement succeeds, so one failing id rolls back all of them.
     */
    public void markUploaded(ArrayList<Integer> arrayList) {
        synchronized (dbHelper) {
            try {
                // A null or empty list returns at once without opening the database.
                if (arrayList == null || arrayList.size() <= 0) {
                    return;
                }
                SQLiteDatabase writableDatabase = null;
                try {
                    writableDatabase = dbHelper.getWritableDatabase();
                    writableDatabase.beginTransaction();
                    for (Iterator<Integer> iterator = arrayList.iterator(); iterator.hasNext(); ) {
                        int intValue = iterator.next()
                                .intValue();
                        // String.format receives four decoded strings and the id in that order, so
                        // the format string's placeholders must follow the same order.
                        writableDatabase.execSQL(String.format(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                Integer.valueOf(intValue)));
                    }
                    writableDatabase.setTransactionSuccessful();
                }
                catch (Exception e) {
                    OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.getMessage());
                }
                finally {
                    if (writableDatabase != null) {
                        try {
                            // endTransaction commits if the transaction was marked successful and
                            // rolls back otherwise. The database is then closed in the same block.
                            writableDatabase.endTransaction();
                            writableDatabase.close();
                        }
                        catch (Exception e) {
                            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + e.getMessage());
                        }
                    }
                }
            }
            catch (Throwable t) {
                // The outer catch turns any remaining Throwable into a debug line, so this method
                // never throws.
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + t.getMessage());
            }
        }
    }

    /**
     * Level 0 or below is due at once. Levels 1 to 3 wait Checks.getIntervalMillis(level - 1)
     * after the given timestamp; for example, level 2 uses index 1. Level 4 and above are never
     * due. loadEvents passes the row's insert time as the second argument. Math.abs counts a clock
     * set backwards as elapsed time.
     */
    public boolean isRetryDue(long currentTimestamp, long lastRetryTimestamp, int retryCount) {
        if (retryCount <= 0) {
            return true;
        } else if (retryCount < MAX_RETRY_LEVEL) {
            int retryInterval = Checks.getIntervalMillis(retryCount - 1);
            return Math.abs(currentTimestamp - lastRetryTimestamp) >= (long) retryInterval;
        } else {
            return false;
        }
    }

    /**
     * Static accessor for the helper, the same object used as the lock.
     */
    public static DatabaseHelper getDbHelper(EventDatabase eventDatabase) {
        return eventDatabase.dbHelper;
    }
}

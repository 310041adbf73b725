/*
 * Keeps small typed records in the single common table of common.db and reads them back; the type
 * column tells record kinds apart, and txt, txt1 and int act as keys or values beside a ts
 * timestamp. Callers share one instance from getInstance; its constructor opens the database
 * through CommonDbHelper, and close drops the instance so the next getInstance reopens it. Events
 * are appended and then counted or listed over a time window. The other kinds pair an insert or
 * update with a lookup of the newest matching row by ts DESC.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.ui.bean.ReadBookmarkBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class CommonDbAdapter extends SqlDatabase {
    private static final String TAG = "CommonDBAdapter";
    /**
     * Values of the type column; every query and update below filters on one of them, so record
     * kinds never match each other's lookups even when txt or txt1 values coincide.
     */
    private static final int TYPE_CHAPTER = 1;
    private static final int TYPE_SOURCE = 2;
    private static final int TYPE_EVENT = 3;
    private static final int TYPE_READ_POSITION = 4;
    private static final int TYPE_SUMMARY = 5;
    /** Last time a voice (listen) ad was shown: txt is the plugin's key, txt1 the time string. */
    private static final int TYPE_VOICE_AD = 6;
    private static final String TABLE_COMMON = "common";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TS = "ts";
    private static final String COLUMN_TXT = "txt";
    /**
     * The _ALT, _EXTRA and _LAST constants are aliases resolving to ts, txt, txt1 and int, so
     * every name here reaches one of those four columns.
     */
    private static final String COLUMN_TS_ALT = COLUMN_TS;
    private static final String COLUMN_TXT_ALT = COLUMN_TXT;
    private static final String COLUMN_TXT1 = "txt1";
    private static final String COLUMN_TXT_EXTRA = COLUMN_TXT;
    private static final String COLUMN_TXT1_EXTRA = COLUMN_TXT1;
    private static final String COLUMN_INT = "int";
    private static final String COLUMN_INT_ALT = COLUMN_INT;
    private static final String COLUMN_TXT_LAST = COLUMN_TXT;
    private static final String COLUMN_TXT1_LAST = COLUMN_TXT1;
    /**
     * volatile so the double-checked locking in getInstance hands out a fully constructed adapter;
     * close sets it back to null.
     */
    private static volatile CommonDbAdapter sInstance;
    private boolean mInitialized;

    private CommonDbAdapter() {
        super();
        init();
    }

    public static CommonDbAdapter getInstance() {
        if (null == sInstance) {
            synchronized (CommonDbAdapter.class) {
                if (null == sInstance) {
                    sInstance = new CommonDbAdapter();
                }
            }
        }
        return sInstance;
    }

    private long insert(String nullColumnHack, ContentValues v) {
        return super.insert(TABLE_COMMON, nullColumnHack, v);
    }

    private Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return super.query(TABLE_COMMON, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    private Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return super.query(TABLE_COMMON, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    private int update(ContentValues v, String whereClause, String[] whereArgs) {
        return super.update(TABLE_COMMON, v, whereClause, whereArgs);
    }

    @Override
    public void init() {
        // The first open runs CommonDbHelper.onCreate, creating the table and its row-limit
        // trigger; any Throwable while opening is caught, and mDB is then not assigned.
        SQLiteOpenHelper sqlHelper = new CommonDbHelper(IreaderApplication.getInstance());
        try {
            mDB = sqlHelper.getWritableDatabase();
        } catch (Throwable e) {
        }
    }

    @Override
    public synchronized void close() {
        // Clearing sInstance makes the next getInstance construct and open a new adapter; code
        // still holding this one sees mDB null afterwards.
        super.close();
        sInstance = null;
        mDB = null;
    }

    private void fillBean(ReadBookmarkBean bean) {

    }

    /**
     * 存储ts event
     *
     * @param txt
     * @return 己经插入记录的id
     */
    public long insertEvent(String txt) {
        long time = Util.getServerTimeOrPhoneTime();
        return insertEventAt(txt, time);
    }

    /**
     * 向数据库中插入一条记录,自定义ts
     *
     * @param txt
     * @param ts
     */
    public long insertEventAt(String txt, long ts) {

        // Null or empty names return -1 with nothing written, so event rows written by this class
        // always have a non-empty txt, which printEventStats relies on when it takes txt.length().
        if (TextUtils.isEmpty(txt)) {
            return -1;
        }
        long ret = -1;
        ContentValues cv = new ContentValues();
        // Events are filed under TYPE_SUMMARY, the type that countEventsSince, getEventTimes and
        // printEventStats query.
        cv.put(COLUMN_TYPE, TYPE_SUMMARY);
        cv.put(COLUMN_TXT, txt);
        cv.put(COLUMN_TS_ALT, ts);
        try {
            ret = insert(null, cv);
        } finally {

        }
        return ret;
    }

    /**
     * 存储txt txt1 ts source
     *
     * @param txt
     * @param txt1
     * @param ts
     * @return 己经插入记录的id
     */
    public long insertTxtTxt1TsRecord(String txt, String txt1, long ts) {
        // Each call adds a row even when the txt and txt1 pair already exists;
        // getLastTimeByTxtTxt1 returns the newest ts among them and updateTsByTxtTxt1 refreshes
        // all of them.
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_SOURCE);
        cv.put(COLUMN_TS_ALT, ts);
        cv.put(COLUMN_TXT_ALT, txt);
        cv.put(COLUMN_TXT1_EXTRA, txt1);
        return insert(null, cv);
    }

    /**
     * 在日志中打印自since以来每种event出现的次数
     *
     * @param since 统计的起始时间戳
     */
    public void printEventStats(long since) {
        Cursor cursor = null;
        try {
            beginTransaction();
            // Counts the event rows of each name with ts at or after since; the >= makes the bound
            // inclusive.
            cursor = rawQuery("SELECT txt,COUNT( txt) FROM common WHERE type==? AND ts>=?GROUP BY txt", new String[]{String.valueOf(TYPE_SUMMARY), String.valueOf(since)});
            if (cursor != null) {
                LOG.D(TAG, "********************************************************");
                LOG.D(TAG, "*   event                                         |  num");
                LOG.D(TAG, "*-------------------------------------------------------");
                while (cursor.moveToNext()) {
                    String txt = cursor.getString(0);
                    int seconds = cursor.getInt(1);
                    StringBuilder stringBuilder = new StringBuilder("*                                                       ");
                    // The name goes in at index 4 of the space-filled template, then the count at
                    // 50 minus the name's length: for a name of length 4 the count lands at index
                    // 46. A name longer than 50 characters gives a negative index, the insert
                    // throws, and the catch below ends the listing.
                    stringBuilder.insert(4, txt);
                    stringBuilder.insert(50 - txt.length(), seconds);
                    LOG.D(TAG, stringBuilder.toString());

                }
                LOG.D(TAG, "********************************************************");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
            // The transaction wraps only reads, so marking it successful in finally, even after an
            // exception, changes no data; the other transacted readers below follow the same
            // pattern.
            setTransactionSuccessful();
            endTransaction();
        }
    }

    /**
     * Repeated values add rows rather than replace them; getLastTimeByInt returns the newest ts
     * for a value.
     */
    public long insertIntRecord(int val) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_EVENT);
        cv.put(COLUMN_TS_ALT, Util.getServerTimeOrPhoneTime());
        cv.put(COLUMN_INT_ALT, val);
        return insert(null, cv);
    }

    /**
     * txt is the key that getBeanByTxt and updateTxt1ByTxt match, txt1 the value returned as the
     * bean's value.
     */
    public long insertTxtTxt1Record(String txt, String txt1) {
        long id = -1;
        long ts = Util.getServerTimeOrPhoneTime();
        try {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_TYPE, TYPE_READ_POSITION);
            cv.put(COLUMN_TS_ALT, ts);
            cv.put(COLUMN_TXT_ALT, txt);
            cv.put(COLUMN_TXT1_EXTRA, txt1);
            id = insert(null, cv);

        } catch (Throwable e) {
            throw e;
        } finally {

        }
        return id;
    }

    /**
     * Chapter record read by getIntByTxt1 and updated by updateIntByTxt1: txt (e.g. the user),
     * txt1 the key looked up, int the value.
     */
    public long insertTxtTxt1IntRecord(String txt, String txt1, long value) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_CHAPTER);
        cv.put(COLUMN_TS_ALT, Util.getServerTimeOrPhoneTime());
        cv.put(COLUMN_TXT_ALT, txt);
        cv.put(COLUMN_TXT1_EXTRA, txt1);
        cv.put(COLUMN_INT_ALT, value);
        return insert(null, cv);
    }

    /**
     * Returns the int column of the newest TYPE_CHAPTER row whose txt1 equals the argument, or -1
     * when none matches; exceptions are not caught, but finally still closes the cursor and ends
     * the transaction.
     */
    public int getIntByTxt1(String bookName) {

        Cursor c = null;
        int r = -1;
        try {
            beginTransaction();
            c = query(null, COLUMN_TYPE + "=? and " + COLUMN_TXT1_EXTRA + "=?", new String[]{String.valueOf(TYPE_CHAPTER), bookName}, null, null,
                    COLUMN_TS + " DESC");
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                r = c.getInt(c.getColumnIndex(COLUMN_INT_ALT));
            }
        } finally {
            Util.close(c);
            setTransactionSuccessful();
            endTransaction();
        }
        return r;

    }

    /**
     * Rewrites every TYPE_CHAPTER row whose txt1 equals chapName, setting txt to bookName, int to
     * chapIndex and ts to now, and returns the number changed; nothing is inserted, so 0 means no
     * such row exists yet, which insertTxtTxt1IntRecord creates.
     */
    public int updateIntByTxt1(String bookName, String chapName, long chapIndex) {
        long ts = Util.getServerTimeOrPhoneTime();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_CHAPTER);
        cv.put(COLUMN_TS_ALT, ts);
        cv.put(COLUMN_TXT_ALT, bookName);
        cv.put(COLUMN_INT_ALT, chapIndex);

        return update(cv, COLUMN_TYPE + "=? and " + COLUMN_TXT1_EXTRA + "=?", new String[]{String.valueOf(TYPE_CHAPTER), chapName});
    }

    /**
     * Sets txt1 and a fresh ts on every TYPE_READ_POSITION row whose txt equals id, which is what
     * getBeanByTxt then reads; returns the rows changed, 0 when no record exists.
     */
    public int updateTxt1ByTxt(String id, String path) {

        long ts = Util.getServerTimeOrPhoneTime();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TS_ALT, ts);
        cv.put(COLUMN_TXT1_LAST, path);
        return update(cv, COLUMN_TYPE + "=? and " + COLUMN_TXT_LAST + "=?", new String[]{String.valueOf(TYPE_READ_POSITION), id});
    }

    /**
     * In effect only ts changes: type is written with the same value it was matched on.
     */
    public int updateTsByTxtTxt1(String bookId, String chapterId) {
        LOG.E("club_ad", "bookId: " + bookId + " -- " + "chapterId: " + chapterId);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_SOURCE);
        cv.put(COLUMN_TS_ALT, Util.getServerTimeOrPhoneTime());
        return update(cv, COLUMN_TYPE + "=? and " + COLUMN_TXT_LAST + "=? and " + COLUMN_TXT1_LAST + "=?", new String[]{String.valueOf(TYPE_SOURCE), bookId, chapterId});
    }

    /**
     * Returns null when no TYPE_READ_POSITION row has txt equal to bookPath, or when the query
     * throws, since the exception is only logged.
     */
    public ReadBookmarkBean getBeanByTxt(String bookPath) {
        Cursor c = null;
        ReadBookmarkBean bean = null;
        try {
            beginTransaction();
            // ts DESC with LIMIT 1 picks the most recent row when several exist for one path.
            c = query(null, COLUMN_TYPE + "=? and " + COLUMN_TXT_LAST + "=?", new String[]{String.valueOf(TYPE_READ_POSITION), bookPath}, null,
                    null, COLUMN_TS + " DESC", "1");
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                bean = new ReadBookmarkBean();
                bean.value = c.getString(c.getColumnIndex(COLUMN_TXT1));
                fillBean(bean);
                bean.key = c.getString(c.getColumnIndex(COLUMN_TXT));
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(c);
            setTransactionSuccessful();
            endTransaction();
        }

        return bean;
    }

    /**
     * 按时间戳statTime,且按id查找某一种事件出现的次数
     */
    public int countEventsSince(String eventName, final long statTime) {
        int seconds = 0;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery("SELECT COUNT( txt) FROM common WHERE type==? AND txt==? AND ts>=?", new String[]{String.valueOf(TYPE_SUMMARY), eventName, String.valueOf(statTime)});
            // Returning from inside try still runs finally, so the transaction ends; otherwise
            // COUNT yields exactly one row, so moveToFirst needs no check. A thrown exception
            // leaves the result at 0.
            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();
            seconds = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }

        return seconds;
    }

    /**
     * 查找某个ts event 在某个时间点之后的ts
     *
     * @param startTime from the start time
     * @param eventName the event 's name
     * @return to the set of the timestamp
     */
    public List getEventTimes(String eventName, long startTime) {
        // Returns the timestamps at or after startTime for the event; an empty list on no rows or error.
        Cursor cursor = null;
        List list = new ArrayList();
        try {
            beginTransaction();
            // The query filters by type, name and ts at or after startTime.
            cursor = rawQuery("SELECT ts FROM common WHERE type== ? AND txt==? AND ts>=?", new String[]{String.valueOf(TYPE_SUMMARY), eventName, String.valueOf(startTime)});
            while (cursor != null && cursor.moveToNext()) {
                list.add(cursor.getLong(cursor.getColumnIndex(COLUMN_TS)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    /**
     * These helpers differ only in the start time from DATE passed to countEventsSince;
     * countEventsToday, for example, counts rows with ts at or after today's start.
     */
    public int countEventsThisMonth(String tag) {
        return countEventsSince(tag, DATE.getMonthStartTime());
    }

    public int countEventsThisWeek(String tag) {
        return countEventsSince(tag, DATE.getWeekStartTime());
    }

    public int countEventsToday(String tag) {
        return countEventsSince(tag, DATE.getTodayStartTime());
    }

    /**
     * Newest ts of the TYPE_EVENT rows holding val, or -1 when none; exceptions reach the caller,
     * while finally still closes the cursor and ends the transaction.
     */
    public long getLastTimeByInt(int val) {
        Cursor c = null;
        try {
            beginTransaction();
            c = query(null, COLUMN_TYPE + "=? and " + COLUMN_INT_ALT + "=?", new String[]{String.valueOf(TYPE_EVENT), String.valueOf(val)}, null, null,
                    COLUMN_TS + " DESC");
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                return c.getLong(c.getColumnIndex(COLUMN_TS_ALT));
            }
        } finally {
            Util.close(c);
            setTransactionSuccessful();
            endTransaction();
        }
        return -1;

    }

    /**
     * Returns -1 when no TYPE_SOURCE row matches the pair or when the query throws.
     */
    public long getLastTimeByTxtTxt1(String txt, String txt1) {
        Cursor c = null;
        try {
            beginTransaction();
            c = query(null, COLUMN_TYPE + "=? and " + COLUMN_TXT_LAST + "=? and " + COLUMN_TXT1_LAST + "=?",
                    new String[]{String.valueOf(TYPE_SOURCE), txt, txt1}, null, null, COLUMN_TS + " DESC");
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                return c.getLong(c.getColumnIndex(COLUMN_TS_ALT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(c);
            setTransactionSuccessful();
            endTransaction();
        }
        return -1;
    }


    /**
     * Stores the time a voice ad was last shown under the key, replacing an earlier record of the
     * same key.
     */
    public void updateVoiceShowAdTime(String key, String time) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_VOICE_AD);
        cv.put(COLUMN_TS, Util.getServerTimeOrPhoneTime());
        cv.put(COLUMN_TXT, key);
        cv.put(COLUMN_TXT1, time);
        try {
            // Update first and insert the same values only when no row matched, so repeated calls
            // normally keep one row per key; exceptions are printed and dropped, leaving the
            // caller unaware whether the time was stored.
            int rows = update(cv, COLUMN_TYPE + "=? and " + COLUMN_TXT + "=?",
                    new String[]{String.valueOf(TYPE_VOICE_AD), key});
            if (rows <= 0) {
                insert(null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The time string stored by updateVoiceShowAdTime for the key, or null. */
    public String getVoiceShowAdTime(String key) {
        Cursor c = null;
        try {
            // Unlike the other readers this runs outside a transaction; ts DESC puts the newest
            // row first if several exist for the key.
            c = query(null, COLUMN_TYPE + "=? and " + COLUMN_TXT + "=?",
                    new String[]{String.valueOf(TYPE_VOICE_AD), key}, null, null, COLUMN_TS + " DESC");
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndex(COLUMN_TXT1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(c);
        }
        return null;
    }
}

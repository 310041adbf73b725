/*
 * Stores per-account, per-book reading durations and per-date feature bitmasks in SQLite, through
 * one lazily created instance built on SqlDatabase. Each duration is kept encoded in the bookpath
 * column, and the time column is always written as 0. Every read decodes bookpath through
 * ReadTimeReportHelper and counts any value that cannot be decoded as 0. Writes either add to the
 * stored value (updateDuration) or overwrite it (updateOrInsertDuration); reads sum the rows, take
 * the maximum or build JSON, filtered by account, date, bid and resType. currentRecord and the
 * descending recordCache hold today's largest durations so lookups can skip the database, and
 * updateAccumulateDuration keeps them in step.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.FeatureRecord;
import com.torbedor.iReader.task.ReadTimeRecord;
import com.torbedor.iReader.task.ReadTimeReportHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadTimeDatabase extends SqlDatabase {


    // =========================================普通阅读时长=====================================
    public static final String DB_NAME = "task.db";

    public static final int DB_VERSION = 4;

    // 用户今日阅读时长（分书籍）
    public static final String TABLE_TODAY_DURATION = "todayDuration";

    // 用户历史阅读时长
    @Deprecated
    public static final String TABLE_HISTORY_DURATION = "histroyDuration";

    // 用户今日累加阅读时长（分书籍），保存的时候进行累加
    public static final String TABLE_TODAY_ACCUMULATE_DURATION = "todayAccumalateDuration";

    // =========================================普通阅读时长=====================================

    // =========================================功能阅读任务=====================================

    // 按日期记录的功能任务标记
    public static final String TABLE_FEATURE_TASK = "featuretask";


    /**
     * The single instance, created by getInstance and set back to null by close(), so the next
     * getInstance call builds and opens a new one.
     */
    private static ReadTimeDatabase instance;

    private static final String TAG = "TaskMgr";

    @Deprecated
    public static final String TABLE_HISTORY_READ_TIME = "histroyReadTime";

    @Deprecated
    public static final String TABLE_READ_TASK = "readtask";

    @Deprecated
    public static final String TABLE_TODAY_READ_TASK = "todayReadTask";

    @Deprecated
    public static final String TABLE_TODAY_ACCUMULATE_READ_TIME = "todayAccumalateReadTime";

    private static final String COLUMN_ACCOUNT = "account";

    private static final String COLUMN_BID = "bid";

    /**
     * Every insert and update here writes 0 into this column; the real duration lives in the
     * bookpath column.
     */
    private static final String COLUMN_TIME = "time";

    private static final String COLUMN_FORMAT = "format";

    /**
     * Every write here stores the encoded reading duration in this column, and every reader
     * decodes it back to an int.
     */
    private static final String COLUMN_BOOKPATH = "bookpath";

    private static final String COLUMN_DATE = "date";

    private static final String COLUMN_BOOKNAME = "bookname";

    private static final String COLUMN_RES_TYPE = "resType";

    private static final String COLUMN_ACCUMULATE_TIME = "accumulatetime";

    private static final String COLUMN_ID = "id";

    /**
     * The feature columns hold long bitmasks: saveFeatures ORs new bits in, and getFeatures ORs
     * them together across all dates. The params columns appear only in the table schemas.
     */
    private static final String FEATURE1 = "feature1";
    private static final String FEATURE2 = "feature2";
    private static final String FEATURE3 = "feature3";
    private static final String FEATURE4 = "feature4";
    private static final String PARAMS1 = "params1";
    private static final String PARAMS2 = "params2";
    private static final String PARAMS3 = "params3";
    private static final String PARAMS4 = "params4";

    /**
     * Position k here matches feature index k of a FeatureRecord, so at most four features are
     * stored and read.
     */
    public static final String[] FEATURE_COLUMNS =
            new String[]{FEATURE1, FEATURE2, FEATURE3, FEATURE4};
    /**
     * The day span passed to buildDeleteOldSql when old accumulate rows are pruned.
     */
    public static final int VERSION_SPARE = 3;
    // 按时长降序缓存的今日阅读记录
    private final List<ReadTimeRecord> recordCache = new ArrayList<>();
    private ReadTimeRecord currentRecord; // 缓存日期、阅读时长
    /**
     * TaskDbHelper instance that init uses to open the writable database.
     */
    private TaskDbHelper helper;

    /**
     * Reached only through getInstance; init opens the database before any query can run.
     */
    private ReadTimeDatabase() {
        init();
    }

    /**
     * Takes the first element of the descending list from queryDurations, which is the largest
     * single-row duration, or 0 when no row matches. As a side effect it rebuilds recordCache and
     * fills cacheRecord with the top row.
     */
    private synchronized int queryMaxDuration(String tableName, String selection, String[] selectionArgs, ReadTimeRecord cacheRecord) {
        List<Integer> durations = queryDurations(tableName, selection, selectionArgs, cacheRecord);
        if (!Util.isEmpty(durations)) {
            return durations.get(0);
        }
        return 0;
    }

    /**
     * Decodes each matching row's bookpath into a duration and returns all of them sorted in
     * descending order. When cacheRecord is given, it also rebuilds recordCache with one entry per
     * row and copies the largest row into cacheRecord. Example: rows decoding to 5, 12 and 7 give
     * [12, 7, 5], and cacheRecord takes bid, format and resType from the 12 row.
     */
    private synchronized List<Integer> queryDurations(String tableName, String selection, String[] selectionArgs, ReadTimeRecord cacheRecord) {
        Cursor c = null;
        List<Integer> durations = new ArrayList<>();

        try {
            int maxDuration = 0;
            c = query(tableName, null, selection, selectionArgs, null, null, null);
            if (c != null) {
                // The cache is rebuilt from this query only, so entries from earlier queries for
                // other accounts or dates are dropped.
                recordCache.clear();
                while (c.moveToNext()) {
                    String bookPath = c.getString(c.getColumnIndex(COLUMN_BOOKPATH));
                    int duration = 0;

                    try {
                        String ds = ReadTimeReportHelper.decode(bookPath);
                        if (!TextUtils.isEmpty(ds)) {
                            duration = Integer.parseInt(ds);
                        }
                    } catch (Throwable e) {
                        // 无法解析的时长按 0 计
                        duration = 0;
                    }
                    // 任务阅读时长取最大值，不筛选
                    durations.add(duration);
                    // 统计缓存
                    if (cacheRecord != null) {
                        // This local variable hides the field of the same name; the field is
                        // reached through this.recordCache below.
                        ReadTimeRecord recordCache = new ReadTimeRecord();
                        // Date and account come from cacheRecord, not from the selection
                        // arguments, so every cache entry carries cacheRecord's date and account.
                        recordCache.date = cacheRecord.date;
                        recordCache.account = cacheRecord.account;
                        recordCache.bookPath = bookPath;
                        recordCache.duration = duration;
                        recordCache.bid = c.getString(c.getColumnIndex(COLUMN_BID));
                        recordCache.format = c.getString(c.getColumnIndex(COLUMN_FORMAT));
                        recordCache.resType = c.getString(c.getColumnIndex(COLUMN_RES_TYPE));
                        this.recordCache.add(recordCache);
                    }
                    // maxDuration starts at 0 and the test is strict, so rows with duration 0
                    // never fill cacheRecord, and on a tie the first row read wins.
                    if (duration > maxDuration && cacheRecord != null) {
                        maxDuration = duration;
                        cacheRecord.bookPath = bookPath;
                        cacheRecord.duration = duration;
                        cacheRecord.bid = c.getString(c.getColumnIndex(COLUMN_BID));
                        cacheRecord.format = c.getString(c.getColumnIndex(COLUMN_FORMAT));
                        cacheRecord.resType = c.getString(c.getColumnIndex(COLUMN_RES_TYPE));
                    }
                }
                // 缓存会包含 maxDuration，按照时长降序排列阅读时长
                Collections.sort(durations, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o2 - o1;
                    }
                });
                // recordCache is sorted in the same descending order as durations, so index 1 in
                // both lists refers to the second-largest duration.
                sortRecords();
            }
        } catch (Throwable e) {
            // On failure the durations read so far are still returned, and they may not be sorted.
            LOG.e("查询今日阅读深度异常", e);
        } finally {
            Util.close(c);
        }
        return durations;
    }

    /**
     * Adds up the decoded durations of all matching rows and returns 0 when there are no rows or
     * the query fails. Example: two rows decoding to 30 and 45 give 75.
     */
    private synchronized int sumDuration(String tableName, String selection, String[] selectionArgs) {
        Cursor c = null;
        int sumTime = 0;
        try {
            c = query(tableName, null, selection, selectionArgs,
                    null, null, null);
            if (c != null && c.getCount() != 0) {
                while (c.moveToNext()) {
                    String bookPath = c.getString(c.getColumnIndex(COLUMN_BOOKPATH));
                    int duration = 0;
                    try {
                        duration = parseBookDuration(bookPath);
                    } catch (Throwable e) {
                        LOG.e(TAG, e);
                    }
                    sumTime += duration;
                }
            }
        } catch (Throwable e) {
            LOG.e(TAG, e);
        } finally {
            Util.close(c);
        }
        return sumTime;
    }

    // 已有记录时时间累加（存量+增量）后更新，否则插入新记录
    private synchronized int updateDuration(String table, ReadTimeRecord record, String selection, String[] selectionArgs, String[] args) {
        if (record == null) {
            return 0;
        }
        int duration = record.getReadTime();
        Cursor c = null;
        try {
            c = query(table, null, selection,
                    selectionArgs, null, null, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String bookPath = c.getString(c.getColumnIndex("bookpath"));
                    int tempTime = 0;

                    try {
                        tempTime = parseBookDuration(bookPath);
                    } catch (Throwable e) {
                        LOG.e(TAG, e);
                    }
                    // Each matching row is summed from its own stored value, so if several rows
                    // match, the value returned is the one computed for the last row.
                    duration = tempTime + record.getReadTime();
                    // update data
                    record.setBookPath(ReadTimeReportHelper.encode(duration));
                    // Only slot 0 is replaced, so the caller's selection values stay lined up with
                    // the where placeholders.
                    args[0] = record.getBookPath();
                    updateRecord(table, selection, args);
                }
            } else {
                // The record is inserted with the bookPath it already carries; it is not
                // re-encoded here, and the increment alone is returned.
                insertRecord(table, record);
            }
        } catch (Throwable e) {
            LOG.E(TAG, table + " updateReadTime error\n" + record.toString(), e);
        } finally {
            Util.close(c);
        }
        return duration;
    }

    // 按照时长降序排列阅读时长
    private void sortRecords() {
        if (Util.isEmpty(recordCache)) {
            return;
        }
        // 缓存会包含 maxDuration，按照时长降序排列阅读时长
        Collections.sort(recordCache, new Comparator<ReadTimeRecord>() {
            @Override
            public int compare(ReadTimeRecord o1, ReadTimeRecord o2) {
                long time1 = o1 == null ? 0 : o1.duration;
                long time2 = o2 == null ? 0 : o2.duration;
                return (int) (time2 - time1);
            }
        });
    }

    /**
     * The first bound value fills the bookpath placeholder and the rest fill the where
     * placeholders in order; time is reset to 0 on every update.
     */
    private synchronized void updateRecord(String tableName, String where, Object[] arrayLiteral) {
        String sql_array = "update " + tableName + " set time = 0, bookpath =? " + " where " + where;
        execSQL(sql_array, arrayLiteral);
        LOG.I(TAG, tableName + " update \n" + where + arrayLiteral.toString());
    }

    /**
     * Builds "account = ? and bid in (?,?)" with one placeholder per bid and the account in
     * whereArgs[0]. Example: bids [a, b] bind [account, a, b]. The only caller passes a non-empty
     * list, and failures are logged instead of thrown.
     */
    private synchronized void deleteHistoryByBids(String account, List<String> bids) {
        try {
            StringBuilder sql = new StringBuilder();
            String[] whereArgs = new String[bids.size() + 1];
            whereArgs[0] = account;
            sql.append(COLUMN_ACCOUNT).append(" = ? and ").append(COLUMN_BID).append(" in (");
            for (int i = 0; i < bids.size(); i++) {
                if (i != 0) {
                    sql.append(",");
                }
                sql.append("?");
                whereArgs[i + 1] = bids.get(i);
            }
            String sql_history = sql.append(")").toString();
            delete(TABLE_HISTORY_DURATION, sql_history, whereArgs);
            LOG.I(TAG, TABLE_HISTORY_DURATION + " delete \n" + sql_history + " " + bids);
        } catch (Throwable throwable) {
            LOG.E(TAG, TABLE_HISTORY_DURATION + " delete error", throwable);
        }
    }

    /**
     * Deletes every accumulate row whose date is not in the list DATE builds from date and
     * VERSION_SPARE. Not synchronized itself; it is called from clearFeatureTask, which is.
     */
    private void deleteOldAccumulate(Date date) {
        // 累加阅读时长只保留最近 VERSION_SPARE 天的记录
        String sql_delete_historicaccumalate = buildDeleteOldSql(date, VERSION_SPARE);
        execSQL(sql_delete_historicaccumalate);
    }

    /**
     * Deletes all of one account's rows in the given table, logging a failure instead of throwing
     * it.
     */
    private synchronized void deleteByAccount(String tableName, String account) {
        try {
            delete(tableName, COLUMN_ACCOUNT + " = ? ", new String[]{account});
            LOG.I(TAG, tableName + " delete ");
        } catch (Throwable throwable) {
            LOG.E(TAG, tableName + " delete error", throwable);
        }
    }

    /**
     * Collects the "bid" of each object; optString gives an empty string when the key is missing.
     */
    private List<String> parseBidList(JSONArray jsonArray) {
        List<String> bids = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            String bid = jsonObject.optString("bid");
            bids.add(bid);
        }
        return bids;
    }

    /**
     * Builds a raw query for the current user's accumulate rows whose dates fall in the DATE
     * window reaching back days from the fixed timestamp and whose bid is in bids. Dates, bids and
     * the user name are placed into the SQL as quoted literals, not bound as arguments.
     */
    private String buildTodaySelectSql(int days, List<String> bids) {
        Date date = new Date(DATE.getFixedTimeStamp());
        List<String> dateList = DATE.getDateOffsetDayList(date, -days);
        String sql_array = "SELECT "
                + COLUMN_BID
                + "," + COLUMN_BOOKPATH
                + " FROM "
                + TABLE_TODAY_ACCUMULATE_DURATION
                + " WHERE "
                + COLUMN_DATE
                + " in("
                + joinQuoted(dateList)
                + ")"
                + " and "
                + COLUMN_BID
                + " in("
                + joinQuoted(bids)
                + ")" +
                " and " +
                COLUMN_ACCOUNT +
                "='" +
                Account.getInstance().getUserName() +
                "'";
        return sql_array;
    }

    /**
     * Decodes bookPath and parses it as an int; an empty decoded value or any failure gives 0, and
     * failures are logged.
     */
    private int parseBookDuration(String bookPath) {
        int duration = 0;
        try {
            String ds = ReadTimeReportHelper.decode(bookPath);
            if (!TextUtils.isEmpty(ds)) {
                duration = Integer.parseInt(ds);
            }
        } catch (Throwable e) {
            LOG.e(TAG, e);
        }
        return duration;
    }

    /**
     * Works like parseBookDuration, but logs failures only in debuggable builds and under a
     * different tag.
     */
    private int decodeDuration(String bid, String bookPath) {
        int ds = 0;
        try {
            String decoded = ReadTimeReportHelper.decode(bookPath);
            if (!TextUtils.isEmpty(decoded)) {
                ds = Integer.parseInt(decoded);
            }
        } catch (Throwable e) {
            if (PluginRely.isDebuggable()) {
                LOG.I("ContinueRead", "解密时间报错" + e.getMessage());
            }
            ds = 0;
        }
        return ds;
    }

    /**
     * Example: if DATE returns dates d1, d2 and d3, the SQL is "DELETE FROM
     * todayAccumalateDuration WHERE date not in('d1','d2','d3')".
     */
    private String buildDeleteOldSql(Date date, int days) {
        List<String> dateList;
        dateList = DATE.getDateOffsetDayList(date, -days);
        String sql = "DELETE FROM " + TABLE_TODAY_ACCUMULATE_DURATION + " WHERE " + COLUMN_DATE + " not in(" + joinQuoted(dateList) + ")";
        return sql;
    }

    /**
     * One row per date holding four text feature columns that the SQL bitwise OR acts on; id is an
     * autoincrement key.
     */
    private List<Column> featureTaskColumns() {
        List<Column> columns = new ArrayList<>();
        columns.add(new Column(COLUMN_ID, "integer primary key autoincrement"));
        columns.add(new Column(COLUMN_DATE, "text"));
        columns.add(new Column(FEATURE1, "text"));
        columns.add(new Column(FEATURE2, "text"));
        columns.add(new Column(FEATURE3, "text"));
        columns.add(new Column(FEATURE4, "text"));
        columns.add(new Column(PARAMS1, "text"));
        columns.add(new Column(PARAMS2, "text"));
        columns.add(new Column(PARAMS3, "text"));
        columns.add(new Column(PARAMS4, "text"));
        return columns;
    }

    /**
     * One schema shared by the today, history and accumulate tables, so migrateTable and
     * insertRecord can write to any of them with the same columns.
     */
    private List<Column> durationColumns() {
        List<Column> columns = new ArrayList<>();
        columns.add(new Column(COLUMN_ID, "integer primary key autoincrement"));
        columns.add(new Column(COLUMN_ACCOUNT, "text"));
        columns.add(new Column(COLUMN_DATE, "text"));
        columns.add(new Column(COLUMN_BID, "text"));
        columns.add(new Column(COLUMN_FORMAT, "text"));
        columns.add(new Column(COLUMN_TIME, "text default 0"));
        columns.add(new Column(COLUMN_RES_TYPE, "text"));

        columns.add(new Column(COLUMN_BOOKPATH, "text"));
        columns.add(new Column(COLUMN_BOOKNAME, "text"));

        columns.add(new Column(PARAMS1, "text"));
        columns.add(new Column(PARAMS2, "text"));
        columns.add(new Column(PARAMS3, "text"));
        columns.add(new Column(PARAMS4, "text"));
        return columns;
    }

    /**
     * Turns each matching row into {bid, format, time, resType}. bid is read with getInt so it
     * comes out as a number, time is the decoded duration, and an empty resType becomes "". A row
     * that fails is logged and skipped; the other rows are still returned.
     */
    private synchronized JSONArray queryDurationJson(String table, String selection, String[] selectionArgs) {
        JSONArray jsonArray = new JSONArray();
        Cursor c = null;
        try {
            c = query(table, null, selection, selectionArgs,
                    null, null, null);
            if (c == null || c.getCount() == 0) {
                return jsonArray;
            }
            while (c.moveToNext()) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("bid", c.getInt(c.getColumnIndex(COLUMN_BID)));
                    obj.put("format", c.getString(c.getColumnIndex(COLUMN_FORMAT)));
                    String bookPath = c.getString(c.getColumnIndex(COLUMN_BOOKPATH));
                    int duration = 0;
                    try {
                        duration = parseBookDuration(bookPath);
                    } catch (Throwable e) {
                        LOG.e(TAG, e);
                    }
                    obj.put("time", duration);
                    String dt = c.getString(c.getColumnIndex(COLUMN_RES_TYPE));
                    if (TextUtils.isEmpty(dt)) {
                        dt = "";
                    }
                    obj.put("resType", dt);
                    jsonArray.put(obj);
                } catch (Throwable throwable) {
                    LOG.E(TAG, table + " query error json", throwable);
                }
            }
        } catch (Throwable e) {
            LOG.E(TAG, table + " getReadTimeJson error", e);
        } finally {
            Util.close(c);
        }
        return jsonArray;
    }

    /**
     * time is always 0 and bookpath holds whatever the record carries; bookname and the params
     * columns are not set.
     */
    private ContentValues toContentValues(ReadTimeRecord record) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ACCOUNT, record.getAccount());
        contentValues.put(COLUMN_DATE, record.getDate());
        contentValues.put(COLUMN_BID, record.getBid());
        contentValues.put(COLUMN_FORMAT, record.getFormat());
        contentValues.put(COLUMN_TIME, 0);
        contentValues.put(COLUMN_RES_TYPE, record.getResType());
        contentValues.put(COLUMN_BOOKPATH, record.getBookPath());
        return contentValues;
    }

    /**
     * A row id of -1 is logged as an error, and the insert log line is written either way; nothing
     * is thrown to the caller.
     */
    private synchronized void insertRecord(String table, ReadTimeRecord record) {
        ContentValues contentValues = toContentValues(record);
        long rid = insert(table, null, contentValues);
        if (rid == -1) {
            LOG.E(TAG, "insertReadTime error");
        }
        LOG.I(TAG, table + " insert \n" + record.toString());
    }
    // =========================================普通阅读时长=====================================

    private String joinQuoted(List<String> stringList) {
        String sql_temp = "";
        if (stringList != null && stringList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < stringList.size(); i++) {
                sb.append("'");
                sb.append(stringList.get(i));
                sb.append("'");
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sql_temp = sb.toString();
        }
        return sql_temp;
    }

    /**
     * Builds the instance on first use, checking again under the class lock so that two threads
     * racing at start do not both construct one.
     */
    public static ReadTimeDatabase getInstance() {
        if (instance == null) {
            synchronized (ReadTimeDatabase.class) {
                if (instance == null)
                    instance = new ReadTimeDatabase();
            }
        }
        return instance;
    }

    /**
     * The four create-table builders share durationColumns, except the feature table, which uses
     * featureTaskColumns.
     */
    public String createTodayTableSql() {
        return generateCreateTableSql(TABLE_TODAY_DURATION, durationColumns());
    }

    public String createHistoryTableSql() {
        return generateCreateTableSql(TABLE_HISTORY_DURATION, durationColumns());
    }

    public String createAccumulateTableSql() {
        return generateCreateTableSql(TABLE_TODAY_ACCUMULATE_DURATION, durationColumns());
    }

    public synchronized String createFeatureTaskSql() {
        return generateCreateTableSql(TABLE_FEATURE_TASK, featureTaskColumns());
    }

    /**
     * Sums every date for the account in the today table, since there is no date filter, and
     * excludes club and listen rows.
     */
    public int getTodayDuration(String account) {
        String selection = COLUMN_ACCOUNT + " =? and " + COLUMN_RES_TYPE + " != 'club' and " + COLUMN_RES_TYPE + " != 'listen'";
        String[] selectionArgs = new String[]{account};
        return sumDuration(TABLE_TODAY_DURATION, selection, selectionArgs);
    }

    public JSONArray getTodayJson(String account, String date) throws JSONException {
        return queryDurationJson(TABLE_TODAY_DURATION, COLUMN_ACCOUNT + " =? and " + COLUMN_DATE + " =? ", new String[]{account, date});
    }

    /**
     * Uses the signed-in user name and DATE's fixed current date, and sums one book's rows while
     * excluding club.
     */
    public int getTodayAccumulateDuration(String bid) {
        String account = Account.getInstance().getUserName();
        String date = DATE.getFixedDateYMD();
        String selection = COLUMN_ACCOUNT + " =? and " + COLUMN_DATE + " =? and " + COLUMN_BID + " =? and " + COLUMN_RES_TYPE + " != 'club'";
        String[] selectionArgs = new String[]{account, date, bid};
        return sumDuration(TABLE_TODAY_ACCUMULATE_DURATION, selection, selectionArgs);
    }

    /**
     * Maps each bid to its duration summed over all dates in the window; bids with no rows are
     * absent. Example: rows (b1, 30), (b1, 20) and (b2, 10) give {b1=50, b2=10}.
     */
    public HashMap<String, Integer> getDurationMap(int days, List<String> bids) {
        String sql_array = buildTodaySelectSql(days, bids);
        Cursor c = execRawQuery(sql_array);
        HashMap<String, Integer> hashMap = new HashMap<>();
        if (c != null) {
            while (c.moveToNext()) {
                String bid = c.getString(c.getColumnIndex(COLUMN_BID));
                int duration = 0;
                String bookPath = c.getString(c.getColumnIndex(COLUMN_BOOKPATH));
                duration = decodeDuration(bid, bookPath);
                if (hashMap.containsKey(bid)) {
                    int tmpDuration = hashMap.get(bid);
                    int sum = tmpDuration + duration;
                    hashMap.put(bid, sum);
                } else {
                    hashMap.put(bid, duration);
                }
            }
            Util.close(c);
        }
        return hashMap;
    }

    /**
     * 按位合并所有日期记录的各 feature 值
     */
    public synchronized long[] getFeatures() {
        Cursor c = null;
        // result[f] matches FEATURE_COLUMNS[f]; the array stays all zeros when the table is empty
        // or any feature column is missing.
        long[] result = new long[FEATURE_COLUMNS.length];
        int[] index = new int[result.length];
        try {
            boolean hasCol = false;
            c = query(TABLE_FEATURE_TASK, null, null, null, null, null, null);
            // 检查各 feature 列是否存在
            if (c != null && c.getCount() > 0) {
                hasCol = true;
                // 数据库结构
                for (int f = 0, len = FEATURE_COLUMNS.length; f < len; f++) {
                    index[f] = c.getColumnIndex(FEATURE_COLUMNS[f]);
                    // One missing column disables the whole scan, so a partial schema adds nothing
                    // to the result.
                    hasCol &= (index[f] != -1);
                }
            }
            // 查询所有数据
            while (hasCol && c.moveToNext()) {
                for (int f = 0, len = FEATURE_COLUMNS.length; f < len; f++) {
                    result[f] |= c.getLong(index[f]);
                }
            }
        } catch (Throwable e) {
            LOG.E(TAG, e.getMessage(), e);
        } finally {
            Util.close(c);
        }
        return result;
    }

    @Deprecated
    public int getHistoryDuration(String account) {
        String selection = COLUMN_ACCOUNT + " =? and " + COLUMN_RES_TYPE + " != 'club' and " + COLUMN_RES_TYPE + " != 'listen'";
        String[] selectionArgs = new String[]{account};
        return sumDuration(TABLE_HISTORY_DURATION, selection, selectionArgs);
    }

    /**
     * Sums one date while excluding club and read, so rows of every other resType are counted.
     */
    public int getReadDuration(String account, String date) {
        String selection = COLUMN_ACCOUNT + " =? and "
                + COLUMN_DATE + " =? and "
                + COLUMN_RES_TYPE
                + " != 'club' and "
                + COLUMN_RES_TYPE + " != 'read'";
        String[] selectionArgs = new String[]{account, date};
        return sumDuration(TABLE_TODAY_ACCUMULATE_DURATION, selection, selectionArgs);
    }

    // 获取当前最大阅读时长，命中缓存时直接返回缓存值
    public int getCurrentDuration(String account, String date) {
        // The cache is used only when both account and date match. On a miss, currentRecord is
        // replaced and filled by queryMaxDuration, which also rebuilds recordCache.
        if (currentRecord != null && TextUtils.equals(currentRecord.account, account) && TextUtils.equals(currentRecord.date, date)) {
            return currentRecord.duration;
        }
        currentRecord = new ReadTimeRecord();
        currentRecord.date = date;
        currentRecord.account = account;

        String selection = COLUMN_ACCOUNT + " =? and "
                + COLUMN_DATE + " =? and "
                + COLUMN_RES_TYPE
                + " != 'club'";
        String[] selectionArgs = new String[]{account, date};
        return queryMaxDuration(TABLE_TODAY_ACCUMULATE_DURATION, selection, selectionArgs, currentRecord);
    }

    /**
     * Sums every resType except club for one account and date.
     */
    public int getDailyDuration(String account, String date) {
        String selection = COLUMN_ACCOUNT + " =? and "
                + COLUMN_DATE + " =? and "
                + COLUMN_RES_TYPE
                + " != 'club'";
        String[] selectionArgs = new String[]{account, date};
        return sumDuration(TABLE_TODAY_ACCUMULATE_DURATION, selection, selectionArgs);
    }

    /**
     * Same filter as getReadDuration, narrowed to a single bid.
     */
    public int getBookDailyDuration(String account, String bid, String date) {
        String selection = COLUMN_ACCOUNT + " =? and "
                + COLUMN_DATE + " =? and "
                + COLUMN_BID + " =? and "
                + COLUMN_RES_TYPE
                + " != 'club' and "
                + COLUMN_RES_TYPE + " != 'read'";
        String[] selectionArgs = new String[]{account, date, bid};
        // 不统计 club 与 read 类型的时长
        return sumDuration(TABLE_TODAY_ACCUMULATE_DURATION, selection, selectionArgs);
    }

    // dateType 阅读类型: read、listen、TTS、play，其他类型统计除 club 外的全部时长
    public int getDurationByType(String account, String date, String dateType) {
        StringBuilder selection = new StringBuilder();
        selection.append(COLUMN_ACCOUNT);
        selection.append(" =? and ");
        selection.append(COLUMN_DATE);
        selection.append(" =? and ");
        // Example: "listen" gives "account =? and date =? and resType = 'listen'"; any other value
        // falls back to everything except club.
        switch (dateType) {
            case "TTS":
                selection.append(COLUMN_RES_TYPE);
                selection.append(" = 'TTS'");
                break;
            case "listen":
                selection.append(COLUMN_RES_TYPE);
                selection.append(" = 'listen'");
                break;
            case "play":
                selection.append(COLUMN_RES_TYPE);
                selection.append(" = 'play'");
                break;
            case "read":
                // 阅读时长统计-流式阅读时长
                selection.append(COLUMN_RES_TYPE);
                selection.append(" = 'read'");
                break;
            default:
                selection.append(COLUMN_RES_TYPE);
                selection.append(" != 'club'");
                break;
        }
        String[] selectionArgs = new String[]{account, date};
        int duration = sumDuration(TABLE_TODAY_ACCUMULATE_DURATION, selection.toString(), selectionArgs);
        if (PluginRely.isDebuggable()) {
            LOG.V("today_read_duration", "duration: " + duration + "--account:" + account + "--date:" + date + "--readType:" + dateType);
        }
        return duration;
    }

    /**
     * Reads only the first row matching the exact account, date, bid and resType in the today
     * table; it gives 0 when no row matches or decoding fails.
     */
    public int getSavedDuration(ReadTimeRecord rt) {
        String selection = COLUMN_ACCOUNT + " =? and " + COLUMN_DATE + " =? and " + COLUMN_BID + " =? and " + COLUMN_RES_TYPE + " =? ";
        String[] selectionArgs = new String[]{rt.getAccount(), rt.getDate(), rt.getBid(), rt.getResType()};
        Cursor c = null;
        int duration = 0;
        try {
            c = query(TABLE_TODAY_DURATION, null, selection, selectionArgs,
                    null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    String bookPath = c.getString(c.getColumnIndex(COLUMN_BOOKPATH));
                    try {
                        String tempBookPath = ReadTimeReportHelper.decode(bookPath);
                        if (!TextUtils.isEmpty(tempBookPath)) {
                            duration = Integer.parseInt(tempBookPath);
                        }
                    } catch (Throwable e) {
                        LOG.e(TAG, e);
                    }
                }
            }
        } catch (Throwable e) {
            LOG.E(TAG, e.getMessage(), e);
        } finally {
            Util.close(c);
        }
        return duration;
    }

    /**
     * Returns the second-largest duration, or -1 when there is none. A non-empty cache is trusted:
     * index 1 is returned only if it matches account and date, and otherwise -1 comes back without
     * a new query. Example: cached [90, 40, 10] for the same account and date gives 40; a single
     * cached entry gives -1.
     */
    public synchronized int getPreviousDuration(String account, String date) {
        // 按照时长降序排列之后的阅读时长，如果取得的是recordCache是一个空列表，继续查询强制刷新缓存
        if (!Util.isEmpty(recordCache)) {
            if (recordCache.size() > 1 && recordCache.get(1) != null
                    && TextUtils.equals(recordCache.get(1).account, account)
                    && TextUtils.equals(recordCache.get(1).date, date)) {
                return recordCache.get(1).duration;
            }
            return -1;
        } else {
            // An existing currentRecord is reused as it is, even for another account or date, and
            // queryDurations tags the rebuilt cache entries with its date and account.
            if (currentRecord == null) {
                currentRecord = new ReadTimeRecord();
                currentRecord.date = date;
                currentRecord.account = account;
            }
            String selection = COLUMN_ACCOUNT + " =? and "
                    + COLUMN_DATE + " =? and "
                    + COLUMN_RES_TYPE
                    + " != 'club'";
            String[] selectionArgs = new String[]{account, date};
            List<Integer> durations = queryDurations(TABLE_TODAY_ACCUMULATE_DURATION, selection, selectionArgs, currentRecord);
            if (!Util.isEmpty(durations) && durations.size() > 1 && durations.get(1) != null) {
                return durations.get(1);
            }
        }
        return -1;
    }

    @Deprecated
    public synchronized void updateHistoryDuration(ReadTimeRecord record) {
        if (record == null) {
            return;
        }
        record.setDate("0");
        String[] args = new String[4];
        args[0] = record.getBookPath();
        args[1] = record.getAccount();
        args[2] = record.getBid();
        args[3] = record.getResType();
        updateDuration(TABLE_HISTORY_DURATION, record, COLUMN_ACCOUNT + " =? and " + COLUMN_BID + " =? and " + COLUMN_RES_TYPE + " =? ", new String[]{record.getAccount(), record.getBid(), record.getResType()}, args);
    }

    /**
     * Adds this read to the book's stored row, recomputes the total for this resType and passes it
     * to Util. It then raises currentRecord if the book now leads, and updates or adds the book's
     * cache entry before re-sorting. The date used throughout is record.getDay(), not getDate().
     */
    public synchronized void updateAccumulateDuration(ReadTimeRecord record) {
        // 数据库同步今日阅读时长
        String[] args = new String[5];
        args[0] = record.getBookPath();
        args[1] = record.getAccount();
        args[2] = record.getDay();
        args[3] = record.getBid();
        args[4] = record.getResType();
        int duration = updateDuration(TABLE_TODAY_ACCUMULATE_DURATION, record, COLUMN_ACCOUNT + " =? and " + COLUMN_DATE + " =? and " + COLUMN_BID + " =? and " + COLUMN_RES_TYPE + " =? ", new String[]{record.getAccount(), record.getDay(), record.getBid(), record.getResType()}, args);
        // 快速阅读时长查询
        int readableDuration = getDurationByType(record.getAccount(), record.getDay(), record.getResType());
        // 更新快速阅读时长
        Util.updateTodayReadDurationByType(record.getAccount(), record.getDay(), readableDuration, record.getResType());
        // currentRecord's duration is only ever raised here, and only for the same day and
        // account; its bid and the other fields are left unchanged.
        if (currentRecord != null && duration > currentRecord.duration
                && TextUtils.equals(record.getDay(), currentRecord.getDay())
                && TextUtils.equals(record.getAccount(), currentRecord.getAccount())) {
            currentRecord.duration = duration;
        }
        boolean findDuration = false;
        if (!Util.isEmpty(recordCache)) {
            for (ReadTimeRecord oldRecord : recordCache) {
                // Entries are matched by day, account and bid but not resType, so one book read
                // under several types shares a cache entry that keeps the largest total.
                if (oldRecord != null && TextUtils.equals(record.getDay(), oldRecord.getDay()) && TextUtils.equals(record.getAccount(), oldRecord.getAccount()) && TextUtils.equals(record.bid, oldRecord.bid)) {
                    findDuration = true;
                    if (duration > oldRecord.duration) {
                        oldRecord.duration = duration;
                    }
                }
            }
        }
        // 不包含之前的缓存，查添加进去
        if (!findDuration) {
            ReadTimeRecord tempRecord = new ReadTimeRecord();
            tempRecord.date = record.getDay();
            tempRecord.account = record.getAccount();
            tempRecord.duration = record.getReadTime();
            tempRecord.bid = record.getBid();
            recordCache.add(tempRecord);
        }
        // 时长排序
        sortRecords();
    }

    // 更新或者新增今日阅读时长记录
    public void updateOrInsertDuration(ReadTimeRecord record) {
        // Unlike updateDuration, this overwrites: the record's bookPath is written as it is, with
        // no adding to the stored value. The match uses record.getDate().
        if (record == null) {
            return;
        }
        // 数据库同步今日阅读时长
        Cursor c = null;
        try {
            c = query(TABLE_TODAY_DURATION, null, COLUMN_ACCOUNT + " =? and " + COLUMN_DATE + " =? and " + COLUMN_BID + " =? and " + COLUMN_RES_TYPE + " =? ", new String[]{record.getAccount(), record.getDate(), record.getBid(), record.getResType()},
                    null, null, null);
            if (c != null && c.getCount() > 0) {
                // updateRecord runs once per matching row, and each run rewrites every matching
                // row with the same values.
                while (c.moveToNext()) {
                    updateRecord(TABLE_TODAY_DURATION, COLUMN_ACCOUNT + " =? and " + COLUMN_DATE + " =? and " + COLUMN_BID + " =? and " + COLUMN_RES_TYPE + " =? ", new Object[]{record.getBookPath(), record.getAccount(), record.getDate(), record.getBid(), record.getResType()});
                }
            } else {
                insertRecord(TABLE_TODAY_DURATION, record);
            }
        } catch (Throwable throwable) {
            LOG.E(TAG, "todayDuration updateReadTime error\n" + record.toString(), throwable);
        } finally {
            Util.close(c);
        }
    }

    /**
     * Runs only when TaskDbHelper reports an upgrade. Each old table is copied into its new table
     * before it is dropped, so reversing that order would lose the rows.
     */
    public void upgradeTables() {
        if (TaskDbHelper.getInstance().upgraded) {
            // 升级表结构
            LOG.E(TAG, "upgradeReadTime \n");
            migrateTable(TABLE_TODAY_READ_TASK, TABLE_TODAY_DURATION);
            migrateTable(TABLE_HISTORY_READ_TIME, TABLE_HISTORY_DURATION);
            migrateTable(TABLE_TODAY_ACCUMULATE_READ_TIME, TABLE_TODAY_ACCUMULATE_DURATION);
            execSQL("drop table if exists " + TABLE_TODAY_READ_TASK);
            execSQL("drop table if exists " + TABLE_HISTORY_READ_TIME);
            execSQL("drop table if exists " + TABLE_TODAY_ACCUMULATE_READ_TIME);
        }
    }

    // 版本升级，将旧表数据迁移到结构相同的新表
    public void migrateTable(String fromTable, String toTable) {
        // All rows are read into memory and the cursor is closed before inserting, and the inserts
        // then run in one transaction. The date is set again from the row because the constructor
        // is given the current fixed time; resType is empty. insertRecord writes time as 0, so
        // only bookpath carries the duration across.
        List<ReadTimeRecord> recordList = new ArrayList<>();
        String sql_select_time = "select * from " + fromTable;
        Cursor cu = null;
        try {
            cu = execRawQuery(sql_select_time);
            if (cu != null && cu.getCount() != 0) {
                while (cu.moveToNext()) {
                    String path = cu.getString(cu.getColumnIndex(COLUMN_BOOKPATH));
                    int time = cu.getInt(cu.getColumnIndex(COLUMN_TIME));
                    String bid = cu.getString(cu.getColumnIndex(COLUMN_BID));
                    String format = cu.getString(cu.getColumnIndex(COLUMN_FORMAT));
                    String account = cu.getString(cu.getColumnIndex(COLUMN_ACCOUNT));
                    String date = cu.getString(cu.getColumnIndex(COLUMN_DATE));
                    ReadTimeRecord oldRecord = new ReadTimeRecord(new Date(DATE.getFixedTimeStamp()), account, bid, "", format, time, path);
                    oldRecord.setDate(date);
                    recordList.add(oldRecord);
                }
            }
        } catch (Throwable e) {
            LOG.e(TAG, e);
        } finally {
            Util.close(cu);
        }
        if (recordList.size() == 0) {
            return;
        }
        beginTransaction();
        for (ReadTimeRecord oldRecord : recordList) {
            insertRecord(toTable, oldRecord);
        }
        setTransactionSuccessful();
        endTransaction();
    }

    /**
     * Removes the feature rows of every date, not only the given one, then prunes accumulate rows
     * outside the VERSION_SPARE window around date.
     */
    public synchronized void clearFeatureTask(Date date) {
        delete(TABLE_FEATURE_TASK, null, null);
        deleteOldAccumulate(date);
    }

    /**
     * Top-level keys are dates, plus a "history" key. For each date, every bid listed in "d1" has
     * its today-table row for that account and date deleted, and history bids are deleted from the
     * history table. Example: {"<date>":{"d1":[{"bid":"7"}]}} deletes bid 7 for that date.
     */
    public synchronized void removeByJson(String jsonData, String account) {
        beginTransaction();
        try {
            JSONObject readableDuration = ReadTimeReportHelper.parseJson(jsonData);
            if (readableDuration == null) {
                return;
            }

            JSONObject history = null;
            Iterator<String> iterator = readableDuration.keys();
            while (iterator.hasNext()) {
                String date = iterator.next();
                // 历史记录单独处理
                if ("history".equals(date)) {
                    history = readableDuration.optJSONObject(date);
                } else {
                    JSONObject dateObj = readableDuration.optJSONObject(date);
                    JSONArray d1 = dateObj.optJSONArray("d1");
                    if (d1 == null || d1.length() == 0) {
                        continue;
                    }
                    for (int j = 0; j < d1.length(); j++) {
                        JSONObject jo = d1.getJSONObject(j);
                        String bid = jo.optString("bid");
                        String sql_ydb = COLUMN_ACCOUNT + " = ? and " + COLUMN_BID + " = ? and " + COLUMN_DATE + " = ?";

                        delete(TABLE_TODAY_DURATION, sql_ydb, new String[]{account, bid, date});
                        LOG.I(TAG, TABLE_TODAY_DURATION + " delete \n" + sql_ydb + " " + bid + " " + date);
                    }
                }
            }
            if (history != null) {
                JSONArray d1 = history.optJSONArray("d1");
                if (d1 == null || d1.length() == 0) {
                    return;
                }
                List<String> bids = parseBidList(d1);
                if (bids.size() > 0) {
                    deleteHistoryByBids(account, bids);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The transaction is marked successful in finally, so deletes done before an early
            // return or an exception are still committed.
            setTransactionSuccessful();
            endTransaction();
        }
    }

    /**
     * Creates the feature table first, then the today, history and accumulate tables.
     */
    public void createTables() {
        execSQL(createFeatureTaskSql());
        execSQL(createTodayTableSql());
        execSQL(createHistoryTableSql());
        execSQL(createAccumulateTableSql());
    }

    @Override
    public synchronized void close() {
        super.close();
        instance = null;
    }

    @Override
    public synchronized void init() {
        if (helper == null) {
            helper = TaskDbHelper.getInstance();
        }
        try {
            if (mDB == null) {
                mDB = helper.getWritableDatabase();
            }
        } catch (Throwable e) {
            LOG.E(TAG, e.getMessage(), e);
        }
    }

    @Deprecated
    public JSONArray getHistoryJson(String account) throws JSONException {
        return queryDurationJson(TABLE_HISTORY_DURATION, COLUMN_ACCOUNT + " =? ", new String[]{account});
    }

    // 按日期分组查询今日阅读记录
    public synchronized Map<String, List<ReadTimeRecord>> getTodayRecordMap(String account) {
        // Rows are read newest id first into a LinkedHashMap, so dates appear in the order of
        // their newest row and each list is newest first. A row that fails is logged and skipped.
        Map<String, List<ReadTimeRecord>> recordMap = new LinkedHashMap<>();
        Cursor c = null;
        try {
            c = query(TABLE_TODAY_DURATION, null, COLUMN_ACCOUNT + " =? ", new String[]{account},
                    null, null, "id DESC");
            if (c == null || c.getCount() == 0) {
                return recordMap;
            }
            while (c.moveToNext()) {
                try {
                    String date = c.getString(c.getColumnIndex(COLUMN_DATE));
                    List<ReadTimeRecord> recordList;
                    if (recordMap.containsKey(date)) {
                        recordList = recordMap.get(date);
                    } else {
                        recordList = new ArrayList<>();
                    }
                    ReadTimeRecord record = new ReadTimeRecord();
                    String bookPath = c.getString(c.getColumnIndex(COLUMN_BOOKPATH));
                    record.date = date;
                    record.account = account;
                    record.bookPath = bookPath;
                    int duration = parseBookDuration(bookPath);
                    record.duration = duration;
                    record.bid = c.getString(c.getColumnIndex(COLUMN_BID));
                    record.format = c.getString(c.getColumnIndex(COLUMN_FORMAT));
                    record.resType = c.getString(c.getColumnIndex(COLUMN_RES_TYPE));
                    recordList.add(record);
                    recordMap.put(date, recordList);
                } catch (Throwable throwable) {
                    LOG.E(TAG, TABLE_TODAY_DURATION + " query error json", throwable);
                }
            }
        } catch (Throwable e) {
            LOG.E(TAG, TABLE_TODAY_DURATION + " getReadTimeJson error", e);
        } finally {
            Util.close(c);
        }
        return recordMap;
    }

    /**
     * If a row already exists for the date, one UPDATE ORs each feature into its column; otherwise
     * a new row is inserted with the features. Example: a stored feature1 of 1 and a new value of
     * 2 give 3. With two features the SQL is "update featuretask set feature1=(feature1|?) ,
     * feature2=(feature2|?) where date=? ".
     */
    public synchronized void saveFeatures(FeatureRecord record) throws IndexOutOfBoundsException {
        if (record == null) {
            return;
        }
        // The feature count is capped at the four columns that exist; extra features are ignored.
        int len = Math.min(record.getFeatureCount(), FEATURE_COLUMNS.length);
        String[] columns = new String[]{COLUMN_ID};
        String selection = COLUMN_DATE + "=?";
        String[] selectionArgs = new String[]{record.getDate()};
        Cursor c = null;
        try {
            c = query(TABLE_FEATURE_TASK, columns, selection, selectionArgs,
                    null, null, null);
            if (c != null && c.getCount() > 0) {
                // 更新语句
                // update featuretask set feature1=(feature1|?), feature2=(feature2|?), feature3=(feature3|?) , feature4=(feature4|?) where date=?
                StringBuilder sql = new StringBuilder();
                // Holds len feature values followed by the date, matching the placeholder order of
                // the built SQL.
                Object[] arrayLiteral = new Object[len + 1];
                sql.append("update ").append(TABLE_FEATURE_TASK).append(" set ");
                for (int j = 0; j < len; j++) {
                    sql.append(FEATURE_COLUMNS[j]).append("=(").append(FEATURE_COLUMNS[j]).append("|?)");
                    if (j != len - 1) {
                        sql.append(" , ");
                    }
                }
                sql.append(" where ").append(COLUMN_DATE).append("=? ");
                String sql_array = sql.toString();
                // 更新接口
                LOG.I("LOG", "UPDATE FEATURE SQL:" + sql_array);
                for (int k = 0; k < len; k++) {
                    arrayLiteral[k] = record.getFeature(k);
                }
                arrayLiteral[len] = record.getDate();
                execSQL(sql_array, arrayLiteral);
            } else {
                ContentValues values = new ContentValues();
                values.put(COLUMN_DATE, record.getDate());
                for (int k = 0; k < len; k++) {
                    values.put(FEATURE_COLUMNS[k], record.getFeature(k));
                }
                insert(TABLE_FEATURE_TASK, null, values);
            }
        } catch (Throwable e) {
            LOG.E(TAG, e.getMessage(), e);
        } finally {
            Util.close(c);
        }
    }

}

/*
 * Keeps reading time per book for experience reading in one SQLite table, behind a lazily created
 * singleton that holds a writable handle from ExperienceDbHelper. updateReadTime adds a record's
 * time to the row with the same book path, or inserts a new row. getAccumulateTime sums the
 * column, queryAll hands out a cursor over every row, and removeReadTime takes given amounts back
 * off by row id. All public methods except getInstance lock on the instance. The constructor opens
 * the handle through init. close shuts the handle and drops the singleton, so the next getInstance
 * builds and opens a new one.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.task.BookReadRecord;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Map;

/**
 * <pre>
 *     desc   : 体验阅读的数据保存到数据库
 * </pre>
 */
public class ExperienceReadDb extends SqlDatabase {

    /**
     * Passed to ExperienceDbHelper; raising DB_VERSION triggers its onUpgrade, which does nothing.
     */
    public static final String DB_NAME = "experience.db";

    public static final int DB_VERSION = 1;

    /**
     * 表名称.
     */
    public static final String TABLE_NAME = "experience_book_read";
    /**
     * 表字段.
     */
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_ROW_ID = "_id";

    public static final String COLUMN_BOOK_ID = "bookid";

    public static final String COLUMN_BOOK_NAME = "bookname";

    public static final String COLUMN_BOOK_PATH = "bookpath";

    public static final String COLUMN_READ_TIME = "readtime";

    public static final String COLUMN_PARAMS1 = "params1";

    public static final String COLUMN_PARAMS2 = "params2";

    public static final String COLUMN_PARAMS3 = "params3";

    public static final String COLUMN_PARAMS4 = "params4";

    /**
     * Not a table column: it is the alias given to the sum in getAccumulateTime and read back by
     * name.
     */
    public static final String COLUMN_ACCUMULATE_TIME = "_accumulatetime";

    private ExperienceDbHelper mDbHelper;

    /**
     * Stays null when opening failed; updateReadTime and getAccumulateTime then throw inside their
     * try blocks and catch it, so they do nothing or return 0.
     */
    private SQLiteDatabase mDB;

    private static ExperienceReadDb mInstance;

    private ExperienceReadDb() {
        init();
    }

    public static ExperienceReadDb getInstance() {
        if (mInstance == null) {
            synchronized (ExperienceReadDb.class) {
                if (mInstance == null) {
                    mInstance = new ExperienceReadDb();
                }
            }
        }
        return mInstance;
    }

    /**
     * Deletes every row but keeps the table; it does nothing without a handle.
     */
    synchronized public void clearTable() {
        if (mDB != null) {
            mDB.delete(ExperienceReadDb.TABLE_NAME, null, null);
        }
    }

    /**
     * Takes the given read times (by row id) off their rows: a row that still holds just that time
     * is deleted, one that gained time since keeps the rest.
     */
    synchronized public void removeReadTime(Map<String, String> readTimes) {
        if (mDB != null) {
            for (Map.Entry<String, String> row : readTimes.entrySet()) {
                // The delete runs first, so a row whose stored time equals the taken value
                // disappears and the update below then matches nothing. Example: entry "3"→"120"
                // deletes row 3 holding 120; had the row grown to 150, the delete misses and the
                // update leaves 30.
                mDB.delete(TABLE_NAME, COLUMN_ID + "=? and " + COLUMN_READ_TIME + "=?", new String[]{row.getKey(), row.getValue()});
                mDB.execSQL("update " + TABLE_NAME + " set readtime=(readtime - ?) where " + COLUMN_ID + "=?", new Object[]{row.getValue(), row.getKey()});
            }
        }
    }

    /**
     * Produces "create table if not exists experience_book_read (id integer primary key
     * autoincrement,bookid integer,...,params4 text);" with commas placed by index. Running it
     * against an existing table does nothing. readtime is declared text with default 0, and the
     * additions and the sum depend on SQLite reading that text as a number.
     */
    synchronized public String getCreateTableSql() {
        ArrayList<Column> cols = new ArrayList<Column>();
        cols.add(new Column(COLUMN_ID, "integer primary key autoincrement"));

        cols.add(new Column(COLUMN_BOOK_ID, "integer"));
        cols.add(new Column(COLUMN_BOOK_NAME, "text"));
        cols.add(new Column(COLUMN_BOOK_PATH, "text"));
        cols.add(new Column(COLUMN_READ_TIME, "text default 0"));

        cols.add(new Column(COLUMN_PARAMS1, "text"));
        cols.add(new Column(COLUMN_PARAMS2, "text"));
        cols.add(new Column(COLUMN_PARAMS3, "text"));
        cols.add(new Column(COLUMN_PARAMS4, "text"));

        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(ExperienceReadDb.TABLE_NAME).append(" (");

        int colsize = cols.size();
        for (int i = 0; i < colsize; i++) {
            Column col = cols.get(i);
            if (col == null)
                continue;

            sql.append(col.name).append(" ").append(col.type);
            if (i != colsize - 1) {
                sql.append(",");
            }
        }
        sql.append(");");
        return sql.toString();
    }

    @Override
    synchronized public void close() {
        if (mDB != null) {
            mDB.close();
            mInstance = null;
        }
    }

    /**
     * First queries the rows with this book path. If any exist, the record's time is added to each
     * of them, for example 60 stored plus 30 gives 90; otherwise a row is inserted with the book
     * id, name, path and time. A null record returns at once, errors are printed, and the cursor
     * is always closed.
     */
    synchronized public void updateReadTime(BookReadRecord param) {
        if (param == null) {
            return;
        }
        String path = param.getBookPath();
        String sql = "update experience_book_read set readtime=(readtime+ ?) where " + COLUMN_BOOK_PATH + "=?";
        String selection = COLUMN_BOOK_PATH + "=?";
        String[] columns = { COLUMN_ID };
        String[] selectArgs = { path };
        Object[] insertArgs = { param.getReadTime(), path };
        Cursor c = null;
        try {
            c = mDB.query(TABLE_NAME, columns, selection, selectArgs, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                mDB.execSQL(sql, insertArgs);
            } else {
                ContentValues values = new ContentValues();
                values.put(COLUMN_BOOK_ID, param.getBookId());
                values.put(COLUMN_BOOK_NAME, param.getBookName());
                values.put(COLUMN_BOOK_PATH, param.getBookPath());
                values.put(COLUMN_READ_TIME, param.getReadTime());

                mDB.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(c);
        }
    }

    /**
     * 查询所有的阅读时长
     */
    public synchronized Cursor queryAll() {
        if (mDB == null) {
            return null;
        }
        return mDB.query(TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * 查询累计的阅读时长
     *
     */
    public synchronized int getAccumulateTime() {
        int iCount = 0;
        Cursor c = null;
        try {
            String sql = "select sum(" + COLUMN_READ_TIME + ") as " + COLUMN_ACCUMULATE_TIME + " from " + TABLE_NAME;
            c = mDB.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                int index = c.getColumnIndex(COLUMN_ACCUMULATE_TIME);
                if (index >= 0) {
                    iCount += c.getInt(index);
                } else {
                    // Reached only if the alias is not found in the result.
                    LOG.E("LOG", "字段错误");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                Util.close(c);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return iCount;
    }

    @Override
    synchronized public void init() {
        if (mDbHelper == null) {
            mDbHelper = ExperienceDbHelper.getInstance();
        }
        try {
            if (!isOpen()) {
                // The database handle is reused while open and obtained again otherwise. Failures are swallowed, leaving
                // mDB null and the callers' null checks in effect.
                mDB = mDbHelper.getWritableDatabase();
            }
            // When the handle is already open, open() returns at once. Otherwise it goes back
            // through init.
            open();
        } catch (Throwable e) {

        }
    }

    @Override
    synchronized public boolean isOpen() {
        return mDB != null && mDB.isOpen();
    }

    /**
     * Reopens through init when the handle is missing or closed. init calls back into open only
     * after a successful open, where isOpen is true, so the two calls end there; when opening
     * throws, init's catch stops the chain.
     */
    @Override
    synchronized public void open() {
        if (!isOpen()) {
            init();
            mDbHelper.getWritableDatabase();
        }
    }
}

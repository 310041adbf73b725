/*
 * Stores daily coin task state per user and task type in the SQLite table CoinTask, using generic
 * txt and int columns whose meaning the field comments record. Each row carries a write time in
 * txt1. Reads keep only rows stamped after today's midnight, taken from server or phone time, and
 * deleteExpiredTasks removes older rows. Each method wraps its statement in its own transaction.
 * Queries bind their arguments, while insert, update and delete build SQL strings and pass the uid
 * through escapeSql. init opens the writable database through GoldDbOpenHelper when the object is
 * built.
 */
package app.gold;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Calendar;
import java.util.Date;

import golddb.GoldDbOpenHelper;

/**
 * 阅读金币任务db类
 */
public class GoldTaskDb extends SqlDatabase {

    public final static String DB_NAME = "gold2.db";
    public final static int DB_VERSION = 1;
    public final static String TABLE_NAME = "CoinTask";
    /**
     * Matched against int5 in hasTask and queryTask; rows with any other status are treated as
     * absent.
     */
    public final static String ACTIVE_STATUS = "1"; //活动开启状态 1 开启
    public final static String UNSET_ID = "-1";

    public final static String COL_ID = "_id";
    public final static String COL_TXT = "txt";     //用户名
    public final static String COL_TXT1 = "txt1";   //更新时间戳
    public final static String COL_TXT2 = "txt2";   //txt2(保留字段)
    public final static String COL_TXT3 = "txt3";   //txt3(保留字段)
    public final static String COL_TXT4 = "txt4";   //txt4(保留字段)
    public final static String COL_TXT5 = "txt5";   //txt5(保留字段)
    public final static String COL_INT = "int";     //groupId
    public final static String COL_INT1 = "int1";   //来源
    public final static String COL_INT2 = "int2";   //type
    public final static String COL_INT3 = "int3";   //总次数
    public final static String COL_INT4 = "int4";   //剩余次数
    public final static String COL_INT5 = "int5";   //int5 活动状态 1开启


    public GoldTaskDb() {
        super();
        // Opens the database during construction, so each new instance gets its own writable
        // handle.
        init();
    }


    //取零点毫秒值
    private long getTodayStartMillis() {

        // Calendar.getInstance uses the default time zone, so the day boundary is the device
        // zone's midnight applied to server-or-phone time.
        Calendar cal = Calendar.getInstance();

        Date date = new Date(Util.getServerTimeOrPhoneTime());
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    //转义单引号，避免拼接SQL时被注入
    private static String escapeSql(String value) {
        // Doubles each quote, e.g. a'b becomes a''b, so the value stays inside its quoted literal;
        // a null uid returns null and is concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 删除过期的任务
     */
    boolean deleteExpiredTasks(String uid) {
        String SQL;
        boolean delete = false;
        long begin_time_millis = getTodayStartMillis();

        beginTransaction();

        // Removes only this user's rows stamped before today's midnight; the bound is written as a
        // quoted literal, as insert and update also store the stamp.
        SQL = "delete from  " + TABLE_NAME + " where " + COL_TXT + "='" + escapeSql(uid) + "' and " + COL_TXT1 + "<'"
                + begin_time_millis + "'";
        delete = execSQL(SQL);

        setTransactionSuccessful();
        endTransaction();

        return delete;
    }

    /**
     * 检查任务是否存在
     */
    public boolean hasTask(String uid, int type) {
        boolean has = false;
        Cursor cursor = null;
        try {
            long begin_time_millis;

            beginTransaction();

            begin_time_millis = getTodayStartMillis();
            // Matches user, type and active status with a stamp after midnight; hasTask needs only
            // whether any row matched.
            cursor = rawQuery("select * from " + TABLE_NAME + " where " + COL_TXT + "=? and " + COL_INT2 + "=? and " + COL_INT5 + "=? and " + COL_TXT1 + ">? order by " + COL_TXT1 + " DESC "
                    , new String[]{uid, type + "", ACTIVE_STATUS, String.valueOf(begin_time_millis)});

            if (cursor != null && cursor.getCount() > 0) {
                has = true;
            }
        } catch (SQLiteException e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
            // The transaction is closed in finally, so it is ended even when the query throws.
            setTransactionSuccessful();
            endTransaction();
        }
        LOG.I("Gold2", "db queryHasTask 结果:" + has + ",uid=" + uid + ",type=" + type);
        return has;
    }


    @Override
    public synchronized void close() {
        super.close();
        mDB = null;
    }

    /**
     * 查询阅读金币任务数据
     */
    public GoldTasknd queryTask(String uid, int type) {
        GoldTasknd taskND = null;
        Cursor cursor = null;
        try {
            long begin_time_millis;

            beginTransaction();

            begin_time_millis = getTodayStartMillis();
            cursor = rawQuery("select * from " + TABLE_NAME + " where " + COL_TXT + "=? and " + COL_INT2 + "=? and " + COL_INT5 + "=? and " + COL_TXT1 + ">? order by " + COL_TXT1 + " DESC "
                    , new String[]{uid, type + "", ACTIVE_STATUS, String.valueOf(begin_time_millis)});

            if (cursor != null) {
                // Only the newest matching row is read, and only the group id and the two counts
                // are copied; type and status are not set here.
                if (cursor.moveToFirst()) {
                    taskND = new GoldTasknd();
                    taskND.setGroupId(cursor.getInt(cursor.getColumnIndex(COL_INT)));
                    taskND.setRemainCount(cursor.getInt(cursor.getColumnIndex(COL_INT4)));
                    taskND.setTotalCount(cursor.getInt(cursor.getColumnIndex(COL_INT3)));
                }
            }

        } catch (SQLiteException e) {

        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }

        return taskND;
    }

    @Override
    public void init() {
        SQLiteOpenHelper mSQLiteOpenHelper = new GoldDbOpenHelper(IreaderApplication.getInstance());

        try {
            // Any failure is logged and not rethrown, so construction completes even when no
            // database could be opened.
            mDB = mSQLiteOpenHelper.getWritableDatabase();
            LOG.I("gold2", mDB.toString());
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * 插入任务对象到db
     */
    public boolean insert(String uid, GoldTasknd task, int source) {
        if (task == null) {
            return false;
        }
        String SQL;
        boolean insert = false;

        // Every value is written as a quoted literal; int5 gets the task's status and txt1 the
        // current server-or-phone time, so today's reads see the row only if that status equals
        // ACTIVE_STATUS.
        SQL = "insert into " + GoldTaskDb.TABLE_NAME + " (" + GoldTaskDb.COL_TXT + " ," + GoldTaskDb.COL_INT
                + " ," + GoldTaskDb.COL_INT1 + " ," + GoldTaskDb.COL_INT2 + " ," + GoldTaskDb.COL_INT3
                + " ," + GoldTaskDb.COL_INT4 + " ," + GoldTaskDb.COL_INT5 + " ," + GoldTaskDb.COL_TXT1
                + ") VALUES ('" + escapeSql(uid) + "','" + task.getGroupId() + "','" + source
                + "','" + task.getType() + "','" + task.getTotalCount()
                + "','" + task.getRemainCount() + "','" + task.getStatus()
                + "','" + Util.getServerTimeOrPhoneTime()
                + "')";

        beginTransaction();

        insert = execSQL(SQL);
        LOG.I("Gold2", "db insert,任务:" + task.toString());

        setTransactionSuccessful();
        endTransaction();

        return insert;
    }

    @Override
    public synchronized void open() {

        super.open();
    }

    /**
     * 更新任务对象
     */
    public boolean update(String uid, GoldTasknd task, int source) {
        if (task == null) {
            return false;
        }
        String SQL;
        boolean update = false;

        // Matches on user and type alone, ignoring date and status, so it also rewrites older or
        // inactive rows; it overwrites the group id, source, counts and status and restamps txt1
        // with now.
        SQL = "UPDATE " + GoldTaskDb.TABLE_NAME
                + " SET " + GoldTaskDb.COL_INT + " =" + "'" + task.getGroupId() + "'"
                + "," + GoldTaskDb.COL_INT1 + " =" + "'" + source + "'"
                + "," + GoldTaskDb.COL_INT3 + " =" + "'" + task.getTotalCount() + "'"
                + "," + GoldTaskDb.COL_INT4 + " =" + "'" + task.getRemainCount() + "'"
                + "," + GoldTaskDb.COL_INT5 + " =" + "'" + task.getStatus() + "'"
                + "," + GoldTaskDb.COL_TXT1 + " =" + "'" + Util.getServerTimeOrPhoneTime() + "'"
                + " where " + " ( " + GoldTaskDb.COL_TXT + " =" + "'" + escapeSql(uid) + "'" + " and "
                + GoldTaskDb.COL_INT2 + " =" + "'" + task.getType() + "'" + " ) ";

        beginTransaction();

        update = execSQL(SQL);
        LOG.I("Gold2", "db update ,任务:" + task.toString());
        setTransactionSuccessful();
        endTransaction();

        return update;
    }
}

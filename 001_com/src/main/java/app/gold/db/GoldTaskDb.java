/*
 * Records one row for each gold task a user completes, then answers which tasks were done today
 * and which rows still have to be pushed. A single, lazily built instance opens the database
 * through GoldDbHelper in init, and each operation wraps its SQL in SqlDatabase's begin,
 * mark-successful and end transaction calls. "Today" means ts later than local midnight of the
 * server-or-phone clock. insert adds rows with pushed '0', getUnpushedTasksJson collects them,
 * markPushed flags them '1', and deleteExpiredTasks removes flagged rows from before today. insert
 * closes the instance after writing, so the next getInstance call builds a fresh one.
 */
package app.gold.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldTaskDb extends SqlDatabase {

    /**
     * These names are package-private so that GoldDbHelper creates the schema with the same file
     * name, version and column names.
     */
    static final String DB_NAME = "gold.db";
    static final int DB_VERSION = 1;
    static final String TABLE_NAME = "complete_task";

    static final String COL_ID = "_id";
    static final String COL_USER_ID = "userId";
    static final String COL_TASK_ID = "taskId";
    static final String COL_GROUP_ID = "groupId";
    static final String COL_GOLD_NUM = "goldNum";
    static final String COL_PUSHED = "pushed";
    static final String COL_TS = "ts";

    static final String COL_EXT_TXT1 = "extTxt1";
    static final String COL_EXT_TXT2 = "extTxt2";
    static final String COL_EXT_TXT3 = "extTxt3";
    static final String COL_EXT_TXT4 = "extTxt4";
    static final String COL_EXT_TXT5 = "extTxt5";


    /**
     * close() clears this field, so getInstance rebuilds and reopens the database after any close,
     * including the one that insert performs.
     */
    private static GoldTaskDb instance = null;

    private GoldTaskDb() {
        init();
    }

    /**
     * The null test is repeated inside the class lock, so a thread that waited on the lock reuses
     * the instance the first thread built instead of constructing a second one.
     */
    public static GoldTaskDb getInstance() {
        if (instance == null) {
            synchronized (GoldTaskDb.class) {
                if (instance == null) {
                    instance = new GoldTaskDb();
                }
            }
        }
        return instance;
    }


    /**
     * Takes the current server-or-phone time and keeps its date but sets the hour, minute and
     * second to zero in the default time zone. For example, 14:35 on a given day becomes 00:00 of
     * that day.
     */
    private long getDayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(Util.getServerTimeOrPhoneTime()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escape(Object value) {
        // Doubles each single quote, so it's becomes it''s and can sit inside the quoted literals
        // of the statements built below. A null value becomes the text "null" through
        // String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Counts this user's rows that match the task's group and task id and have ts after today's
     * start, and any count above zero means the task is done. A null cursor or a SQLiteException
     * gives false, and the finally block still closes the cursor and ends the transaction on those
     * early returns.
     */
    public boolean isTaskCompletedToday(String userId, GoldTask goldTask) {
        int count = 0;
        Cursor cursor = null;
        try {
            beginTransaction();
            String sql = "SELECT COUNT( _id) FROM complete_task where userId=? and groupId=? and taskId=? and ts>?";
            cursor = rawQuery(sql, new String[]{userId, goldTask.getGroupId(), goldTask.getTaskId(), String.valueOf(getDayStartMillis())});

            if (cursor == null) {
                return false;
            }

            // A COUNT with no GROUP BY returns exactly one row, so moveToFirst lands on it.
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (SQLiteException e) {
            return false;
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }

        return count > 0;
    }

    /**
     * After closing through SqlDatabase, this clears both the singleton and the mDB handle under
     * the class lock, so a later getInstance constructs and initialises a new object.
     */
    @Override
    public synchronized void close() {
        super.close();
        synchronized (GoldTaskDb.class) {
            instance = null;
            mDB = null;
        }
    }

    /**
     * Deletes only this user's rows that are already marked pushed ('1') and whose ts is before
     * today's start, so unpushed rows are kept whatever their age. It returns whatever execSQL
     * reports.
     */
    public boolean deleteExpiredTasks(String userId) {
        String statement = "delete from  " + TABLE_NAME + " where userId='" + escape(userId) + "' and " + COL_PUSHED + "='1' and " + COL_TS + "<'" + getDayStartMillis() + "'";
        beginTransaction();
        boolean ret = execSQL(statement);
        setTransactionSuccessful();
        endTransaction();
        return ret;

    }

    /**
     * Sets pushed to '1' on every listed _id in one statement. For example, ids {"3","7"} give IN
     * ('3','7'). An empty array returns true without touching the database.
     */
    public boolean markPushed(String[] ids) {
        if (ids.length == 0) {
            return true;
        }
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            // The builder is non-empty from the second id onward, so a comma goes before every id
            // except the first.
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append("'").append(escape(id)).append("'");
        }
        String statement = "UPDATE " + TABLE_NAME + " SET " + COL_PUSHED + "='1' where " +
                COL_ID + " IN (" + builder.toString() + ")";
        beginTransaction();
        boolean ret = execSQL(statement);
        setTransactionSuccessful();
        endTransaction();
        return ret;
    }

    /**
     * Collects the task ids of this user's rows in the group with ts after today's start, newest
     * first, so a task completed twice today appears twice. When nothing matches, the list is
     * empty. After a SQLiteException, the list holds whatever was read before it.
     */
    public List<String> getCompletedTaskIds(String userId, String groupId) {
        Cursor cursor = null;
        List<String> completedTaskIds = new ArrayList<String>();
        try {
            beginTransaction();
            String sql = "select * from " + TABLE_NAME + " where " + COL_USER_ID + "=? and " + COL_GROUP_ID + "=? and " +
                    COL_TS + ">? order by ts DESC " ;
            cursor = rawQuery(sql, new String[]{userId, groupId, String.valueOf(getDayStartMillis())});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    completedTaskIds.add(cursor.getString(cursor.getColumnIndex(COL_TASK_ID)));
                }
            }
        } catch (SQLiteException e) {

        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return completedTaskIds;
    }

    /**
     * Converts up to 1000 of the user's pushed='0' rows, oldest first, into objects with the keys
     * _id, incrId (from groupId), id (from taskId), coin and timestamp. The _id values are the
     * ones markPushed accepts. A row that fails to serialise is logged and left out. A cursor
     * IllegalStateException or IllegalArgumentException ends the loop, and the rows built so far
     * are returned.
     */
    public JSONArray getUnpushedTasksJson(String userId) {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            beginTransaction();
            String sql = "select * from " + TABLE_NAME + " where " + COL_USER_ID + "=? and " + COL_PUSHED + "=? " +
                    "order by " +
                    "ts asc limit 1000";
            cursor = rawQuery(sql, new String[]{userId, "0"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("_id", cursor.getString(cursor.getColumnIndex(COL_ID)));
                        jsonObject.put("incrId", cursor.getString(cursor.getColumnIndex(COL_GROUP_ID)));
                        jsonObject.put("id", cursor.getString(cursor.getColumnIndex(COL_TASK_ID)));
                        jsonObject.put("coin", cursor.getInt(cursor.getColumnIndex(COL_GOLD_NUM)));
                        jsonObject.put("timestamp", cursor.getLong(cursor.getColumnIndex(COL_TS)));

                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IllegalStateException e) {

        } catch (IllegalArgumentException e) {

        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return jsonArray;
    }

    @Override
    public void init() {
        // If getWritableDatabase throws, the error is dropped and mDB keeps its previous value, so
        // this method gives no sign of failure.
        SQLiteOpenHelper helper = new GoldDbHelper(IreaderApplication.getInstance());
        try {
            mDB = helper.getWritableDatabase();
        } catch (Throwable e) {
        }
    }

    /**
     * Writes one row with pushed '0' and ts taken from Util.getServerTimeOrPhoneTime. A null task
     * returns false without touching the database. Every value is written as a quoted literal,
     * including the numeric ones, for example ('u1','t2','g3','10','0','123').
     */
    public boolean insert(String userId, GoldTask goldTask) {
        boolean ret;

        if (goldTask == null) {
            return false;
        }

        String statement = "insert into "
                + TABLE_NAME + " ("
                + COL_USER_ID + " ,"
                + COL_TASK_ID + " ,"
                + COL_GROUP_ID + " ,"
                + COL_GOLD_NUM + " ,"
                + COL_PUSHED + " ,"
                + COL_TS + ") VALUES ('"
                + escape(userId) + "','"
                + escape(goldTask.getTaskId()) + "','"
                + escape(goldTask.getGroupId()) + "','"
                + escape(goldTask.getGoldNum()) + "','"
                + "0"
                + "','"
                + Util.getServerTimeOrPhoneTime()
                + "')";
        beginTransaction();
        ret = execSQL(statement);
        setTransactionSuccessful();
        endTransaction();
        close();
        return ret;
    }

    /**
     * This override only adds synchronized, so open shares this object's lock with close().
     */
    @Override
    public synchronized void open() {
        super.open();
    }

}

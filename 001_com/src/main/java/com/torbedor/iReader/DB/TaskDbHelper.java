/*
 * Opens the task database at version 4, either as a shared singleton on task.db or as a separate
 * helper per user on a file whose name starts with the user string. Creation builds four tables
 * from ReadTimeDatabase statements. An upgrade runs the same statements again and sets the
 * upgraded flag, and a downgrade drops seven named tables before creating the four again.
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

public class TaskDbHelper extends SQLiteOpenHelper {
    private static TaskDbHelper mInstance;
    /**
     * Set to true when onUpgrade has run on this helper; otherwise it stays false.
     */
    public boolean upgraded = false;

    private TaskDbHelper() {
        super(IreaderApplication.getInstance(), "task.db", null, 4);
    }

    /**
     * Drops seven tables, more than createTabls builds. The "if exists" clause lets tables that
     * are missing pass without error.
     */
    private void dropTabls(SQLiteDatabase db) {
        db.execSQL("drop table if exists featuretask");
        db.execSQL("drop table if exists todayReadTask");
        db.execSQL("drop table if exists histroyReadTime");
        db.execSQL("drop table if exists todayAccumalateReadTime");
        db.execSQL("drop table if exists todayDuration");
        db.execSQL("drop table if exists histroyDuration");
        db.execSQL("drop table if exists todayAccumalateDuration");

    }

    private void createTabls(SQLiteDatabase db) {
        db.execSQL(ReadTimeDatabase.getInstance().createFeatureTaskSql());
        db.execSQL(ReadTimeDatabase.getInstance().createTodayTableSql());
        db.execSQL(ReadTimeDatabase.getInstance().createHistoryTableSql());
        db.execSQL(ReadTimeDatabase.getInstance().createAccumulateTableSql());
    }

    /**
     * Not the singleton: each call makes a new helper. A null or empty user gives task.db, the
     * same file as the singleton; "u1" gives u1task.db.
     */
    public TaskDbHelper(String user) {
        super(IreaderApplication.getInstance(), StringUtil.isEmpty(user) ? "task.db"
                : user + "task.db", null, 4);

    }

    public static TaskDbHelper getInstance() {
        if (mInstance == null) {
            synchronized (TaskDbHelper.class) {
                if (mInstance == null) {
                    mInstance = new TaskDbHelper();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTabls(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.E("TaskMgr", "onDowngrade \noldVersion = " + oldVersion + ", newVersion =" + newVersion);
        // Dropping first empties the tables, so a downgrade loses all stored task and read time
        // data before the tables are built again.
        dropTabls(db);
        createTabls(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.E("TaskMgr", "onUpgrade \noldVersion = " + oldVersion + ", newVersion =" + newVersion);
        // Existing tables and rows are not dropped here; the create statements are simply run
        // again.
        createTabls(db);
        upgraded = true;
    }

}

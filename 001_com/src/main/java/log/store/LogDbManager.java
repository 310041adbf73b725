/*
 * Process-wide access point to the log database, creating the single instance with double-checked
 * locking. The first addRecord or hasRecord initializes it with the context from g_2.z(), unless
 * init was already called. If opening the database throws, the error goes to q_2.h; logTable is
 * still created, so ensureInit does not try again and later calls use a null database.
 */
package log.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.apm.insight.g_2;
import com.apm.insight.o.q_2;

import logrecord.LogRecord;
import logtable.LogTable;

public class LogDbManager {

    /**
     * volatile lets other threads see the object only after it has been fully built in the
     * double-checked getInstance.
     */
    private static volatile LogDbManager instance;
    private SQLiteDatabase database;
    private LogTable logTable;

    private LogDbManager() {
    }

    public static LogDbManager getInstance() {
        if (instance == null) {
            synchronized (LogDbManager.class) {
                if (instance == null) {
                    instance = new LogDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called only from synchronized methods, so it cannot race with init.
     */
    private void ensureInit() {
        if (logTable == null) {
            init(g_2.z());
        }
    }

    public synchronized void init(Context context) {
        try {
            database = new LogDbHelper(context).getWritableDatabase();
        } catch (Throwable e) {
            q_2.h(e);
        }
        logTable = new LogTable();
    }

    public synchronized void addRecord(LogRecord record) {
        ensureInit();
        if (logTable != null) {
            logTable.insert(database, record);
        }
    }

    public synchronized boolean hasRecord(String key) {
        ensureInit();
        if (logTable != null) {
            // With no table, the lookup reports false instead of throwing.
            return logTable.contains(database, key);
        }
        return false;
    }
}

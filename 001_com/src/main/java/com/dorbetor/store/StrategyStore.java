/*
 * Stores one body string per slot id in a SQLite table and reads it back by slot id. createTable
 * and dropTable are static and take the database as an argument. save and getBody instead use the
 * readable and writable handles from the base class.
 */
package com.dorbetor.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StrategyStore extends BaseDao<StrategyRecord> {
    public static final String DB_NAME = "StrategyDB";
    private static final String TABLE_NAME = "strategyinfo";

    public StrategyStore(Context context) {
        super(context);
    }

    public static void createTable(SQLiteDatabase sQLiteDatabase) {
        // slotid has no unique constraint, so save looks the slot up first to keep one row per
        // slot.
        sQLiteDatabase.execSQL("create table strategyinfo(_id integer primary key autoincrement, slotid text,body text)");
    }

    public static void dropTable(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("drop table if exists strategyinfo");
    }

    public void save(StrategyRecord strategyRecord) {
        SQLiteDatabase database = getWritableDb();
        Cursor rawQuery = database.rawQuery("select * from strategyinfo where slotid = ?", new String[]{strategyRecord.slotId});
        // When there is no cursor or no matching row, a new row is inserted. Otherwise the
        // existing row is updated in place, with slotid set to its own value.
        if (rawQuery == null || rawQuery.getCount() <= 0) {
            database.execSQL("insert into strategyinfo(slotid,body) values(?,?)", new Object[]{strategyRecord.slotId, strategyRecord.body});
            AdLog.log("StrategyDB", "insert");
        } else {
            String slotId = strategyRecord.slotId;
            database.execSQL("update strategyinfo set  slotid=?,body=? where slotid = ? ", new Object[]{slotId, strategyRecord.body, slotId});
            AdLog.log("StrategyDB", "update");
        }
        // The cursor is closed only after the write, and a failure to close is logged rather than
        // thrown.
        if (rawQuery != null) {
            try {
                rawQuery.close();
            } catch (Exception e) {
                AdLog.log("StrategyDB", e.toString());
            }
        }
    }

    public String getBody(String slotId) {
        Cursor rawQuery = getReadableDb().rawQuery("select * from strategyinfo where slotid = ?", new String[]{slotId});
        StrategyRecord strategyRecord = new StrategyRecord();
        // If several rows share the slot id, the last one read wins.
        while (rawQuery.moveToNext()) {
            strategyRecord.slotId = rawQuery.getString(rawQuery.getColumnIndex("slotid"));
            strategyRecord.body = rawQuery.getString(rawQuery.getColumnIndex("body"));
        }
        rawQuery.close();
        // With no matching row, this returns whatever body a new StrategyRecord starts with.
        return strategyRecord.body;
    }
}

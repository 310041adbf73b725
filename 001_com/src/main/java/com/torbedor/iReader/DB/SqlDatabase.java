package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.tools.LOG;

/**
 * The base of the app's databases. A subclass opens mDB in init(); the calls below open it on
 * first use and work on it. Statements and queries go to SQLite as given, with their arguments
 * bound. A thread between beginTransaction and endTransaction keeps working on the connection it
 * began on, even when another thread closes the database meanwhile: that connection holds a
 * reference until the transaction ends, so close() frees it only then.
 */
public abstract class SqlDatabase {

    protected SQLiteDatabase mDB;

    /** The connection the calling thread's transaction runs on. */
    private final ThreadLocal<SQLiteDatabase> mTransactionDB = new ThreadLocal<>();

    /** A column of a table to create: its name and its type with constraints. */
    public static class Column {
        public String name;
        public String type;

        public Column(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /** "create table if not exists [table] ([name] [type], ...)" for the columns. */
    protected String generateCreateTableSql(String table, java.util.List<Column> columns) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(table).append(" (");
        boolean first = true;
        for (Column c : columns) {
            if (c == null) {
                continue;
            }
            if (!first) {
                sql.append(',');
            }
            sql.append(c.name).append(' ').append(c.type);
            first = false;
        }
        return sql.append(')').toString();
    }

    /** Opens mDB. */
    public abstract void init();

    public synchronized void open() {
        if (!isOpen()) {
            init();
        }
    }

    public synchronized boolean isOpen() {
        return mDB != null && mDB.isOpen();
    }

    public synchronized void close() {
        if (mDB != null) {
            try {
                mDB.close();
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    protected SQLiteDatabase db() {
        SQLiteDatabase inTransaction = mTransactionDB.get();
        if (inTransaction != null) {
            return inTransaction;
        }
        synchronized (this) {
            if (mDB == null || !mDB.isOpen()) {
                open();
            }
            return mDB;
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db().rawQuery(sql, selectionArgs);
    }

    /** The query's cursor; null when it fails. */
    public Cursor execRawQuery(String sql) {
        try {
            return db().rawQuery(sql, null);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** Runs the statement; false when it fails. */
    public boolean execSQL(String sql) {
        try {
            db().execSQL(sql);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db().execSQL(sql, bindArgs);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db().insert(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return db().insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db().replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    /** A prepared statement on this database (for batch inserts inside a transaction). */
    public SQLiteStatement compileStatement(String sql) {
        return db().compileStatement(sql);
    }

    public void beginTransaction() {
        SQLiteDatabase db;
        synchronized (this) {
            db = db();
            db.acquireReference();
        }
        try {
            db.beginTransaction();
        } catch (RuntimeException e) {
            db.releaseReference();
            throw e;
        }
        mTransactionDB.set(db);
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        SQLiteDatabase db = mTransactionDB.get();
        if (db == null) {
            return;
        }
        try {
            db.endTransaction();
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (!db.inTransaction()) {
                mTransactionDB.remove();
            }
            db.releaseReference();
        }
    }

    /** Whether the table exists in this database. */
    public boolean isTBExist(String table) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("select count(*) from sqlite_master where type = ? and name = ?",
                    new String[]{"table", table});
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean tableIsExist(String table) {
        return isTBExist(table);
    }
}

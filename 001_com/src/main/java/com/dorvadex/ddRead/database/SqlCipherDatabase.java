/*
 * Adapts a SQLCipher SQLiteDatabase to the SqlDatabase interface by forwarding each call to the
 * wrapped instance. compileStatement is the one method that wraps its result: it returns a
 * SqlCipherStatement, so callers stay on the SqlStatement interface. getRawDatabase and
 * getDatabase both expose the same underlying object for code that needs library-specific calls.
 */
package com.dorvadex.ddRead.database;

import android.database.Cursor;
import android.database.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public class SqlCipherDatabase implements SqlDatabase {

    /**
     * Held for the adapter's whole lifetime; once close() has run, isOpen reports the wrapped
     * database's closed state and every other call still goes to that same closed instance.
     */
    private final SQLiteDatabase database;

    public SqlCipherDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public Object getRawDatabase() {
        return database;
    }

    @Override
    public void close() {
        database.close();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void execSql(String sql) throws SQLException {
        database.execSQL(sql);
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public boolean isLockedByCurrentThread() {
        // Forwards to isDbLockedByCurrentThread, the library's name for this check.
        return database.isDbLockedByCurrentThread();
    }

    @Override
    public void execSql(String sql, Object[] bindArgs) throws SQLException {
        database.execSQL(sql, bindArgs);
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public SqlStatement compileStatement(String sql) {
        // Each call compiles a new statement; the returned wrapper owns it, and the caller closes
        // it through SqlStatement.close().
        return new SqlCipherStatement(database.compileStatement(sql));
    }

    @Override
    public boolean inTransaction() {
        return database.inTransaction();
    }

}

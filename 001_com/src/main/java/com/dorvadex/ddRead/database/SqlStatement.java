/*
 * Abstracts a compiled SQL statement, so callers can bind parameters, execute it and close it
 * without depending on a specific SQLite library.
 */
package com.dorvadex.ddRead.database;

public interface SqlStatement {

    void execute();

    void bindDouble(int i, double v);

    void clearBindings();

    Object getRawStatement();

    long executeInsert();

    long simpleQueryForLong();

    void bindLong(int i, long l);

    void bindString(int i, String s);

    void bindBlob(int i, byte[] bytes);

    void bindNull(int i);

    void close();
}

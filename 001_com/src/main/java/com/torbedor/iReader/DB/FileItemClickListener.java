package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the shelf's side tables of iReader.db that DBAdapter reads and writes besides the book
 * list: book_ext (shelf resources), shelfitem (shelf and folder order) and openmode (how each
 * book opens). Their statements are "create table if not exists", so both a new database and an
 * upgraded one end with the three tables, and tables already there stay as they are.
 */
public class FileItemClickListener {

    private static volatile FileItemClickListener instance;

    private FileItemClickListener() {
    }

    public static FileItemClickListener getInstance() {
        if (instance == null) {
            synchronized (FileItemClickListener.class) {
                if (instance == null) {
                    instance = new FileItemClickListener();
                }
            }
        }
        return instance;
    }

    /** Creates the tables in a new database. */
    public void createTables(SQLiteDatabase db) {
        db.execSQL(DBAdapter.getSQLCreateMagazine());
        db.execSQL(DBAdapter.getSQLCreateShelfItem());
        db.execSQL(DBAdapter.getSQLCreateOpenMode());
    }

    /** Adds the tables an older database lacks. */
    public void upgradeTables(SQLiteDatabase db) {
        createTables(db);
    }
}

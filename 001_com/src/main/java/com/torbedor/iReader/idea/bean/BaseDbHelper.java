package com.torbedor.iReader.idea.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** SQLite helper whose database is opened (and created or upgraded) by {@link #openDatabase()}. */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    protected BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** Opens the database for writing, creating or upgrading it as needed. */
    public synchronized SQLiteDatabase openDatabase() {
        // The first call may create or upgrade the database file, so it can be slow; keep it off
        // the UI thread.
        return getWritableDatabase();
    }
}

package com.torbedor.iReader.DB;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.app.PATH;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelf of the old "iReader" database comes over when iReader.db is first made. */
@RunWith(RobolectricTestRunner.class)
public class IreaderDbHelperTest {

    @Test
    public void aNewDatabaseTakesTheOldShelfBooks() {
        File old = new File(PATH.getDataBaseDir() + "iReader");
        old.getParentFile().mkdirs();
        SQLiteDatabase oldDb = SQLiteDatabase.openOrCreateDatabase(old, null);
        oldDb.execSQL("create table booklist (name text, path text, charset text, cover text, last_page text,"
                + " last_date integer, type integer)");
        oldDb.execSQL("insert into booklist values ('old', '/sdcard/Books/old.txt', 'UTF-8', '', '0', 0, 2)");
        oldDb.close();

        SQLiteDatabase db = SQLiteDatabase.create(null);
        IreaderDbHelper.getInstance().onCreate(db);

        assertEquals(1, DatabaseUtils.queryNumEntries(db, "booklist"));
    }
}

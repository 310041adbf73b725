package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.readhistory.ReadHistoryDbAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookHistory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ReaderTestSetup.EngineCore;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Leaving the reader keeps where the book was left in the reading history, which the listen page reads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTestSetup.EngineCore.class)
public class ReadingHistoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void leavingTheReaderKeepsTheBookInTheReadingHistory() throws Exception {
        EngineCore.reset();
        File txt = ReaderTestSetup.txtBook(folder, "book.txt");
        ReaderTestSetup.roomOnDisk();
        BookItem item = new BookItem(txt.getPath());
        item.mBookID = 11729;
        item.mType = 1;
        DBAdapter.getInstance().insertBook(item);

        ReaderTestSetup.openFromShelf(txt.getPath()).pause();

        BookHistory history = DBAdapter.getInstance().queryBookHistory(11729);
        assertEquals(txt.getPath(), history.path);
        // the reading record (read_history) is updated and read back under the columns saveModel writes
        assertNotNull(ReadHistoryDbAdapter.getInstance().getLastReadByBook("11729"));
    }
}

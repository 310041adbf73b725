package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.readhistory.ReadHistoryDbAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookHistory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.history.ui.ReadHistoryLayout;
import com.torbedor.iReader.read.ui.ReaderTestSetup.EngineCore;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Leaving the reader keeps where the book was left in the reading history, which the listen page reads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTestSetup.EngineCore.class)
public class ReadingHistoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The shelf holds the book, which is opened in the reader and left. */
    private File readAndLeave(String name, int bookId) throws Exception {
        File txt = ReaderTestSetup.txtBook(folder, name + ".txt");
        BookItem item = new BookItem(txt.getPath());
        item.mBookID = bookId;
        item.mType = 1;
        DBAdapter.getInstance().insertBook(item);
        ReaderTestSetup.openFromShelf(txt.getPath()).pause();
        return txt;
    }

    @Test
    public void leavingTheReaderKeepsTheBookInTheReadingHistory() throws Exception {
        EngineCore.reset();
        ReaderTestSetup.roomOnDisk();
        File txt = readAndLeave("book", 11729);

        BookHistory history = DBAdapter.getInstance().queryBookHistory(11729);
        assertEquals(txt.getPath(), history.filePath);
        assertEquals(EngineCore.PAGE, history.readPosition);
        // the reading record (read_history) is updated and read back under the columns saveModel writes
        assertNotNull(ReadHistoryDbAdapter.getInstance().getLastReadByBook("11729"));
        // listening to the book starts where it was left
        SerializedEpubHelper.enterTtsPlay(txt.getPath(), 11729, 1);
        assertEquals(EngineCore.PAGE, UtilTools.getTTSBeanFromSp().getCurPositon());
    }

    @Test
    public void theHistoryScreenListsTheBooksLeftInTheReader() throws Exception {
        EngineCore.reset();
        ReaderTestSetup.roomOnDisk();
        readAndLeave("first", 11731);
        readAndLeave("second", 11732);

        // the shelf title bar's history item
        ActivityBase shelf = Robolectric.buildActivity(ActivityBase.class).setup().get();
        PluginRely.startActivityOrFragment(shelf, "page://main/ReadHistoryFragment", null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = shelf.getCoverFragmentManager().getTopFragment().getView().findViewById(R.id.rv_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 300 && titles.size() < 2; i++) {
            Thread.sleep(10); // the history is queried off the main thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            titles.clear();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (list.getChildAt(c) instanceof ReadHistoryLayout) {
                    titles.add(((TextView) list.getChildAt(c).findViewById(R.id.id_history_tv_title)).getText().toString());
                }
            }
        }
        assertEquals("[second, first]", titles.toString());
    }
}

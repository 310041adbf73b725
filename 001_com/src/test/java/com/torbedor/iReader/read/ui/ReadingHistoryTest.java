package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.readhistory.ReadHistoryDbAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookHistory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.ui.ReadHistoryLayout;
import com.torbedor.iReader.read.ui.ReaderTestSetup.EngineCore;
import com.torbedor.iReader.tools.Util;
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
import org.robolectric.shadows.ShadowDialog;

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
        View screen = shelf.getCoverFragmentManager().getTopFragment().getView();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // each row with the chapter the reader stood on
        assertEquals("[second/chapter-0, first/chapter-0]", rows(list, 2).toString());

        // long press on a row, then delete and its confirmation, as the user does
        for (int c = 0; c < list.getChildCount(); c++) {
            View row = list.getChildAt(c);
            if (row instanceof ReadHistoryLayout && "first".contentEquals(((TextView) row.findViewById(R.id.id_history_tv_title)).getText())) {
                row.performLongClick();
            }
        }
        Thread.sleep(Util.INTERVAL + 100); // a tap comes no sooner than the quick-click interval (Util.inQuickClick)
        screen.findViewById(R.id.delete_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zy_dialog_footer_right).performClick();
        assertEquals("[second/chapter-0]", rows(list, 1).toString());
        assertNull(ReadHistoryDbAdapter.getInstance().getLastReadByBook("11731"));
        assertNotNull(ReadHistoryDbAdapter.getInstance().getLastReadByBook("11732"));
    }

    @Test
    public void emptyingTheSearchBoxShowsTheSelectedTabAgain() throws Exception {
        EngineCore.reset();
        ReaderTestSetup.roomOnDisk();
        readAndLeave("book", 11733);
        ReadHistoryModel cartoon = new ReadHistoryModel();
        cartoon.userId = Account.getInstance().getUserName();
        cartoon.bookId = "11734";
        cartoon.bookName = "cartoon";
        cartoon.type = ReadHistoryModel.TYPE_CARTOON;
        cartoon.updateTime = System.currentTimeMillis();
        ReadHistoryDbAdapter.getInstance().saveModel(cartoon);

        ActivityBase shelf = Robolectric.buildActivity(ActivityBase.class).setup().get();
        PluginRely.startActivityOrFragment(shelf, "page://main/ReadHistoryFragment", null);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = shelf.getCoverFragmentManager().getTopFragment().getView();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        EditText search = screen.findViewById(R.id.search_edit_id);
        search.setText("x"); // a search key lists every kind of history
        assertEquals(2, rows(list, 2).size());
        search.setText("");
        // the reading tab, still the selected one, lists the book alone
        assertEquals("[book/chapter-0]", rows(list, 1).toString());
    }

    /** The list's rows as "title/chapter", once it shows that many (the history is queried off the main thread). */
    private static List<String> rows(RecyclerView list, int count) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 300 && rows.size() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            rows.clear();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (list.getChildAt(c) instanceof ReadHistoryLayout) {
                    rows.add(((TextView) list.getChildAt(c).findViewById(R.id.id_history_tv_title)).getText() + "/"
                            + ((TextView) list.getChildAt(c).findViewById(R.id.id_history_tv_chapterName)).getText());
                }
            }
        }
        return rows;
    }
}

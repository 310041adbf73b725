package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.ui.ReaderTestSetup.EngineCore;
import com.torbedor.iReader.DB.DBAdapter;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The reader as the shelf opens it: a TXT book through BookOpener into Activity_BookBrowser_TXT. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTestSetup.EngineCore.class)
public class OpenTxtBookTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File txt;

    @Before
    public void setUp() throws Exception {
        // EngineCore keeps static state (the opened list and flags) that would otherwise carry
        // from one test into the next.
        EngineCore.reset();
        txt = ReaderTestSetup.txtBook(folder, "book.txt");
        ReaderTestSetup.roomOnDisk();
    }

    private BookBrowserFragment openReader() {
        return ReaderTestSetup.openFromShelf(txt.getPath()).get().getBookBrowserFragment();
    }

    @Test
    public void openingATxtBookStartsTheReaderWhichOpensItInTheEngine() {
        BookBrowserFragment fragment = openReader();

        // Exactly one open, with the shelf's path.
        assertEquals(List.of(txt.getPath()), EngineCore.opened);
        assertTrue(fragment.getView() != null);
    }

    @Test
    public void engineAnnotationOpensAMenuWithItsTextAndBackClosesAndReleasesIt() {
        BookBrowserFragment fragment = openReader();
        Handler engine = fragment.layoutCore.getJNIHandler().getHandler();
        // The engine names the annotation's rect (90036), then hands over its text (90029).
        JNIMessageInts corner = new JNIMessageInts();
        corner.x = 200;
        corner.y = 140;
        // The rect message must come before the text message, as the engine sends them.
        engine.obtainMessage(90036, 40, 100, corner).sendToTarget();
        JNIMessageStrs note = new JNIMessageStrs();
        note.str1 = "注：这是一条脚注";
        engine.obtainMessage(90029, note).sendToTarget();
        // Neither message is handled until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow menu = shadowOf(fragment.getActivity().getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof BannerAdManager);
        assertTrue(menu.isShowing());
        assertEquals(note.str1, ((TextView) menu.getContentView()).getText().toString());

        // True means the reader used up the back key, to close the menu.
        assertTrue(fragment.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

        assertFalse(menu.isShowing());
        // A null content view shows the menu was released, not just hidden.
        assertNull(menu.getContentView());
    }

    @Test
    public void fontSizeAndThemeChosenInTheReaderAreThereOnTheNextStart() {
        BookBrowserFragment fragment = openReader();

        fragment.configChanger.sizeTo(48);
        fragment.configChanger.themeTo("theme_bg_green", true);

        // A fresh load reads the saved settings, so this shows they were stored and not just kept
        // in memory.
        Config_Read next = Config_Read.load();
        assertEquals(48, next.buildRenderConfig().getFontSize());
        assertEquals("theme_bg_green", next.mUseTheme);
    }

    @Test
    public void bookmarkEntryOfTheMoreMenuSavesAMarkForThePage() {
        BookBrowserFragment fragment = openStoreBook();

        chooseInMoreMenu(fragment, MoreMenu.ID_ADD_MARK);

        // Marks are kept under the book's database id.
        ArrayList<BookMark> marks = DBAdapter.getInstance().queryBookMarksA(fragment.book.getBookItem().mID);
        assertEquals(1, marks.size());
        assertEquals(EngineCore.PAGE, marks.get(0).mPositon);
        // The page also shows as marked, not just stored.
        assertTrue(fragment.highLighter.currPageIsHasBookMark());
    }

    @Test
    public void deleteBookmarkEntryRemovesThePagesMark() {
        BookBrowserFragment fragment = openStoreBook();
        chooseInMoreMenu(fragment, MoreMenu.ID_ADD_MARK);

        // Delete runs on the same page the mark was added to.
        chooseInMoreMenu(fragment, MoreMenu.ID_DELETE_MARK);

        assertTrue(DBAdapter.getInstance().queryBookMarksA(fragment.book.getBookItem().mID).isEmpty());
        assertFalse(fragment.highLighter.currPageIsHasBookMark());
    }

    /** A store book (it has a book id): the top bar's "more" menu holds the bookmark entries. */
    private BookBrowserFragment openStoreBook() {
        BookItem item = new BookItem(txt.getPath());
        // A non-zero book id makes this a store book, whose more menu has the bookmark entries.
        item.mBookID = 11728;
        item.mType = 1;
        DBAdapter.getInstance().insertBook(item);
        return openReader();
    }

    /**
     * An entry of the more menu, handed to the reader's menu-bar listener as MoreMenu hands it.
     * (The menu window itself needs the page's window control, which the root page only gets
     * when it resumes.)
     */
    private static void chooseInMoreMenu(BookBrowserFragment fragment, int entry) {
        new BookMenuBarListener(new ShowMenuTask(fragment, false, false, "test"))
                .onMenuBar(MoreMenu.WINDOW_ID, entry, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookIdTheShelfOpensWithReachesTheReader() {
        com.torbedor.iReader.app.ui.ActivityBase shelf =
                Robolectric.buildActivity(com.torbedor.iReader.app.ui.ActivityBase.class).setup().get();
        // The shelf opens the book with id 4242; the reader is then built from the intent it
        // starts.
        assertTrue(com.torbedor.iReader.Entrance.BookOpener.openIfExists(shelf, 4242, txt.getPath(), -1));
        Intent started = shadowOf(shelf).getNextStartedActivity();

        Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the id the launch events report until the engine has the book open
        assertEquals("4242", reader.getBookBrowserFragment().bookId);
    }

    @Test
    public void bookGoneFromDiskClosesTheReaderAndTellsTheShelfWhy() {
        // A path that does not exist on disk.
        Intent intent = new Intent().putExtra(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH, txt.getPath() + ".gone");
        Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(reader.isFinishing());
        // The engine is never asked to open a missing file.
        assertTrue(EngineCore.opened.isEmpty());
        // The failure code is both the result code and the "OpenFailCode" extra.
        assertEquals(4, shadowOf(reader).getResultCode());
        assertEquals(4, shadowOf(reader).getResultIntent().getIntExtra("OpenFailCode", 0));
        assertTrue(ShadowToast.showedToast(reader.getString(R.string.tip_openbook_fail)));
    }

    @Test
    public void bookTheEngineCannotPositionClosesTheReader() {
        // Set before the start, so the engine fails while the book is being opened.
        EngineCore.positionable = false;

        Activity_BookBrowser_TXT reader = ReaderTestSetup.startFromShelf(txt.getPath()).get();

        assertTrue(reader.isFinishing());
        assertFalse(reader.getBookBrowserFragment().isBookOpened);
        // A book the engine cannot position gives a different failure code from a missing file.
        assertEquals(9, shadowOf(reader).getResultIntent().getIntExtra("OpenFailCode", 0));
    }
}

package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The shelf tab of the home screen lists the books the database holds and opens them. */
@RunWith(RobolectricTestRunner.class)
public class BKShelfContainerFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void resetShelfStyle() {
        SPHelper.getInstance().remove("bookshelf_show_type_is_recycler");
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void shelfTabShowsTheBooksInTheDatabase() {
        String name = "tshelf-" + System.nanoTime();
        BookItem book = new BookItem("/sdcard/Books/" + name + ".txt");
        book.mName = name;
        book.mType = 1;
        assertTrue(DBAdapter.getInstance().insertBook(book) > 0);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBookShelf.class).putExtra("navPosition", 0);
        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MainTabFragment tabs = (MainTabFragment) home.getCoverFragmentManager().getTopFragment();
        BKShelfContainerFragment shelf = (BKShelfContainerFragment) tabs.getCurrentFragment();
        assertTrue(shelf.getCurrentFragment() instanceof BookShelfFragment);
        assertNotNull("book not on the shelf: " + name, findText(shelf.getCurrentFragment().getView(), name));
    }

    private static String shelve(File file) {
        String name = file.getName().replace(".txt", "");
        BookItem book = new BookItem(file.getPath());
        book.mName = name;
        book.mType = 1;
        assertTrue(DBAdapter.getInstance().insertBook(book) > 0);
        return name;
    }

    /** A tap on the cover of the book named so, past the quick-click guard and the last open's animation. */
    private static void tap(ViewGridBookShelf grid, String name) throws InterruptedException {
        Thread.sleep(Util.INTERVAL + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cover = grid.getChildAt(i);
            if (cover instanceof BookImageView && ((BookImageView) cover).getBook(0) != null
                    && name.equals(((BookImageView) cover).getBook(0).bookName)) {
                grid.performItemClick(cover, grid.getFirstVisiblePosition() + i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingALocalBookOpensItInTheReaderAndABookGoneFromDiskOffersRemoval() throws Exception {
        File first = folder.newFile("tfirst-" + System.nanoTime() + ".txt");
        File second = folder.newFile("tsecond-" + System.nanoTime() + ".txt");
        Files.write(first.toPath(), "one\n".getBytes("UTF-8"));
        Files.write(second.toPath(), "two\n".getBytes("UTF-8"));
        File gone = new File(folder.getRoot(), "tgone-" + System.nanoTime() + ".txt");
        String goneName = shelve(gone);
        shelve(first);
        shelve(second);

        // the shelf as a first start (WelcomeActivity) leaves it: covers in a grid
        SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBookShelf.class).putExtra("navPosition", 0);
        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BKShelfContainerFragment shelf = (BKShelfContainerFragment)
                ((MainTabFragment) home.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        ViewGridBookShelf grid = ReflectionHelpers.getField(shelf.getCurrentFragment(), "gridBookShelf");
        // the gender pick the shelf starts on a first start
        while (shadowOf(home).getNextStartedActivity() != null) ;

        for (File book : new File[]{first, second}) {
            tap(grid, book.getName().replace(".txt", ""));
            Intent reader = shadowOf(home).getNextStartedActivity();
            assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
            assertEquals(book.getPath(), reader.getStringExtra(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH));
        }

        tap(grid, goneName);
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog removal = ShadowDialog.getLatestDialog();
        assertTrue(removal.isShowing());
        assertNotNull(findText(removal.getWindow().getDecorView(), APP.getString(R.string.clear_book_byBookshelf)));
        findText(removal.getWindow().getDecorView(), APP.getString(R.string.btn_ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DBAdapter.getInstance().queryBook(gone.getPath()));
    }

    @Test
    public void cancelInTheDeleteDialogKeepsTheBookAndOkWithTheCheckRemovesItAndItsFile() throws Exception {
        File book = folder.newFile("tdelete-" + System.nanoTime() + ".txt");
        Files.write(book.toPath(), "one\n".getBytes("UTF-8"));
        String name = shelve(book);
        SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBookShelf.class).putExtra("navPosition", 0);
        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BaseFAVFragment fav = (BaseFAVFragment) ((BKShelfContainerFragment)
                ((MainTabFragment) home.getCoverFragmentManager().getTopFragment()).getCurrentFragment()).getCurrentFragment();
        ViewGridBookShelf grid = ReflectionHelpers.getField(fav, "gridBookShelf");
        BookImageView cover = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (v instanceof BookImageView && ((BookImageView) v).getBook(0) != null && name.equals(((BookImageView) v).getBook(0).bookName)) {
                cover = (BookImageView) v;
            }
        }
        // the long press on the cover: edit mode with the book chosen
        ReflectionHelpers.callInstanceMethod(fav, "enterEditMode", ReflectionHelpers.ClassParameter.from(BookImageView.class, cover));
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.delete_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), APP.getString(R.string.btn_cancel)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing() && book.exists());
        assertNotNull(DBAdapter.getInstance().queryBook(book.getPath()));

        home.findViewById(R.id.delete_view).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.Id_dialog_check_iv).performClick();
        findText(dialog.getWindow().getDecorView(), APP.getString(R.string.btn_ok)).performClick();
        for (int i = 0; i < 100 && (book.exists() || DBAdapter.getInstance().queryBook(book.getPath()) != null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(DBAdapter.getInstance().queryBook(book.getPath()));
        assertTrue(!book.exists());
    }
}

package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.lifecycle.DropListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The shelf tab of the home screen lists the books the database holds and opens them. */
@RunWith(RobolectricTestRunner.class)
public class BKShelfContainerFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void resetShelfStyle() {
        if (shown != null) {
            shown.pause().stop().destroy(); // an open folder leaves with its shelf
        }
        SPHelper.getInstance().remove("bookshelf_show_type_is_recycler");
        ShelfItemManager.getInstance().setMode(ShelfMode.Normal);
        ShelfItemManager.getInstance().clear();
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
        BookImageView cover = cover(grid, name);
        if (cover != null) {
            grid.performItemClick(cover, grid.getFirstVisiblePosition() + grid.indexOfChild(cover), 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cover of the book named so on the shelf's grid, or null. */
    private static BookImageView cover(ViewGridBookShelf grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cover = grid.getChildAt(i);
            if (cover instanceof BookImageView && ((BookImageView) cover).getBook(0) != null
                    && name.equals(((BookImageView) cover).getBook(0).bookName)) {
                return (BookImageView) cover;
            }
        }
        return null;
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

        // a tap comes no sooner than the quick-click interval after the one before (Util.inQuickClick)
        Thread.sleep(Util.INTERVAL + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Util.INTERVAL + 100));
        home.findViewById(R.id.delete_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), APP.getString(R.string.btn_cancel)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing() && book.exists());
        assertNotNull(DBAdapter.getInstance().queryBook(book.getPath()));

        Thread.sleep(Util.INTERVAL + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Util.INTERVAL + 100));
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

    @Test
    public void aTapInListViewPutsTheShelfInEditModeWithTheBookSelected() throws Exception {
        String name = shelve(folder.newFile("tlist-" + System.nanoTime() + ".txt"));
        SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", true);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBookShelf.class).putExtra("navPosition", 0);
        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BKShelfContainerFragment shelf = (BKShelfContainerFragment)
                ((MainTabFragment) home.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        ViewGroup list = ReflectionHelpers.getField(shelf.getCurrentFragment(), "recyclerBookSelf");
        Thread.sleep(Util.INTERVAL + 100);
        BookShelfBook book = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, name) != null) {
                book = ((BookImageView) row.findViewById(R.id.iv_bookself)).getBook(0);
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShelfMode.Edit_Normal, ShelfItemManager.getInstance().getMode());
        assertTrue(ShelfItemManager.getInstance().containsId(book.lastReadTime));
        EditShelfBottomLayout editBar = ReflectionHelpers.getField(shelf.getCurrentFragment(), "editBottomLayout");
        assertTrue(editBar.isShown());
    }

    private ActivityController<ActivityBookShelf> shown;

    /** The shelf of a first start in grid mode, with the shelf page returned. */
    private BaseFAVFragment gridShelf(ActivityBookShelf[] out) {
        SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBookShelf.class).putExtra("navPosition", 0);
        shown = Robolectric.buildActivity(ActivityBookShelf.class, start).setup();
        ActivityBookShelf home = shown.get();
        shadowOf(Looper.getMainLooper()).idle();
        out[0] = home;
        return (BaseFAVFragment) ((BKShelfContainerFragment)
                ((MainTabFragment) home.getCoverFragmentManager().getTopFragment()).getCurrentFragment()).getCurrentFragment();
    }

    /** The folder cell of that name on the shelf. */
    private static BookImageView folderCell(ViewGridBookShelf grid, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findFolderView(name);
    }

    /** Folders made so far: the database outlives each test in this JVM, so each folder gets a name of its own. */
    private static int folders;

    /** Moves the shelved books into a new folder, as the shelf's new-folder dialog does. */
    private static void intoFolder(String folderName, File... books) {
        DBAdapter db = DBAdapter.getInstance();
        db.insertShelfItemFolder(folderName, db.queryFirstOrder() - 1);
        int inFolder = 1000000;
        for (File book : books) {
            long id = db.queryBook(book.getPath()).mID;
            db.updateBookClass(id, folderName);
            db.updateShelfItemAll(id, folderName, inFolder++, -1, 3);
        }
    }

    @Test
    public void twoBooksMovedIntoANewFolderShowInIt() throws Exception {
        String a = shelve(folder.newFile("tfa-" + System.nanoTime() + ".txt"));
        String b = shelve(folder.newFile("tfb-" + System.nanoTime() + ".txt"));
        ActivityBookShelf[] home = new ActivityBookShelf[1];
        BaseFAVFragment shelf = gridShelf(home);
        ViewGridBookShelf grid = ReflectionHelpers.getField(shelf, "gridBookShelf");
        String favs = "Favs" + ++folders;

        shelf.onShelfItemClick(ShelfMode.Edit_Normal, new BookImageView(home[0]), null); // the menu's batch manage
        tap(grid, a);
        tap(grid, b);
        shelf.onEditBarClick(2); // the edit bar's move-to
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(Util.INTERVAL + 100);
        home[0].findViewById(R.id.tv_folder_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.search_edit_id)).setText(favs);
        findText(name.getWindow().getDecorView(), APP.getString(R.string.btn_ok)).performClick();
        BookImageView cell = null;
        for (int i = 0; i < 50 && cell == null; i++) {
            Thread.sleep(20); // moved on a worker thread, then the shelf reloads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            cell = folderCell(grid, favs);
        }
        assertEquals(ShelfMode.Normal, ShelfItemManager.getInstance().getMode());

        Thread.sleep(Util.INTERVAL + 100);
        grid.performItemClick(cell, grid.getFirstVisiblePosition() + grid.indexOfChild(cell), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGridFolder opened = ReflectionHelpers.callInstanceMethod(shelf, "getCurrentFolder");
        assertEquals(favs, opened.getFolderName());
        assertEquals(2, opened.getAdapter().getCount());
    }

    @Test
    public void aMoveThroughThePanelLeavesTheShelfInNormalModeReadyForTheNextMove() throws Exception {
        File a = folder.newFile("tfa-" + System.nanoTime() + ".txt");
        File c = folder.newFile("tfc-" + System.nanoTime() + ".txt");
        String name = shelve(a);
        shelve(c);
        String favs = "Favs" + ++folders;
        intoFolder(favs, c);
        ActivityBookShelf[] home = new ActivityBookShelf[1];
        BaseFAVFragment shelf = gridShelf(home);
        shelf.onShelfItemClick(ShelfMode.Edit_Normal, new BookImageView(home[0]), null);
        tap(ReflectionHelpers.getField(shelf, "gridBookShelf"), name);
        shelf.onEditBarClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView targets = home[0].findViewById(R.id.floder_only_grid_view);
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            View target = targets.getAdapter().getView(i, null, targets);
            if (favs.equals(((BookImageView) target).getItemKey())) targets.performItemClick(target, i, 0);
        }
        for (int i = 0; i < 50 && ShelfItemManager.getInstance().getMode() != ShelfMode.Normal; i++) {
            Thread.sleep(20); // moved on a worker thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        }
        assertEquals(ShelfMode.Normal, ShelfItemManager.getInstance().getMode());
        assertEquals(0, ShelfItemManager.getInstance().getSize());
        assertFalse(shelf.isTouchIntercepted()); // the switch has ended: the next move is taken
        Dialog moved = ShadowDialog.getLatestDialog();
        Thread.sleep(Util.INTERVAL + 100);
        ((View) ReflectionHelpers.getField(shelf, "addButton")).performClick(); // and the panel's new folder
        assertNotSame(moved, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the bars slide out
        shelf.onShelfItemClick(ShelfMode.Normal, null, null); // as removing a book later does
    }

    @Test
    public void aBookSelectedInAFolderCountsOnItAndIsOfferedTheShelfAndTheOtherFoldersOnly() throws Exception {
        File a = folder.newFile("tfa-" + System.nanoTime() + ".txt");
        File b = folder.newFile("tfb-" + System.nanoTime() + ".txt");
        File c = folder.newFile("tfc-" + System.nanoTime() + ".txt");
        shelve(a);
        shelve(b);
        shelve(c);
        String favs = "Favs" + ++folders, other = "Other" + ++folders;
        intoFolder(favs, a, b);
        intoFolder(other, c);
        ActivityBookShelf[] home = new ActivityBookShelf[1];
        BaseFAVFragment shelf = gridShelf(home);
        ViewGridBookShelf grid = ReflectionHelpers.getField(shelf, "gridBookShelf");

        shelf.onShelfItemClick(ShelfMode.Edit_Normal, new BookImageView(home[0]), null);
        BookImageView cell = folderCell(grid, favs);
        Thread.sleep(Util.INTERVAL + 100);
        grid.performItemClick(cell, grid.getFirstVisiblePosition() + grid.indexOfChild(cell), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGridFolder opened = ReflectionHelpers.callInstanceMethod(shelf, "getCurrentFolder");
        Thread.sleep(Util.INTERVAL + 100);
        opened.dragPosition = 0; // the touch that starts a tap
        opened.performItemClick(opened.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, folderCell(grid, favs).selectedCount);

        shelf.onEditBarClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView targets = home[0].findViewById(R.id.floder_only_grid_view);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            offered.add(((BookImageView) targets.getAdapter().getView(i, null, targets)).getItemKey());
        }
        assertTrue(offered.toString(), offered.contains(APP.getString(R.string.bksh_all_class)));
        assertTrue(offered.toString(), offered.contains(other));
        assertFalse(offered.toString(), offered.contains(favs));
    }

    @Test
    public void draggingTheLastBookOutOfAFolderRemovesTheFolder() throws Exception {
        File a = folder.newFile("tfa-" + System.nanoTime() + ".txt");
        shelve(a);
        String favs = "Favs" + ++folders;
        intoFolder(favs, a);
        ActivityBookShelf[] home = new ActivityBookShelf[1];
        BaseFAVFragment shelf = gridShelf(home);
        ViewGridBookShelf grid = ReflectionHelpers.getField(shelf, "gridBookShelf");
        BookImageView cell = folderCell(grid, favs);
        Thread.sleep(Util.INTERVAL + 100);
        grid.performItemClick(cell, grid.getFirstVisiblePosition() + grid.indexOfChild(cell), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGridFolder opened = ReflectionHelpers.callInstanceMethod(shelf, "getCurrentFolder");

        // the book dragged above the folder's grid: the grid hands it to its drop listener
        DropListener drop = ReflectionHelpers.getField(opened, "dropListener");
        drop.onDrop(((BookImageView) opened.getChildAt(0)).getBook(0), new BookDragView(home[0]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(DBAdapter.getInstance().queryShelfItemAllClass().contains(favs));
    }

    @Test
    public void aSortByTimeAfterASortByNameIsTakenOnceTheFirstHasEnded() throws Exception {
        shelve(folder.newFile("tsort-" + System.nanoTime() + ".txt"));
        BaseFAVFragment shelf = gridShelf(new ActivityBookShelf[1]);
        ProgressDialogHelper progress = ReflectionHelpers.getField(shelf, "progressDialog");
        for (int item : new int[]{1, 4}) { // the menu's sort by name, then by time
            ReflectionHelpers.callInstanceMethod(shelf, "sortShelf", ReflectionHelpers.ClassParameter.from(int.class, item));
            assertTrue("sort " + item + " not taken", progress.isDialogProgressShown());
            for (int i = 0; i < 100 && progress.isDialogProgressShown(); i++) {
                Thread.sleep(20); // sorted on a worker thread
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(progress.isDialogProgressShown());
        }
        assertEquals(3, ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode);
    }

    @Test
    public void doneAndADeleteThroughTheCheckDialogLeaveTheShelfInNormalModeWithNeitherBar() throws Exception {
        File a = folder.newFile("tda-" + System.nanoTime() + ".txt");
        File b = folder.newFile("tdb-" + System.nanoTime() + ".txt");
        Files.write(a.toPath(), "one\n".getBytes("UTF-8"));
        Files.write(b.toPath(), "two\n".getBytes("UTF-8"));
        String first = shelve(a), second = shelve(b);
        ActivityBookShelf[] home = new ActivityBookShelf[1];
        BaseFAVFragment shelf = gridShelf(home);
        ViewGridBookShelf grid = ReflectionHelpers.getField(shelf, "gridBookShelf");
        while (shadowOf(home[0]).getNextStartedActivity() != null) ; // the gender pick of a first start

        for (String name : new String[]{first, second}) {
            BookImageView cover = cover(grid, name); // the long press on the cover: edit mode, both bars shown
            grid.getOnItemLongClickListener().onItemLongClick(grid, cover, grid.getFirstVisiblePosition() + grid.indexOfChild(cover), 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(home[0].findViewById(R.id.Id_edit_done).isShown());
            Thread.sleep(Util.INTERVAL + 100);
            if (name.equals(first)) {
                home[0].findViewById(R.id.Id_edit_done).performClick();
            } else { // delete through the check dialog
                home[0].findViewById(R.id.delete_view).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                dialog.findViewById(R.id.Id_dialog_check_iv).performClick();
                findText(dialog.getWindow().getDecorView(), APP.getString(R.string.btn_ok)).performClick();
                for (int i = 0; i < 100 && ShelfItemManager.getInstance().getMode() != ShelfMode.Normal; i++) {
                    Thread.sleep(20); // deleted on a worker thread, which then tells the shelf (202)
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the bars slide out
            assertEquals(ShelfMode.Normal, ShelfItemManager.getInstance().getMode());
            assertFalse(home[0].findViewById(R.id.Id_edit_done).isShown());
            View editBar = ReflectionHelpers.getField(shelf, "editBottomLayout");
            assertTrue(editBar == null || !editBar.isShown());
        }
        assertFalse(b.exists());
        tap(grid, first);
        assertEquals(a.getPath(), shadowOf(home[0]).getNextStartedActivity().getStringExtra(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH));
    }

    @Test
    public void theTitleBarsGameButtonDoesNotAlsoOpenTheSignEntrance() throws Exception {
        ActivityBookShelf[] home = new ActivityBookShelf[1];
        BaseFAVFragment shelf = gridShelf(home);
        shelf.mPresenter.getEntranceData().url = "https://sign.example/index"; // as the sign data gives it
        View game = new View(home[0]);
        game.setTag(BaseShelfTitleBar.TAG_ITEM_3);
        Thread.sleep(Util.INTERVAL + 100);
        ((BaseShelfTitleBar) ReflectionHelpers.getField(shelf, "shelfTitleBar")).onClick(game);
        shadowOf(Looper.getMainLooper()).idle();
        // the game's page is on top, not the sign entrance's page opened after it
        assertEquals("pluginwebdiff_djad", home[0].getCoverFragmentManager().getTopFragment().getArguments().getString("pluginId"));
    }
}

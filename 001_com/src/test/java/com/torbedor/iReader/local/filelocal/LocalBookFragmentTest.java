package com.torbedor.iReader.local.filelocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.local.fileindex.FileIndexAdapter;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The local-files screen, opened over the home screen: its folder page lists and imports book files. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookFragmentTest {

    /** The file names the folder page's list holds (letter headers left out). */
    private static List<String> listed(View v) {
        List<String> names = new ArrayList<>();
        if (v instanceof FileLocalListView) {
            android.widget.ListAdapter shown = ((FileLocalListView) v).getAdapter();
            // The list wraps its adapter in a HeaderViewListAdapter when it has headers or
            // footers; it is unwrapped to reach FileListAdapter.
            if (shown instanceof android.widget.HeaderViewListAdapter) {
                shown = ((android.widget.HeaderViewListAdapter) shown).getWrappedAdapter();
            }
            FileListAdapter adapter = (FileListAdapter) shown;
            // The adapter or its items can be null before the first scan ends; that counts as an
            // empty list.
            if (adapter != null && adapter.getItems() != null) {
                for (FileItem item : adapter.getItems()) {
                    if (!item.isLabel()) names.add(item.mFileName);
                }
            }
        } else if (v instanceof ViewGroup) {
            // Collects from every FileLocalListView anywhere below v.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) names.addAll(listed(((ViewGroup) v).getChildAt(i)));
        }
        return names;
    }

    private static View withText(View v, String text) {
        // contentEquals compares against the TextView's CharSequence, which need not be a String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the screen over the home screen on the folder page of dir, once the folder is listed. */
    private static LocalBookFragment openOn(File dir) throws Exception {
        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        LocalBookFragment local = new LocalBookFragment();
        Bundle args = new Bundle();
        // Tab 1 opens the folder page on the given path; the scan test below uses tab 0.
        args.putInt("tab", 1);
        args.putString("Path", dir.getAbsolutePath());
        local.setArguments(args);
        home.getCoverFragmentManager().startFragment(local);
        // startFragment puts the page on top at once, before anything has been idled.
        assertSame(local, home.getCoverFragmentManager().getTopFragment());
        // At most 100 rounds of 20 ms, about 2 s, ending as soon as the list shows a file.
        for (int i = 0; i < 100 && listed(local.getView()).isEmpty(); i++) {
            Thread.sleep(20); // the folder is scanned on a worker thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        return local;
    }

    private static File folder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "tshelf-local-" + System.nanoTime());
        dir.mkdirs();
        Files.write(new File(dir, "Moon.txt").toPath(), "moon".getBytes("UTF-8"));
        // A non-book file that the folder page must leave out.
        Files.write(new File(dir, "photo.jpg").toPath(), "jpg".getBytes("UTF-8"));
        return dir;
    }

    @Test
    public void folderTabListsTheBookFilesOfTheFolder() throws Exception {
        LocalBookFragment local = openOn(folder());
        // Only the book file is listed; photo.jpg is not.
        assertEquals(Arrays.asList("Moon.txt"), listed(local.getView()));
    }

    /** The folder list, found in the screen's views. */
    private static FileLocalListView list(View v) {
        if (v instanceof FileLocalListView) return (FileLocalListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                FileLocalListView found = list(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aListedRowShowsTheFileName() throws Exception {
        FileLocalListView files = list(openOn(folder()).getView());
        View row = null;
        for (int i = 0; row == null && i < files.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, so this works whether or not the list has
            // been laid out.
            View built = files.getAdapter().getView(i, null, files);
            if (withText(built, "Moon.txt") != null) row = built;
        }
        assertNotNull(row);
        // The name must be visible in the row, not merely present in it.
        assertEquals(View.VISIBLE, withText(row, "Moon.txt").getVisibility());
    }

    @Test
    public void selectAllAndAddToShelfPutsTheFolderBooksOnTheShelf() throws Exception {
        File dir = folder();
        LocalBookFragment local = openOn(dir);

        // Select all, then add to the shelf, then OK in the confirm dialog, the same taps a user
        // makes.
        withText(local.getView(), APP.getString(R.string.public_select_all)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(local.getView(), APP.getString(R.string.add_to_bookshelf)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), APP.getString(R.string.btn_ok)).performClick();

        String moon = new File(dir, "Moon.txt").getAbsolutePath();
        // Only the database is polled; the import runs off the main thread, so no idle is needed.
        for (int i = 0; i < 100 && DBAdapter.getInstance().queryBook(moon) == null; i++) {
            Thread.sleep(20); // imported on a worker thread
        }
        assertNotNull(DBAdapter.getInstance().queryBook(moon));
        // Select all still adds only book files.
        assertNull(DBAdapter.getInstance().queryBook(new File(dir, "photo.jpg").getAbsolutePath()));
    }

    @Test
    public void scanTabListsTheBooksOnTheCardAndAddsThemToTheShelf() throws Exception {
        // A folder of its own on the card, so other tests' files can be filtered out of the scan
        // below.
        File dir = new File(Environment.getExternalStorageDirectory(), "tscan-" + System.nanoTime());
        dir.mkdirs();
        File txt = new File(dir, "Star.txt");
        Files.write(txt.toPath(), new byte[20 * 1024]); // the scan drops TXT files under 10 KB
        File epub = new File(dir, "Sun.epub");
        Files.write(epub.toPath(), "epub".getBytes("UTF-8"));
        Files.write(new File(dir, "photo.jpg").toPath(), "jpg".getBytes("UTF-8"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its card in
        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        LocalBookFragment local = new LocalBookFragment();
        Bundle args = new Bundle();
        args.putInt("tab", 0);
        local.setArguments(args);
        home.getCoverFragmentManager().startFragment(local);
        // indexAdapter is private and read by reflection; it is re-read every round because it may
        // be replaced.
        FileIndexAdapter index = ReflectionHelpers.getField(local, "indexAdapter");
        for (int i = 0; i < 100 && index.getItems() == null; i++) {
            Thread.sleep(20); // scanned on a worker thread
            shadowOf(Looper.getMainLooper()).idle();
            index = ReflectionHelpers.getField(local, "indexAdapter");
        }
        List<String> found = new ArrayList<>();
        for (FileIndexItem item : index.getItems()) {
            // The card scan also finds other tests' files, so only this folder's entries count;
            // title rows are skipped.
            if (!item.isTitle() && item.mFilePath.startsWith(dir.getPath())) found.add(item.mFileName);
        }
        // Sorted because the scan's order is not part of the check.
        Collections.sort(found);
        // The 20 KB TXT and the EPUB are found, and photo.jpg is not.
        assertEquals(Arrays.asList("Star.txt", "Sun.epub"), found);

        withText(local.getView(), APP.getString(R.string.public_select_all)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(local.getView(), APP.getString(R.string.add_to_bookshelf)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), APP.getString(R.string.btn_ok)).performClick();
        for (int i = 0; i < 100 && (DBAdapter.getInstance().queryBook(txt.getPath()) == null
                || DBAdapter.getInstance().queryBook(epub.getPath()) == null); i++) {
            Thread.sleep(20); // imported on a worker thread
        }
        assertNotNull(DBAdapter.getInstance().queryBook(txt.getPath()));
        assertNotNull(DBAdapter.getInstance().queryBook(epub.getPath()));
    }

    /** The names of the books whose covers the shelf's grid shows. */
    private static List<String> coversOn(ViewGridBookShelf grid) {
        // Idles a full second of main-looper time so delayed shelf refreshes run before the grid
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cover = grid.getChildAt(i);
            // A cover with no book at index 0 is skipped.
            if (cover instanceof BookImageView && ((BookImageView) cover).getBook(0) != null) {
                names.add(((BookImageView) cover).getBook(0).bookName);
            }
        }
        return names;
    }

    /** Shelf menu, local import, select all, add to the shelf, OK, and back to the shelf once the books are in. */
    private static void importFromTheShelf(ActivityBookShelf home, File... books) throws Exception {
        Thread.sleep(Util.INTERVAL + 100); // a tap comes no sooner than the quick-click interval after the one before
        home.findViewById(R.id.Id_shelf_menu_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(Util.INTERVAL + 100);
        // The local-import entry lives in the menu dialog the previous tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.Id_shelf_menu_local).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The local-import tap leaves the import page on top of the cover fragments.
        LocalBookFragment local = (LocalBookFragment) home.getCoverFragmentManager().getTopFragment();
        for (int i = 0; i < 100 && ((FileIndexAdapter) ReflectionHelpers.getField(local, "indexAdapter")).getItems() == null; i++) {
            Thread.sleep(20); // scanned on a worker thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        withText(local.getView(), APP.getString(R.string.public_select_all)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(local.getView(), APP.getString(R.string.add_to_bookshelf)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), APP.getString(R.string.btn_ok)).performClick();
        for (File book : books) {
            for (int i = 0; i < 100 && DBAdapter.getInstance().queryBook(book.getPath()) == null; i++) {
                Thread.sleep(20); // imported on a worker thread
            }
            assertNotNull(DBAdapter.getInstance().queryBook(book.getPath()));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Back starts the page's slide-out; the page leaves only as frames are drawn.
        home.onBackPressed();
        View screen = home.getWindow().getDecorView();
        // A window-sized bitmap for the draws below to paint into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 50 frames of 50 ms, about 2.5 s, until the import page is no longer on top.
        for (int i = 0; i < 50 && home.getCoverFragmentManager().getTopFragment() == local; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas); // the page slides out frame by frame as the screen is drawn
        }
        assertTrue(home.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment);
    }

    @Test
    public void booksImportedFromTheShelfShowOnItWhenTheImportPageCloses() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "timport-" + System.nanoTime());
        dir.mkdirs();
        File star = new File(dir, "Star.txt");
        Files.write(star.toPath(), new byte[20 * 1024]); // the scan drops TXT files under 10 KB
        File sun = new File(dir, "Sun.epub");
        Files.write(sun.toPath(), "epub".getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its card in
        // Both storage permissions are granted before the shelf is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the shelf as a first start (WelcomeActivity) leaves it: covers in a grid
        SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBookShelf.class).putExtra("navPosition", 0);
        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The top fragment is the main tabs, whose current page is the shelf container holding the
        // grid.
        BKShelfContainerFragment shelf = (BKShelfContainerFragment)
                ((MainTabFragment) home.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        // The grid is a private field, read by reflection.
        ViewGridBookShelf grid = ReflectionHelpers.getField(shelf.getCurrentFragment(), "gridBookShelf");

        importFromTheShelf(home, star, sun);
        List<String> shown = coversOn(grid);
        // Names come from the database, so the covers must show the names the import stored.
        assertTrue(shown.toString(), shown.contains(DBAdapter.getInstance().queryBook(star.getPath()).mName));
        assertTrue(shown.toString(), shown.contains(DBAdapter.getInstance().queryBook(sun.getPath()).mName));

        File moon = new File(dir, "Moon.epub");
        Files.write(moon.toPath(), "epub".getBytes("UTF-8"));
        // A second import on the same screen checks that the grid refreshes again, not only the
        // first time.
        importFromTheShelf(home, moon);
        shown = coversOn(grid);
        assertTrue(shown.toString(), shown.contains(DBAdapter.getInstance().queryBook(moon.getPath()).mName));
        SPHelper.getInstance().remove("bookshelf_show_type_is_recycler"); // SPHelper outlives the test's app
    }
}

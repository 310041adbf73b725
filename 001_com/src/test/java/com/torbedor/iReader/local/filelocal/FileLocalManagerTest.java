package com.torbedor.iReader.local.filelocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local-files screen's folder listing and import (the calls LocalBookFragment makes on
 * FileLocalManager: scanDirectory for the folder page, importBooks for "add to shelf").
 */
@RunWith(RobolectricTestRunner.class)
public class FileLocalManagerTest {

    private static File folder(String... files) throws Exception {
        // A nanoTime suffix gives each test its own folder; shelf rows are keyed by path, so
        // folders must not be shared.
        File dir = new File(Environment.getExternalStorageDirectory(), "tshelf-" + System.nanoTime());
        assertTrue(dir.mkdirs());
        for (String name : files) {
            // A name ending in "/" is made as a subfolder; any other name becomes a small text
            // file.
            if (name.endsWith("/")) {
                assertTrue(new File(dir, name).mkdirs());
            } else {
                Files.write(new File(dir, name).toPath(), ("text of " + name).getBytes("UTF-8"));
            }
        }
        return dir;
    }

    private static ArrayList<FileItem> scan(File dir) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ArrayList<FileItem>> result = new AtomicReference<>();
        FileLocalManager.getInstance().scanDirectory(dir.getAbsolutePath(), new Handler(Looper.getMainLooper()),
                new FileScanTask.ScanListener() {
                    @Override public void onScanStart(boolean cancelable) { }
                    @Override public void onItemFound(FileItem item, int count) { }
                    @Override public void onScanFinished(ArrayList<FileItem> items, boolean finished) {
                        result.set(items);
                        done.countDown();
                    }
                }, false);
        // Waits at most 10 s; the countdown in onScanFinished ends the wait early.
        assertTrue("scan did not finish", done.await(10, TimeUnit.SECONDS));
        ArrayList<FileItem> rows = new ArrayList<>();
        for (FileItem item : result.get()) {
            // Letter headers are label items and are dropped, leaving only files and folders.
            if (!item.isLabel()) rows.add(item);
        }
        return rows;
    }

    private static int import_(ArrayList<FileItem> files) throws Exception {
        return import_(files, false);
    }

    private static int import_(ArrayList<FileItem> files, boolean folderAsShelfFolder) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // -1 stays if onImported never reports, though the latch assert fails first in that case.
        int[] count = {-1};
        FileLocalManager.getInstance().importBooks(files, new FileLocalManager.ImportListener() {
            @Override public void onImportStart() { }
            @Override public void onItemAdded(FileItem item) { }
            @Override public void onImported(ArrayList<FileItem> items, int n) {
                count[0] = n;
                done.countDown();
            }
        }, false, folderAsShelfFolder);
        assertTrue("import did not finish", done.await(10, TimeUnit.SECONDS));
        return count[0];
    }

    private static int rowsFor(String path) {
        int n = 0;
        for (BookItem b : DBAdapter.getInstance().queryALLBook()) {
            // Counts rows with exactly this path, so a duplicate import shows up as 2.
            if (path.equals(b.mFile)) n++;
        }
        return n;
    }

    @Test
    public void folderPageListsBookFilesAndFoldersAndMarksTheOnesOnTheShelf() throws Exception {
        // "photo.jpg" is not a book and "notes" has no extension; the expected listing is
        // Moon.txt, Sun.epub and Sub only.
        File dir = folder("Moon.txt", "Sun.epub", "photo.jpg", "notes", "Sub/");
        BookItem onShelf = new BookItem(new File(dir, "Sun.epub").getAbsolutePath());
        onShelf.mName = "Sun";
        // Sun is put on the shelf beforehand, so it is the only row expected to be marked as
        // imported.
        assertTrue(DBAdapter.getInstance().insertBook(onShelf) > 0);

        List<String> names = new ArrayList<>();
        for (FileItem item : scan(dir)) {
            names.add(item.mFileName);
            // The file name is the failure message; mImport must be true for Sun.epub and false
            // for every other row.
            assertEquals(item.mFileName, item.mFileName.equals("Sun.epub"), item.mImport);
        }
        assertEquals(3, names.size());
        assertTrue(names.toString(), names.contains("Moon.txt") && names.contains("Sun.epub") && names.contains("Sub"));
    }

    @Test
    public void addToShelfImportsTheSelectedFilesOnce() throws Exception {
        File dir = folder("Moon.txt", "Star.txt");
        FileItem moon = new FileItem(new File(dir, "Moon.txt"));
        FileItem star = new FileItem(new File(dir, "Star.txt"));
        // Only Moon is selected, so Star must be skipped and the count is 1.
        moon.mSelected = true;
        ArrayList<FileItem> files = new ArrayList<>();
        files.add(moon);
        files.add(star);

        assertEquals(1, import_(files));
        assertTrue(moon.mImport);
        BookItem book = DBAdapter.getInstance().queryBook(moon.getFullPath());
        // The shelf name is the file name without its extension.
        assertEquals("Moon", book.mName);
        assertEquals(0, rowsFor(star.getFullPath()));

        // Moon is selected and imported again; it must still have exactly one row.
        moon.mSelected = true;
        import_(files);
        assertEquals(1, rowsFor(moon.getFullPath()));
    }

    @Test
    public void importingAFolderAsAShelfFolderPutsItsBooksInOneFolder() throws Exception {
        // nanoTime kept below 10^8 gives a short unique name, used both as the directory and as
        // the expected shelf folder.
        String name = "F" + (System.nanoTime() % 100000000L);
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        assertTrue(dir.mkdirs());
        ArrayList<FileItem> files = new ArrayList<>();
        for (String book : new String[]{"Moon.txt", "Star.txt"}) {
            File f = new File(dir, book);
            Files.write(f.toPath(), book.getBytes("UTF-8"));
            FileItem item = new FileItem(f);
            item.mSelected = true;
            files.add(item);
        }

        assertEquals(2, import_(files, true));
        BookshelfSyncManager shelf = BookshelfSyncManager.getInstance();
        // Reloads the shelf from the database, so the import's folder is included.
        shelf.loadShelfData(true);
        int folders = 0;
        for (int i = 0; i < shelf.getListSize(true); i++) {
            BookshelfSyncManager.ShelfEntry entry = shelf.getItemAt(i, true);
            // Only folder entries named after the imported directory are counted; exactly one must
            // exist.
            if (BookshelfSyncManager.isFolder(entry) && name.equals(entry.info.itemClass)) folders++;
        }
        assertEquals(1, folders);
        List<String> inFolder = new ArrayList<>();
        for (BookShelfBook book : shelf.getFolderBooks(name)) inFolder.add(book.filePath);
        assertTrue(inFolder.toString(), inFolder.contains(files.get(0).getFullPath()) && inFolder.contains(files.get(1).getFullPath()));
        // Exactly two, so nothing else was filed into that folder.
        assertEquals(2, inFolder.size());
    }

    @Test
    public void deletingSelectedFilesRemovesThemFromDiskAndShelf() throws Exception {
        File dir = folder("Moon.txt", "Star.txt");
        FileItem moon = new FileItem(new File(dir, "Moon.txt"));
        FileItem star = new FileItem(new File(dir, "Star.txt"));
        moon.mSelected = true;
        star.mSelected = true;
        ArrayList<FileItem> files = new ArrayList<>();
        files.add(moon);
        files.add(star);
        // Both files are imported first, so the delete has shelf rows to remove.
        assertEquals(2, import_(files));

        // Only Moon is marked here; the asserts expect Star to survive, so they need Star left
        // unselected after the import.
        moon.mSelected = true;
        CountDownLatch done = new CountDownLatch(1);
        FileLocalManager.getInstance().deleteFiles(files, new FileLocalManager.DeleteListener() {
            @Override public void onDeleteStart() { }
            @Override public void onDeleted(ArrayList<FileItem> items, int count) { done.countDown(); }
        }, false);
        assertTrue("delete did not finish", done.await(10, TimeUnit.SECONDS));

        assertFalse(moon.mFile.exists());
        assertEquals(0, rowsFor(moon.getFullPath()));
        assertTrue(star.mFile.exists());
        assertEquals(1, rowsFor(star.getFullPath()));
        // Reloads the shelf so the check sees the state after the delete, not a cached list.
        BookshelfSyncManager.getInstance().loadShelfData(true);
        for (BookShelfBook book : BookshelfSyncManager.getInstance().getAllBooks()) {
            assertFalse("still on the shelf", moon.getFullPath().equals(book.filePath));
        }
    }
}

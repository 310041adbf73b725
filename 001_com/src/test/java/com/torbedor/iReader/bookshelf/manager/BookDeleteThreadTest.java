package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.voice.entity.Relation;

import app.relation.RelationDao;
import app.voice.RelationHandler;
import editor.emoticon.db.EmotInfoDao;
import editor.emoticon.db.EmotPackDao;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deleting the books picked in the shelf's edit mode removes them from the shelf. */
@RunWith(RobolectricTestRunner.class)
public class BookDeleteThreadTest {

    private static BookShelfBook onShelf(String path) {
        // The shelf is reloaded from the database on every call, so it reflects the latest inserts
        // and deletes.
        BookshelfSyncManager.getInstance().loadShelfData(true);
        for (BookShelfBook b : BookshelfSyncManager.getInstance().getAllBooks()) {
            if (path.equals(b.filePath)) return b;
        }
        return null;
    }

    private static String addBook(String name) {
        // The returned path is the one the book records, and it is the key the shelf and queryBook
        // are matched on.
        BookItem book = new BookItem("/sdcard/Books/" + name + ".txt");
        book.mName = name;
        assertTrue(DBAdapter.getInstance().insertBook(book) > 0);
        return book.mFile;
    }

    private static void deleteSelected() throws Exception {
        // Events go to a separate thread, so the latch can be awaited here without idling the main
        // looper.
        HandlerThread thread = new HandlerThread("delete-events");
        thread.start();
        CountDownLatch finished = new CountDownLatch(1);
        Handler events = new Handler(thread.getLooper(), msg -> {
            // Only message 202 ends the wait; every other message is consumed and ignored.
            if (msg.what == 202) finished.countDown();
            return true;
        });
        new BookDeleteThread(events, false).begin();
        // The test fails if 202 has not arrived within 10 s.
        assertTrue("delete did not finish", finished.await(10, TimeUnit.SECONDS));
        thread.quit();
    }

    @Test
    public void deletesTheSelectedBooksOnly() throws Exception {
        // nanoTime keeps the names unique, since the database is shared by every test in the run.
        String gone = addBook("tshelf-del-" + System.nanoTime());
        String kept = addBook("tshelf-keep-" + System.nanoTime());
        // The delete acts on the selection, so it is cleared first and then holds only the book to
        // remove.
        ShelfItemManager.getInstance().clear();
        assertTrue(ShelfItemManager.getInstance().addItem(onShelf(gone)));

        deleteSelected();

        assertNull(DBAdapter.getInstance().queryBook(gone));
        assertNull("still on the shelf", onShelf(gone));
        assertNotNull(onShelf(kept));
        assertFalse(ShelfItemManager.getInstance().getItemCount() > 0);
    }

    @Test
    public void deletingABookDropsTheRelationCachedForIt() throws Exception {
        // The test requires both emoticon tables to exist before the delete runs.
        assertTrue(DBAdapter.getInstance().isTBExist(EmotPackDao.getInstance().getTableName()));
        assertTrue(DBAdapter.getInstance().isTBExist(EmotInfoDao.getInstance().getTableName()));
        BookItem book = new BookItem("/sdcard/Books/tshelf-rel-" + System.nanoTime() + ".txt");
        book.mBookID = 4711;
        assertTrue(DBAdapter.getInstance().insertBook(book) > 0);
        Relation relation = new Relation();
        relation.bookId = 4711;
        relation.relationType = RelationHandler.TYPE_LISTEN;
        relation.time = System.currentTimeMillis();
        RelationDao.getInstance().insert(relation);
        assertNotNull(RelationDao.getInstance().query(4711, RelationHandler.TYPE_LISTEN));
        ShelfItemManager.getInstance().clear();
        assertTrue(ShelfItemManager.getInstance().addItem(onShelf(book.mFile)));

        deleteSelected();

        assertNull(RelationDao.getInstance().query(4711, RelationHandler.TYPE_LISTEN));
    }

    @Test
    public void deletingTheLastBooksOfAFolderRemovesTheFolder() throws Exception {
        // The modulo keeps the name to at most nine characters: "D" followed by up to 8 digits,
        // e.g. D12345678.
        String folder = "D" + (System.nanoTime() % 100000000L);
        ShelfItemManager.getInstance().clear();
        for (String name : new String[]{"a", "b"}) {
            BookItem book = new BookItem("/sdcard/" + folder + "/" + name + ".txt");
            book.mClass = folder;
            assertTrue(DBAdapter.getInstance().localInsertBook(book, 3) > 0);
            assertTrue(ShelfItemManager.getInstance().addItem(onShelf(book.mFile)));
        }

        deleteSelected();

        BookshelfSyncManager shelf = BookshelfSyncManager.getInstance();
        shelf.loadShelfData(true);
        // No entry left on the shelf may carry the folder's class.
        for (int i = 0; i < shelf.getListSize(true); i++) {
            BookshelfSyncManager.ShelfEntry entry = shelf.getItemAt(i, true);
            assertFalse("empty folder left on the shelf", entry != null && entry.info != null && folder.equals(entry.info.itemClass));
        }
    }
}

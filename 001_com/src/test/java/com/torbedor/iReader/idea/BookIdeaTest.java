package com.torbedor.iReader.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.ReaderTestSetup;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.idea.PercentIdeaDao;

/**
 * Ideas (notes) of a store book: the idea editor publishes one to the open reader, which stores
 * it; the plugin's delete (PluginRely.deleteIdea) removes it again, and its cloud delete
 * (PluginRely.deleteIdea2) removes it once the cloud confirms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTestSetup.EngineCore.class)
public class BookIdeaTest {

    static final int BOOK_ID = 31401;
    static final int OTHER_BOOK_ID = 31402;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String savedCloudDel;
    /** What the cloud answers to a delete: "0" done, anything else refused. */
    private volatile String cloudStatus = "0";

    @Before
    public void setUp() throws Exception {
        ReaderTestSetup.EngineCore.reset();
        ReaderTestSetup.roomOnDisk();
        // The cloud's delete service, told of deleted ideas.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ("{\"status\":\"" + cloudStatus + "\",\"msg\":\"\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        savedCloudDel = URL.URL_CLOUD_DEL;
        URL.URL_CLOUD_DEL = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/cloud/del";
    }

    @After
    public void tearDown() {
        // Closing the reader takes its receivers away again.
        if (readerScreen != null) {
            readerScreen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        URL.URL_CLOUD_DEL = savedCloudDel;
        Account.getInstance().logout(false);
        Account.getInstance().updateUserName("", "");
        server.stop(0);
    }

    private BookItem shelfBook(String name, int bookId) throws Exception {
        File txt = ReaderTestSetup.txtBook(folder, name);
        BookItem item = new BookItem(txt.getPath());
        item.mBookID = bookId;
        item.mType = 1;
        item.mID = DBAdapter.getInstance().insertBook(item);
        return item;
    }

    private ActivityController<Activity_BookBrowser_TXT> readerScreen;

    private BookBrowserFragment openReader(BookItem item) {
        readerScreen = ReaderTestSetup.openFromShelf(item.mFile);
        return readerScreen.get().getBookBrowserFragment();
    }

    /** What the idea editor broadcasts when an idea on a paragraph is published. */
    private static void publishIdea(int bookId, String unique, String content) {
        Intent intent = new Intent("dj.action.topic.paragraph.idea.publish");
        intent.putExtra("param_comment_book_id", String.valueOf(bookId));
        intent.putExtra("param_comment_chap_id", 1);
        intent.putExtra("param_paragraph_id", 3);
        intent.putExtra("param_comment_content", content);
        intent.putExtra("param_comment_idea_unique", unique);
        intent.putExtra("ideaPosStart", "s-" + unique);
        intent.putExtra("ideaPosEnd", "e-" + unique);
        intent.putExtra("summary", "正文。");
        PluginRely.sendLocalBroadcastSync(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> remarks(List<? extends LocalIdeaBean> ideas) {
        List<String> remarks = new ArrayList<>();
        for (LocalIdeaBean idea : ideas) {
            remarks.add(idea.unique + ":" + idea.remark);
        }
        return remarks;
    }

    @Test
    public void publishedIdeaIsKeptForTheBookAndTheDeleteRemovesIt() throws Exception {
        BookBrowserFragment reader = openReader(shelfBook("a.txt", BOOK_ID));

        publishIdea(BOOK_ID, "idea-1", "好句");
        assertEquals(List.of("idea-1:好句"), remarks(reader.book.getIdeas()));

        // The plugin passes the note type (2, a paragraph idea), the book id and the idea's key.
        PluginRely.deleteIdea(2, BOOK_ID, "idea-1");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(reader.book.getIdeas().isEmpty());
        assertTrue(DBAdapter.getInstance().queryHighLightsList(reader.book.getBookItem().mID).isEmpty());
    }

    @Test
    public void deletingAnIdeaOfAnotherBookRemovesThatOneAndLeavesTheOpenBooksIdea() throws Exception {
        BookItem other = shelfBook("b.txt", OTHER_BOOK_ID);
        BookHighLight otherIdea = new BookHighLight();
        otherIdea.bookId = other.mID;
        otherIdea.remark = "另一本";
        otherIdea.unique = "idea-b";
        DBAdapter.getInstance().insertHighLight(otherIdea);
        BookBrowserFragment reader = openReader(shelfBook("a.txt", BOOK_ID));
        publishIdea(BOOK_ID, "idea-a", "好句");

        PluginRely.deleteIdea(2, OTHER_BOOK_ID, "idea-b");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DBAdapter.getInstance().queryHighLightsList(other.mID).isEmpty());
        assertEquals(List.of("idea-a:好句"), remarks(reader.book.getIdeas()));
    }

    @Test
    public void percentIdeaDeletedWithNoReaderOpenIsDeletedInTheCloudToo() throws Exception {
        AtomicInteger cloudDeletes = new AtomicInteger();
        server.createContext("/api/cloud/del", ex -> {
            cloudDeletes.incrementAndGet();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        PercentIdeaBean idea = new PercentIdeaBean();
        idea.bookId = BOOK_ID;
        idea.remark = "好句";
        idea.unique = "idea-p";
        PercentIdeaDao.getInstance().insert(idea);

        PluginRely.deleteIdea(3, BOOK_ID, "idea-p");
        waitFor(() -> cloudDeletes.get() > 0);

        assertFalse(PercentIdeaDao.getInstance().existsByUniqueCheck("idea-p"));
        assertEquals(1, cloudDeletes.get());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10); // the cloud request runs off the main thread
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void ideaDeletedInTheCloudLeavesTheOpenBookOnceTheCloudConfirms() throws Exception {
        Account.getInstance().updateUserName("cloud7", "1"); // the cloud holds a signed-in user's ideas
        BookBrowserFragment reader = openReader(shelfBook("a.txt", BOOK_ID));
        publishIdea(BOOK_ID, "idea-c", "好句");

        ShadowToast.reset();
        PluginRely.deleteIdea2(2, BOOK_ID, "idea-c");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(reader.getString(R.string.delete_bookNote_SUCC), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.book.getIdeas().isEmpty());
    }

    @Test
    public void ideaTheCloudRefusesToDeleteStaysWithTheBook() throws Exception {
        cloudStatus = "1";
        Account.getInstance().updateUserName("cloud7", "1");
        BookBrowserFragment reader = openReader(shelfBook("a.txt", BOOK_ID));
        publishIdea(BOOK_ID, "idea-d", "好句");

        ShadowToast.reset();
        PluginRely.deleteIdea2(2, BOOK_ID, "idea-d");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(reader.getString(R.string.delete_bookNote_FAIL), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("idea-d:好句"), remarks(reader.book.getIdeas()));
    }
}

package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first start: launcher, privacy agreement, the gender pick (its preset books from a local
 * server), then the home screen with its tabs, the shelf first.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private HttpServer server;
    private String savedUrl;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/get/book/classfy/v5400", ex -> {
            byte[] b = ("{\"code\":0,\"body\":{\"bookList\":[{\"bookId\":11000,\"bookType\":1,"
                    + "\"bookName\":\"Preset\"}]}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        savedUrl = URL.URL_GET_BOOK_CLASSFY_V5400;
        URL.URL_GET_BOOK_CLASSFY_V5400 = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/get/book/classfy/v5400?";
    }

    @After
    public void stopServer() {
        URL.URL_GET_BOOK_CLASSFY_V5400 = savedUrl;
        server.stop(0);
    }

    private static void settle() throws InterruptedException {
        // init runs on background threads and posts back to the main looper
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static Intent nextStarted(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            // the pick goes on no sooner than its minimum wait, a delayed message on the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        return next;
    }

    @Test
    public void firstStartAsksPrivacyThenTheGenderPickThenOpensTheHomeTabs() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        privacy.findViewById(R.id.Id_privacy_agree).performClick();
        settle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SelectBookActivity.class.getName(), next.getComponent().getClassName());
        // the welcome screen stays under the pick (WelcomeActivity's case 15)
        assertFalse(welcome.isFinishing());
        // the start put the reader's fee page templates in the cover folder
        assertTrue(new File(PATH.getCoverDir() + "order_711.xhtml").exists());

        SelectBookActivity pick = Robolectric.buildActivity(SelectBookActivity.class, next).setup().get();
        settle();
        pick.findViewById(R.id.id_male_name).performClick();
        next = nextStarted(pick);
        assertNotNull("the pick did not go on", next);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        assertTrue(pick.isFinishing());
        assertEquals(1, SPHelper.getInstance().getInt("UserGender", -1));
        boolean preset = false;
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            preset |= book.mBookID == 11000;
        }
        assertTrue("the server's preset book is not on the shelf", preset);

        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class, next).setup().get();
        settle();
        MainTabFragment tabs = (MainTabFragment) home.getCoverFragmentManager().getTopFragment();
        assertNotNull(tabs.getCurrentFragment());
        assertTrue(tabs.getFragmentAt(0) instanceof BKShelfContainerFragment);
    }
}

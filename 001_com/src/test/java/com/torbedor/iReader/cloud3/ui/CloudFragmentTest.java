package com.torbedor.iReader.cloud3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.vellelor.iReaderFree.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import app.cloud.CloudBookDao;
import app.cloud.db.CloudBookDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cloud shelf, opened through the app's page route, lists the account's cloud books. */
@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    private HttpServer server;
    private String savedList, savedAlbums, savedCover;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the book-list sync answers one more book, zlib-packed as the server sends it
        server.createContext("/api/cloudbooklist/all", ex -> {
            String json = "{\"res\":{\"topTip\":\"\",\"bottomTip\":\"\",\"bookList\":[{\"bookid\":202,"
                    + "\"name\":\"Server Book\",\"author\":\"Sam\",\"ctime\":\"2024-01-02 03:04:05\",\"type\":0}]}}";
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
                z.write(json.getBytes(StandardCharsets.UTF_8));
            }
            ex.sendResponseHeaders(200, packed.size());
            try (OutputStream out = ex.getResponseBody()) {
                out.write(packed.toByteArray());
            }
        });
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        savedList = URL.URL_CLOUDBOOKLIST_ALL;
        savedAlbums = URL.URL_VOICE_ASSET_LIST;
        savedCover = URL.URL_COVER_DOWNLOAD;
        URL.URL_CLOUDBOOKLIST_ALL = base + "/api/cloudbooklist/all";
        URL.URL_VOICE_ASSET_LIST = base + "/api/voice/asset/list?pk=client";
        URL.URL_COVER_DOWNLOAD = base + "/api/cover/download?bid=";
    }

    @After
    public void stop() {
        server.stop(0);
        URL.URL_CLOUDBOOKLIST_ALL = savedList;
        URL.URL_VOICE_ASSET_LIST = savedAlbums;
        URL.URL_COVER_DOWNLOAD = savedCover;
        Account.getInstance().logout(false);
        Account.getInstance().updateUserName("", ""); // logout keeps the name, which picks the cloud table
        CloudBookDao.getInstance().release();
    }

    /** Titles of the rows the book page's list shows. */
    private static List<String> shownTitles(CloudFragment cloud) {
        List<String> titles = new ArrayList<>();
        ListView list = cloud.getCurrentListView();
        if (list.getVisibility() != View.VISIBLE) {
            return titles;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.cloud_item_title);
            if (title != null) titles.add(title.getText().toString());
        }
        Collections.sort(titles);
        return titles;
    }

    private static CloudFragment open() throws Exception {
        // from a screen without a fragment stack the route starts the cloud shelf in a container screen
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(EntranceHelper.openCloud(from));
        Intent started = shadowOf(from).getNextStartedActivity();
        ActivityContainer screen = Robolectric.buildActivity(ActivityContainer.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CloudFragment cloud = (CloudFragment) screen.getCoverFragmentManager().getTopFragment();
        for (int i = 0; i < 150 && shownTitles(cloud).isEmpty(); i++) {
            Thread.sleep(20); // the sync and the list query run off the main thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        return cloud;
    }

    private static void saveLocalBook() {
        CloudBook local = new CloudBook();
        local.mBookId = 101;
        local.mFileName = "Local Book";
        local.mAuthor = "Lee";
        local.mUpdateTime = 1700000000000L;
        CloudBookDao.getInstance().saveBooks(Collections.singletonList(local));
    }

    @Test
    public void signedInShelfShowsTheStoredBooksAndTheSyncedOnes() throws Exception {
        Account.getInstance().updateUserName("cloud7", "1");
        saveLocalBook();

        CloudFragment cloud = open();

        assertEquals(Arrays.asList("Local Book", "Server Book"), shownTitles(cloud));
    }

    @Test
    public void signedOutShelfLeavesTheSyncAndShowsTheStoredBooks() throws Exception {
        saveLocalBook();

        CloudFragment cloud = open();

        assertEquals(Arrays.asList("Local Book"), shownTitles(cloud));
    }

    @Test
    public void aReplacedStoredBookIsKeptUnderItsNewId() {
        Account.getInstance().updateUserName("cloud7", "1");
        saveLocalBook();
        CloudBook renamed = new CloudBook();
        renamed.mBookId = 303;
        renamed.mFileName = "Renamed Book";

        CloudBookDatabase.getInstance().replaceBook(101, renamed);

        List<String> stored = new ArrayList<>();
        List<CloudBook> books = CloudBookDatabase.getInstance().getVisibleBooks();
        if (books != null) {
            for (CloudBook book : books) stored.add(book.mBookId + " " + book.getBookName());
        }
        assertEquals(Arrays.asList("303 Renamed Book"), stored);
    }
}

package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Opening a store book asks the server whether the user may comment on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTestSetup.EngineCore.class)
public class CommentAuthorityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static HttpServer server;
    /**
     * Server threads add to this list while the test thread iterates over it, hence a
     * copy-on-write list.
     */
    private static final List<URI> asked = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI());
            // Every path gets the same reply: code 0 with an empty body.
            byte[] b = "{\"code\":0,\"body\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        // The test relies on the app sending its requests to this property's base while the class
        // runs; it is cleared again after the class.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("ireader.server");
        server.stop(0);
    }

    @Test
    public void openingAStoreBookAsksTheCommentAuthorityWithTheBookIdAsAParameter() throws Exception {
        ReaderTestSetup.EngineCore.reset();
        ReaderTestSetup.roomOnDisk();
        File txt = ReaderTestSetup.txtBook(folder, "store.txt");
        BookItem item = new BookItem(txt.getPath());
        item.mBookID = 11728;
        item.mType = 1;
        DBAdapter.getInstance().insertBook(item);

        ReaderTestSetup.openFromShelf(txt.getPath());
        URI request = null;
        // Up to 200 rounds of 20 ms, about four seconds.
        for (int i = 0; i < 200 && request == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (URI uri : asked) {
                if (uri.getPath().startsWith("/api/comment/authority")) {
                    request = uri;
                }
            }
        }

        assertEquals("/api/comment/authority", request.getPath());
        // With "&" put in front, bid must be a whole parameter that another one follows:
        // "bid=11728&x=1" becomes "&bid=11728&x=1" and matches, but a query ending in bid=11728
        // does not.
        assertTrue(request.getQuery(), ("&" + request.getQuery()).contains("&bid=11728&"));
    }
}

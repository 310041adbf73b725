package com.torbedor.iReader.cartoon.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A comic chapter's head (its page list) is fetched from the URL the fee answer names, and its pages show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CartoonHeadDownloadTest.HeaderFile.class)
public class CartoonHeadDownloadTest {

    /** The chapter head as the engine decodes it: chapter 1 of comic 5001 with two pages. */
    private static final String HEAD = "{\"bookID\":\"5001\",\"bookName\":\"Moon\",\"chapID\":1,\"chapName\":\"Dawn\","
            + "\"pageList\":[{\"index\":1,\"type\":\"<server>/page/1\",\"url\":\"p1\",\"width\":600,\"height\":800},"
            + "{\"index\":2,\"type\":\"<server>/page/2\",\"url\":\"p2\",\"width\":600,\"height\":800}]}";

    /** Stands in for the engine's header decoding: the downloaded head file is the header. */
    @Implements(cartcore.class)
    public static class HeaderFile {
        /**
         * The downloaded head file is read back as UTF-8 text, so the parser sees exactly the JSON
         * the server sent.
         */
        @Implementation
        protected static String decodeHeader(String path) throws IOException {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        }
    }

    private HttpServer server;
    private String savedFeeUrl;
    /**
     * Server handler threads add to this list while the test thread reads it, so it needs a
     * concurrent list.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The app keeps its current screen in a static field, so a screen left from an earlier
        // test is cleared first.
        APP.setCurrActivity(null);
        // Port 0 takes any free port, so the base URL is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            asked.add(path);
            // The fee answer points DownloadUrl at the head path, and the head path answers HEAD
            // with its <server> placeholder filled in. Every other path gets "{}".
            String body = path.startsWith("/api/chap/fee")
                    ? "{\"Data\":{\"Charging\":{\"FeeType\":-1},\"DownloadInfo\":{\"FileId\":5001,\"DownloadUrl\":\""
                    + base + "/cartoonhead/5001/1\"}}}"
                    : path.startsWith("/cartoonhead/") ? HEAD.replace("<server>", base)
                    : "{}";
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        // URL_CHAP_FEE is static; the saved value is put back in stopServer so later tests see the
        // usual address.
        savedFeeUrl = URL.URL_CHAP_FEE;
        URL.URL_CHAP_FEE = base + "/api/chap/fee?cid=";
    }

    @After
    public void stopServer() {
        URL.URL_CHAP_FEE = savedFeeUrl;
        server.stop(0);
    }

    /** The pages of chapter 1 that the reader's list shows. */
    private static int chapterPages(AdapterView<?> pages) {
        int count = 0;
        // Before the reader sets an adapter, the count stays 0.
        for (int i = 0; pages.getAdapter() != null && i < pages.getAdapter().getCount(); i++) {
            Object item = pages.getAdapter().getItem(i);
            // Only Page items of chapter 1 count; any other item is skipped.
            CartoonPaintHead head = item instanceof CartoonPaintHead.Page ? ((CartoonPaintHead.Page) item).paintHead : null;
            if (head != null && head.mChapID == 1) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void openedComicShowsThePagesOfTheHeadTheFeeAnswerNames() throws Exception {
        // The reader reads the comic's chapter list from this local file, so it is written before
        // the comic opens.
        File list = new File(PATH.getPaintListPath("5001"));
        list.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(list)) {
            out.write(("{\"attr\":{\"bookId\":\"5001\",\"displayName\":\"\",\"bookName\":\"Moon\",\"totalcp\":2,"
                    + "\"author\":\"Ann\",\"cs\":\"Y\",\"version\":1},\"freecp\":[1],"
                    + "\"chapters\":[{\"id\":1,\"chapterName\":\"Dawn\"},{\"id\":2,\"chapterName\":\"Dusk\"}]}")
                    .getBytes("UTF-8"));
        }
        CartoonUtil.openCartoon(5001, 1, 1, false, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ActivityCartoon> screen = Robolectric.buildActivity(ActivityCartoon.class, intent).setup();
        // The head download runs off the main thread: up to 500 × 10 ms, about 5 s, of idling the
        // looper until the server sees the head request.
        for (int i = 0; i < 500 && !asked.contains("/cartoonhead/5001/1"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On failure the message lists every path the server was asked for.
        assertTrue(asked.toString(), asked.contains("/cartoonhead/5001/1"));
        AdapterView<?> pages = screen.get().findViewById(R.id.cartoon_content_lv);
        // Up to another 300 × 10 ms, about 3 s, for the list to fill with the parsed pages.
        for (int i = 0; i < 300 && chapterPages(pages) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Both pages are 800 high, below the 1000 slice height, so they show as exactly 2 entries.
        assertEquals(2, chapterPages(pages));
        // The screen is torn down so it does not stay current for the next test.
        screen.pause().stop().destroy();
    }
}

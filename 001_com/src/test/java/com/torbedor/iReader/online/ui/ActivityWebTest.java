package com.torbedor.iReader.online.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannel;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ReaderTestSetup;
import com.torbedor.iReader.ui.fragment.WebFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Mine → help opens the help page of the app's server in ActivityWeb, with the JS bridge on it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebTest {

    /** What the help page's script sends to the bridge: open the book-list channel. */
    private static final String COMMAND = "{\"Enable\":\"booklist\",\"Action\":\"BookListChannel\"}";

    private HttpServer server;
    private String savedBase;
    private String savedHelp;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local
        // to the test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/helper/center", ex -> {
            // The script calls the bridge as TorbeDorJS, the same name the tests later look up on
            // the shadow WebView.
            byte[] b = ("<html><body><script>TorbeDorJS.do_command('" + COMMAND + "')</script></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            // The length given is the exact byte count of the UTF-8 body, so the response is
            // fixed-length.
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        // the store's book files, and a paid chapter's order page
        server.createContext("/store/", ex -> {
            // The body echoes the path, so each book file is non-empty and differs by id. onShelf
            // requires a file longer than 0 bytes.
            byte[] b = ("book " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        // The URL fields are static and shared by every test in the process. They are saved here
        // and restored in stopServer.
        savedBase = URL.URL_BASE_PHP;
        savedHelp = URL.URL_HELPER_CENTER;
        URL.URL_BASE_PHP = "http://127.0.0.1:" + server.getAddress().getPort();
        URL.URL_HELPER_CENTER = URL.URL_BASE_PHP + "/api/helper/center";
    }

    @After
    public void stopServer() {
        // The fields are restored before the server stops, so no later test points at a closed
        // port.
        URL.URL_BASE_PHP = savedBase;
        URL.URL_HELPER_CENTER = savedHelp;
        server.stop(0);
    }

    @Test
    public void helpFromMineLoadsTheServerPageAndItsScriptReachesTheBridge() throws Exception {
        // Starting on the Mine tab makes the help item available without navigating to it.
        Intent start = new Intent().putExtra("navPosition", MainTabConfig.TAB_MINE);
        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Mine drops a click within 200 ms of the one before
        Thread.sleep(300);
        home.findViewById(R.id.me_list_item_help).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only newer
        // starts.
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), help.getComponent().getClassName());
        String page = help.getStringExtra("url");
        assertTrue(page, page.startsWith(URL.URL_HELPER_CENTER + "?"));

        // Only create and start run here, so the first loaded URL can be checked before resume
        // loads the onResume script.
        ActivityController<ActivityWeb> controller = Robolectric.buildActivity(ActivityWeb.class, help).create().start();
        ActivityWeb web = controller.get();
        WebFragment fragment = (WebFragment) web.getCoverFragmentManager().getTopFragment();
        ShadowWebView view = shadowOf(fragment.getWebView());
        assertEquals(page, view.getLastLoadedUrl());
        controller.postCreate(null).resume();
        shadowOf(Looper.getMainLooper()).idle();
        // on resume the page is told so (its bridge is on) and stays the page shown
        assertEquals("javascript:onResume()", view.getLastLoadedUrl());
        assertEquals(page, fragment.currentUrl);

        JavascriptAction bridge = (JavascriptAction) view.getJavascriptInterface("TorbeDorJS");
        assertNotNull("the page has no bridge", bridge);
        // The shadow WebView runs no script, so the page's command is sent to the bridge by hand.
        bridge.do_command(COMMAND);
        // The bridge's work is posted to the main looper and runs only once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(web).getNextStartedActivity();
        assertNotNull("the bridge did not act", next);
        assertEquals(ActivityBookListChannel.class.getName(), next.getComponent().getClassName());
        web.finish();
        home.finish();
    }

    /** A store book's download command, in the shape BookDownloader.downloadBook reads. */
    private static String download(int id) {
        // Price "0" keeps the book free, so the command leads to a download and not to a fee page.
        return "{\"Action\":\"download\",\"Data\":{\"DownloadInfo\":{\"Type\":1,\"FileId\":" + id
                + ",\"FileName\":\"store" + id + ".epub\",\"DownloadUrl\":\"" + URL.URL_BASE_PHP + "/store/" + id
                + "\"},\"Charging\":{\"Price\":\"0\"}}}";
    }

    @Test
    public void storePageDownloadAndReadCommandsReachTheirHandlers() throws Exception {
        ReaderTestSetup.roomOnDisk();
        Intent page = new Intent().putExtra("url", URL.URL_HELPER_CENTER);
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebFragment fragment = (WebFragment) web.getCoverFragmentManager().getTopFragment();
        JavascriptAction bridge = (JavascriptAction) shadowOf(fragment.getWebView()).getJavascriptInterface("TorbeDorJS");

        bridge.do_command(download(9101));
        bridge.do_command(download(9102));
        // neither "Enable" nor an action of the app's: nothing happens
        bridge.do_command("{\"Action\":\"unknown\",\"Data\":{}}");
        // Downloads finish off the main thread. This polls up to 100 rounds of a 20 ms sleep plus
        // 50 ms of looper time until both books are on the shelf.
        for (int i = 0; i < 100 && !(onShelf(9101) && onShelf(9102)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("the first book is not on the shelf", onShelf(9101));
        assertTrue("the second book is not on the shelf", onShelf(9102));
        // None of the three commands, the unknown one included, opens a screen.
        assertNull(shadowOf(web).getNextStartedActivity());

        // reading a paid chapter of a store book opens its fee page
        bridge.do_command("{\"Action\":\"onlineReader\",\"Data\":{\"DownloadInfo\":{\"Type\":2,\"FileId\":9103,"
                + "\"ChapterId\":2,\"FileName\":\"store9103\",\"DownloadUrl\":\"" + URL.URL_BASE_PHP + "/store/9103\"},"
                + "\"Charging\":{\"Price\":0.35,\"FeeType\":1,\"OrderUrl\":\"" + URL.URL_BASE_PHP + "/store/order\"},"
                + "\"bookCatalog\":{\"bookId\":9103,\"bookType\":1,\"type\":24}}}");
        Intent fee = null;
        // The fee page is opened only after asynchronous work, so the same bounded polling is
        // used.
        for (int i = 0; i < 100 && fee == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            fee = shadowOf(web).getNextStartedActivity();
        }
        assertNotNull("no fee page", fee);
        assertEquals(ActivityFee.class.getName(), fee.getComponent().getClassName());

        // the fee page orders a paid book through Alipay, whose service answers unpaid
        ActivityFee feePage = Robolectric.buildActivity(ActivityFee.class, fee).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        JavascriptAction feeBridge = (JavascriptAction) shadowOf(((WebFragment) feePage.getCoverFragmentManager()
                .getTopFragment()).getWebView()).getJavascriptInterface("TorbeDorJS");
        // Clearing earlier toasts makes sure the checked text comes from this order.
        ShadowToast.reset();
        feeBridge.do_command("{\"Action\":\"order\",\"Data\":{\"DownloadInfo\":{\"Type\":1,\"FileId\":9104,\"FeeUnit\":20,"
                + "\"FileName\":\"store9104.epub\",\"DownloadUrl\":\"" + URL.URL_BASE_PHP + "/store/9104\",\"Ebk3DownloadUrl\":\"\"},"
                + "\"Charging\":{\"FeeType\":\"1\",\"Price\":\"600\"},\"ChargingType\":\"alipay\",\"SmsInfo\":{\"order\":\"9104\"},"
                + "\"bookCatalog\":{\"bookId\":9104,\"type\":1}}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        // An order that is not paid leaves no shelf record for the book.
        assertNull(DBAdapter.getInstance().queryBookID(9104));
        feePage.finish();
        web.finish();
    }

    private static boolean onShelf(int id) {
        BookItem book = DBAdapter.getInstance().queryBookID(id);
        // A book counts as on the shelf only if its record exists, its download status is 0 and
        // its file holds at least one byte.
        return book != null && book.mDownStatus == 0 && new File(book.mFile).length() > 0;
    }
}

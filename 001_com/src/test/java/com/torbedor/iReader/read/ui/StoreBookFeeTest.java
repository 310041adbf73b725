package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfInternalFileManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.ui.ReaderTestSetup.EngineCore;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.vellelor.iReaderFree.R;

import app.ixbebex.ChapDownloadTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's paywall for a store book (a serialized epub, type 24) against a local server that
 * answers /api/chap/fee/preview in the shape FeeDispatcher.requestChapFeeFull reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderTestSetup.EngineCore.class, StoreBookFeeTest.FeeEngine.class, StoreBookFeeTest.CatalogEngine.class})
public class StoreBookFeeTest {

    /** The engine stand-in's page part: records what the reader tells it of chapter downloads. */
    @Implements(value = UICore.class, isInAndroidSdk = false)
    public static class FeeEngine extends EngineCore {
        /**
         * Static, so setUp clears it before each test.
         */
        static final List<Boolean> chapterDownloads = new ArrayList<>();

        @Implementation
        protected void notifyDownloadChapFinish(long p, boolean success) {
            // Only the success flag is kept; the free-chapter test expects exactly one true.
            chapterDownloads.add(success);
        }
    }

    /** The engine stand-in's catalog: it holds the chapters the reader adds to it. */
    @Implements(value = LayoutCore.class, isInAndroidSdk = false)
    public static class CatalogEngine extends FeeEngine {
        @Implementation
        protected void clearCatalogList() {
            catalogCount = 0;
        }

        @Implementation
        protected void addCatalogItem(String name, int wordCount, int chapterIndex, int editVersion, boolean deleted) {
            // Arguments are ignored; only the count reaches getCatalogCount.
            catalogCount++;
        }
    }

    private static final int BOOK = 8801;

    private HttpServer server;
    private String base;
    private String savedFeeUrl;
    private String savedTokenUrl;
    private String savedFeeInfoUrl;
    // Volatile because the server's thread reads it while the test thread sets it.
    private volatile String feeAnswer;
    // Handler threads add to it while the test thread reads it.
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private ActivityController<Activity_BookBrowser_TXT> screen;

    @Before
    public void setUp() throws Exception {
        // The engine state and the download record are static, so both start empty for each test.
        EngineCore.reset();
        FeeEngine.chapterDownloads.clear();
        ReaderTestSetup.roomOnDisk();
        // the reader's page templates, which the start (InitTask) copies out of res/raw; the
        // reader is opened here without the start
        BookshelfInternalFileManager.getInstance().copyCoverResources();
        // Port 0 takes any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context catches every path. getPath drops the query, so asked holds bare paths such
        // as "/api/chap/fee/preview".
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            asked.add(path);
            String body;
            if (path.startsWith("/api/chap/fee/preview")) {
                body = feeAnswer;
            } else if (path.startsWith("/chap/")) {
                body = "chapter two";
            } else if (path.startsWith("/api/read/fee/info")) {
                // the reader's chapter info at open: not privileged, so fee answers come to the front
                body = "{\"code\":0,\"body\":{}}";
            } else if (path.startsWith("/api/vip/order")) {
                // the vip order's charging command: pay with Alipay
                body = "{\"code\":0,\"body\":{\"goUrl\":\"\",\"command\":{\"Action\":\"pay\",\"Data\":"
                        + "{\"ChargingType\":\"alipay\",\"Charging\":{\"orderInfo\":\"out_trade_no=o1\"}}}}}";
            } else if (path.startsWith("/api/drm/chap/token/download")) {
                body = "{\"code\":0,\"body\":{\"2\":{\"token\":\"dG9rZW4=\",\"type\":0}}}";
            } else {
                // the buy command, and anything else: refused
                body = "{\"code\":30001,\"msg\":\"refused\"}";
            }
            // The length comes from the UTF-8 bytes, not the string, so the declared length
            // matches the body.
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // Status 200 even for refusals; the refusal is carried only in the code field of the
            // body.
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The server property is cleared in tearDown.
        System.setProperty(URL.SERVER_PROPERTY, base);
        // The URL fields are static and would stay pointed at this server in later tests, so the
        // old values are kept for tearDown.
        savedFeeUrl = URL.URL_CHAP_FEE_PREVIEW;
        savedTokenUrl = URL.URL_DRM_CHAP_TOKEN_DOWNLOAD;
        URL.URL_CHAP_FEE_PREVIEW = base + "/api/chap/fee/preview?bid=";
        URL.URL_DRM_CHAP_TOKEN_DOWNLOAD = base + "/api/drm/chap/token/download";
        savedFeeInfoUrl = URL.URL_READ_FEE_INFO;
        URL.URL_READ_FEE_INFO = base + "/api/read/fee/info?pk=client";
    }

    @After
    public void tearDown() {
        // Null when a test failed before the book was opened.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        URL.URL_CHAP_FEE_PREVIEW = savedFeeUrl;
        URL.URL_DRM_CHAP_TOKEN_DOWNLOAD = savedTokenUrl;
        URL.URL_READ_FEE_INFO = savedFeeInfoUrl;
        System.clearProperty(URL.SERVER_PROPERTY);
        // The Alipay test logs in, and the account must not carry into other tests.
        Account.getInstance().logout(false);
        // Static cache; the buy test expects an entry, so it is emptied between tests.
        BookBrowserPresenter.FEE_ORDER_CACHE.clear();
        server.stop(0);
    }

    /** The fee answer for chapter 2: price (0 is free), its download and the fee page's buttons. */
    private String feeAnswer(float price, int feeType) {
        // Price is joined as a float: 0.35f gives "0.35" and 0f gives "0.0".
        return "{\"Result\":\"download\",\"Data\":{"
                + "\"Charging\":{\"Price\":" + price + ",\"FeeType\":" + feeType + ",\"OrderUrl\":\"" + base + "/order\"},"
                + "\"DownloadInfo\":{\"FileId\":" + BOOK + ",\"ChapterId\":2,\"FileName\":\"book\",\"Type\":24,"
                + "\"DownloadUrl\":\"" + base + "/chap/2\",\"FeeUnit\":1},"
                + "\"bookCatalog\":{\"bookId\":" + BOOK + ",\"bookType\":1,\"downloadType\":1,\"type\":24},"
                + "\"FeePreInfo\":{\"price\":\"0.35\",\"amount\":\"35\",\"buttons\":["
                + "{\"type\":\"api_command\",\"name\":\"buy\",\"url\":\"" + base + "/api/chap/buy?bid=" + BOOK + "&cid=2\",\"detailType\":\"subscribe\"},"
                + "{\"type\":\"half_h5\",\"name\":\"recharge\",\"url\":\"" + base + "/h5/recharge?a=1\",\"detailType\":\"recharge\"}]}}}";
    }

    /** The fee answer for chapter 2 behind a lock, with a vip order payable by Alipay or WeChat. */
    private String lockAnswer() {
        return "{\"Result\":\"download\",\"Data\":{"
                + "\"Charging\":{\"Price\":0.35,\"FeeType\":4,\"OrderUrl\":\"" + base + "/order\"},"
                + "\"DownloadInfo\":{\"FileId\":" + BOOK + ",\"ChapterId\":2,\"FileName\":\"book\",\"Type\":24,"
                + "\"DownloadUrl\":\"" + base + "/chap/2\",\"FeeUnit\":1},"
                + "\"bookCatalog\":{\"bookId\":" + BOOK + ",\"bookType\":1,\"downloadType\":1,\"type\":24},"
                + "\"LockInfo\":{\"orderId\":\"o1\",\"vipOrderList\":[{\"name\":\"vip\",\"price\":6,"
                + "\"cmdUrl\":\"" + base + "/api/vip/order?v=1\"}],\"rechargeTypeList\":["
                + "{\"title\":\"Alipay\",\"type\":\"1\",\"selected\":1},{\"title\":\"WeChat\",\"type\":\"2\"}]}}}";
    }

    /** Store book 8801 on the shelf, downloaded with its chapter 1, under the name its download gives it. */
    private String storeBookOnDisk() throws Exception {
        DownloadInfo info = new DownloadInfo();
        info.bookId = BOOK;
        info.chapterId = 1;
        info.bookName = "book";
        // The path comes from the download task so the file has the name a download gives it,
        // which the open-as-store-book test depends on.
        String path = new ChapDownloadTask(new BookCatalog(), info).getBookPath();
        FILE.createDir(PATH.getSerializedEpubBookDir(BOOK));
        FILE.createDir(PATH.getSerializedEpubBookResDir(BOOK));
        FILE.writeFile("header".getBytes(), path);
        FILE.writeFile("res".getBytes(), PATH.getSerializedEpubResPathName(BOOK, 1));
        FILE.writeFile("chapter one".getBytes(), PATH.getSerializedEpubChapPathName(BOOK, 1));
        FILE.createDir(new File(PATH.getChapListPathName_New(BOOK)).getParent());
        // Three chapters in the list, but only chapter 1 is written to disk, so chapter 2 has to
        // be fetched.
        FILE.writeFile(("<r><vs>1</vs><totalRecord>3</totalRecord><cp><id>1</id><cn>Chapter One</cn></cp>"
                + "<cp><id>2</id><cn>Chapter Two</cn></cp><cp><id>3</id><cn>Chapter Three</cn></cp></r>").getBytes(),
                PATH.getChapListPathName_New(BOOK));
        BookItem item = new BookItem(path);
        item.mBookID = BOOK;
        item.mType = 24;
        item.mName = "book";
        DBAdapter.getInstance().insertBook(item);
        return path;
    }

    /** The shelf opens the store book; its chapters are read on a worker before the reader stands open. */
    private BookBrowserFragment openStoreBook() throws Exception {
        screen = ReaderTestSetup.startFromShelf(storeBookOnDisk());
        BookBrowserFragment fragment = screen.get().getBookBrowserFragment();
        // Up to 200 rounds of a 10 ms sleep plus 50 ms looper time, stopping once the book is
        // open.
        for (int i = 0; i < 200 && !fragment.isBookOpened; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(fragment.isBookOpened);
        return fragment;
    }

    /** The engine asks for chapter 2 (index 1) after chapter 1; the reader asks the server for its fee. */
    private void turnToChapterTwo(BookBrowserFragment fragment, String answer) throws Exception {
        // Set before the message so the first fee request already gets this answer.
        feeAnswer = answer;
        // The book id goes in arg1 and 1 in arg2, the index the Javadoc names.
        fragment.layoutCore.getJNIHandler().getHandler().obtainMessage(90009, BOOK, 1).sendToTarget();
        waitForServer();
    }

    /** Lets the requests reach the local server and their answers come back to the main looper. */
    private static void waitForServer() throws Exception {
        // 40 rounds of a 25 ms sleep plus 100 ms looper time give about 1 s real and 4 s looper
        // time.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void storeBookNamedAsItsDownloadNamesItOpensAsAStoreBook() throws Exception {
        BookBrowserFragment fragment = openStoreBook();

        assertTrue(fragment.book instanceof SerializedEpubBook);
        assertTrue(fragment.isBookOpened);
    }

    @Test
    public void contentsWindowListsTheChaptersOfTheBooksChapterListFile() throws Exception {
        BookBrowserFragment fragment = openStoreBook();

        fragment.openMenuFromCenter();
        shadowOf(Looper.getMainLooper()).idle();
        ContentsWindowTest.find(fragment.readMenuBar, 5).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ListView list = fragment.mControl.getWindow(900000008).findViewById(R.id.list_id);
        assertEquals(List.of("Chapter One", "Chapter Two", "Chapter Three"), ContentsWindowTest.names(list));
    }

    @Test
    public void paidChapterShowsThePaywallInTheDefaultLayoutWithTheServersPrice() throws Exception {
        BookBrowserFragment fragment = openStoreBook();
        turnToChapterTwo(fragment, feeAnswer(0.35f, 1));

        assertTrue(asked.contains("/api/chap/fee/preview"));
        ReadOrderView paywall = drawPaywall(fragment);
        assertEquals(ReadOrderView.MODE_LANDSCAPE, paywall.getMode());
        assertEquals(fragment.getString(R.string.order_amount_txt, "35"),
                ((TextView) paywall.findViewById(R.id.Id_amount_tv)).getText().toString());
        assertEquals("buy", ((TextView) paywall.findViewById(R.id.Id_button_top)).getText().toString());
    }

    @Test
    public void buyButtonAsksTheBuyUrlAndARefusalKeepsTheChapterLocked() throws Exception {
        BookBrowserFragment fragment = openStoreBook();
        turnToChapterTwo(fragment, feeAnswer(0.35f, 1));
        ReadOrderView paywall = drawPaywall(fragment);

        paywall.findViewById(R.id.Id_button_top).performClick();
        waitForServer();

        assertTrue(asked.contains("/api/chap/buy"));
        // After the refusal the chapter's download URL is never requested.
        assertFalse(asked.contains("/chap/2"));
        assertFalse(new File(PATH.getSerializedEpubChapPathName(BOOK, 2)).exists());
        // The key is the string join of the book and chapter ids: "88012".
        assertNotNull(BookBrowserPresenter.FEE_ORDER_CACHE.get(BOOK + "2"));
        assertFalse(((ActivityBase) fragment.getActivity()).isDialogProgressShown());
    }

    @Test
    public void feePageOfThePaidChapterIsDrawnFromTheOrderTemplates() throws Exception {
        BookBrowserFragment fragment = openStoreBook();
        turnToChapterTwo(fragment, feeAnswer(0.35f, 1));

        JNIHtmlItem page = fragment.onLoadFeeHtml(1);

        assertNotNull(page);
        String html = new String(page.htmlData, StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Chapter Two"));
        assertTrue(html, html.contains("\"1024\""));
    }

    @Test
    public void rechargeButtonOpensTheDeclaredFeeScreen() throws Exception {
        // Starting an activity that the manifest does not declare then fails instead of passing
        // silently.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        BookBrowserFragment fragment = openStoreBook();
        turnToChapterTwo(fragment, feeAnswer(0.35f, 1));
        ReadOrderView paywall = drawPaywall(fragment);
        // Drains the intents already started, so the next one comes from the bottom button.
        while (shadowOf(fragment.getActivity()).getNextStartedActivity() != null) {
            // the order page the fee answer opened
        }

        paywall.findViewById(R.id.Id_button_bottom).performClick();

        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ActivityFee.class.getName(), started.getComponent().getClassName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(RuntimeEnvironment.getApplication(), ActivityReFee.class), 0));
    }

    @Test
    public void alipayRechargeOfTheLockedChapterTellsTheUserThePayFailed() throws Exception {
        Account.getInstance().updateUserDetails("1", "ken", "", "reader1", "1", "reader", "", "");
        BookBrowserFragment fragment = openStoreBook();
        turnToChapterTwo(fragment, lockAnswer());
        // The engine stands on index 1 when the lock item is drawn.
        EngineCore.chapter = 1;
        PageView page = new PageView(fragment.getActivity(), 0);
        JNIAdItem item = new JNIAdItem();
        item.adId = 1025;
        item.adDataSourceType = 1;
        fragment.onDrawPageAdItem(page, item);
        // Cleared so the latest toast comes from the click.
        ShadowToast.reset();

        page.findViewById(R.id.Id_short_path_btn).performClick();
        waitForServer();

        assertTrue(asked.contains("/api/vip/order"));
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        assertFalse(((ActivityBase) fragment.getActivity()).isDialogProgressShown());
        assertFalse(asked.contains("/chap/2"));
    }

    @Test
    public void freeChapterIsDownloadedAndOpened() throws Exception {
        BookBrowserFragment fragment = openStoreBook();
        turnToChapterTwo(fragment, feeAnswer(0f, 0));

        assertTrue(asked.contains("/chap/2"));
        assertTrue(new File(PATH.getSerializedEpubChapPathName(BOOK, 2)).exists());
        // Exactly one notification, and it reports success.
        assertEquals(List.of(true), FeeEngine.chapterDownloads);
        assertFalse(((ActivityBase) fragment.getActivity()).isDialogProgressShown());
    }

    /** The engine draws the fee page's item (1024) for chapter index 1 on a page. */
    private static ReadOrderView drawPaywall(BookBrowserFragment fragment) {
        PageView page = new PageView(fragment.getActivity(), 0);
        JNIAdItem item = new JNIAdItem();
        item.adId = 1024;
        item.adDataSourceType = 1;
        fragment.onDrawPageAdItem(page, item);
        // Exactly one child, which the cast below relies on.
        assertEquals(1, page.getChildCount());
        return (ReadOrderView) page.getChildAt(0);
    }
}

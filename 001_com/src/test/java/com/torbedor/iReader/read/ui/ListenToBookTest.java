package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.TTSDownloadUtil;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Listening to a book from the reader's menu. The speech plugin (plugin_tts) is not installed,
 * so opening the book asks the server for the plugin and tries to fetch it, and the player the
 * menu opens starts that fetch again. The player starts at the page the reader is on. A page that
 * is a paid preview is not read aloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReaderTestSetup.EngineCore.class, ListenToBookTest.PagedEngine.class})
public class ListenToBookTest {

    /** The reader's engine stand-in: a tap on the page turns to the next page, which its position names. */
    @Implements(value = UICore.class, isInAndroidSdk = false)
    public static class PagedEngine extends ReaderTestSetup.EngineCore {
        /**
         * Each shadowed engine starts on page 1; every tap adds one, so two taps give page 3.
         */
        private int page = 1;

        @Implementation
        protected boolean onSingleTap(long p, int x, int y) {
            page++;
            return true;
        }

        @Override
        @Implementation
        protected String getPosition() {
            // Stays null while the base engine has no position, so a page name only appears once a
            // book is open.
            return super.getPosition() == null ? null : "chapter-0-page-" + page;
        }

        @Override
        @Implementation
        protected boolean isPositionInCurPage(String position) {
            // Compares against this shadow's own page name, so only the current page counts as in
            // the page.
            return getPosition() != null && getPosition().equals(position);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File txt;
    private HttpServer server;
    private String base;
    private String savedPluginUrl;
    // Server threads add while the test reads, hence a copy-on-write list.
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private ActivityController<ActivityContainer> playerScreen;

    @Before
    public void setUp() throws Exception {
        ReaderTestSetup.EngineCore.reset();
        txt = ReaderTestSetup.txtBook(folder, "book.txt");
        ReaderTestSetup.roomOnDisk();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The plugin service names the plugin's package; the package itself is not served.
        server.createContext("/api/client/plugin", ex -> {
            requested.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery());
            // The download URL points back at this server, whose catch-all answers 404, so the
            // fetch can never complete.
            byte[] body = ("{\"code\":0,\"body\":{\"type\":\"4\",\"version\":\"45.0\",\"downloadType\":\"1\","
                    + "\"downloadUrl\":\"" + base + "/plugin_tts.zip\",\"showName\":\"tts\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        // Records the path without its query and answers 404 with no body (length -1).
        server.createContext("/", ex -> {
            requested.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        // The plugin URL is a static field; it is saved here and restored in tearDown so other
        // tests do not reach this stopped server.
        savedPluginUrl = URL.URL_CLIENT_PLUGIN;
        URL.URL_CLIENT_PLUGIN = base + "/api/client/plugin";
    }

    @After
    public void tearDown() {
        if (playerScreen != null) {
            // The player screen is closed before the TTS instance is dropped.
            playerScreen.pause().stop().destroy();
        }
        TTSEntryUtils.exitInstance();
        // Cancels the paused plugin task so the next test starts without one.
        FileDownloadManager.getInstance().cancel(FileDownloadConfig.getDownloadFullPath("plugin_tts"), true);
        // The plugin's download info, once fetched, is kept (in memory and saved) with this
        // test's server in it.
        SPHelperTemp.getInstance().setString("tts_plug_server_content", "");
        // Clears the download util's static "instance" by reflection; the next test then builds a
        // fresh one. The field name must match.
        try {
            Field util = TTSDownloadUtil.class.getDeclaredField("instance");
            util.setAccessible(true);
            util.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        URL.URL_CLIENT_PLUGIN = savedPluginUrl;
        server.stop(0);
    }

    private BookBrowserFragment openReader() throws InterruptedException {
        BookBrowserFragment fragment = ReaderTestSetup.openFromShelf(txt.getPath()).get().getBookBrowserFragment();
        // The end of the book open fetches the missing plugin silently; the package is not served,
        // so its task pauses.
        waitFor(() -> pluginTask() != null && pluginTask().mDownloadInfo.downloadStatus == Download.STATUS_PAUSE);
        return fragment;
    }

    private static FileDownload pluginTask() {
        return FileDownloadManager.getInstance().getTask(FileDownloadConfig.getDownloadFullPath("plugin_tts"));
    }

    /** The "listen" button (id 9) of the reader's top menu, as the menu bar hands it over. */
    private ActivityContainer chooseListen(BookBrowserFragment fragment) {
        // Window 0 and item 9, as the menu bar reports the listen button.
        new BookMenuBarListener(new ShowMenuTask(fragment, false, false, "test")).onMenuBar(0, 9, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertNotNull(started);
        // Robolectric does not launch started intents, so the player screen is built by hand from
        // the recorded intent.
        playerScreen = Robolectric.buildActivity(ActivityContainer.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return playerScreen.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10); // the plugin query and the download run off the main thread
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listenInTheMenuOpensThePlayerWhichFetchesTheMissingSpeechPlugin() throws Exception {
        BookBrowserFragment fragment = openReader();
        // The first request must be the plugin query, with plugin_id=4 as its first parameter.
        assertTrue(requested.toString(), requested.get(0).startsWith("/api/client/plugin?plugin_id=4&"));
        // Cleared so the checks below see only what the player asks for.
        requested.clear();

        ActivityContainer screen = chooseListen(fragment);

        TTSPlayerFragment player = (TTSPlayerFragment) screen.getCoverFragmentManager().getTopFragment();
        TTSSaveBean bean = (TTSSaveBean) player.getArguments().getSerializable(TTSPlayerPresenter.TTS_OPEN_BEAN_DATA);
        assertEquals(txt.getPath(), bean.getFilePath());
        // The player's own engine reports the book open; the player starts the paused fetch again.
        player.mPresenter.mInstance.mEngineManager.getEngineHandler().sendEmptyMessage(90004);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> requested.contains("/plugin_tts.zip"));

        FileDownload task = pluginTask();
        assertNotNull(task);
        assertEquals(base + "/plugin_tts.zip", task.mFileProperty.mDownloadURL);
        assertTrue(requested.contains("/plugin_tts.zip"));
        // Nothing speaks before the plugin is in: the player is this book's, and not ready.
        assertSame(player.mPresenter.mInstance, TTSEntryUtils.getInstance());
        assertFalse(TTSEntryUtils.isTTSReady());
        assertFalse(TTSEntryUtils.isPlaying());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void listenInTheMenuStartsThePlayerAtThePageEachReaderIsOn() throws Exception {
        // the TXT book turned to page 3 with two taps, then a second book turned to page 2 with one
        listenAfterTaps(txt, 2, "chapter-0-page-3");
        // A fresh reader starts again at page 1, so one tap gives page 2.
        listenAfterTaps(ReaderTestSetup.txtBook(folder, "second.txt"), 1, "chapter-0-page-2");
    }

    /** Opens the book from the shelf, taps the page that many times, listens from the menu, then leaves player and reader. */
    private void listenAfterTaps(File book, int taps, String page) throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = ReaderTestSetup.openFromShelf(book.getPath());
        BookBrowserFragment fragment = reader.get().getBookBrowserFragment();
        // Same wait as openReader: the plugin task must be paused before the page is tapped.
        waitFor(() -> pluginTask() != null && pluginTask().mDownloadInfo.downloadStatus == Download.STATUS_PAUSE);
        for (int i = 0; i < taps; i++) {
            tap(fragment.bookView);
        }
        assertEquals(page, fragment.layoutCore.getPosition());

        TTSPlayerFragment player = (TTSPlayerFragment) chooseListen(fragment).getCoverFragmentManager().getTopFragment();
        TTSSaveBean bean = (TTSSaveBean) player.getArguments().getSerializable(TTSPlayerPresenter.TTS_OPEN_BEAN_DATA);
        assertEquals(book.getPath(), bean.getFilePath());
        assertEquals(page, bean.getCurPositon());
        // the player's engine reports the book open, and the TTS book is put on the reader's page
        player.mPresenter.mInstance.mEngineManager.getEngineHandler().sendEmptyMessage(90004);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, player.mPresenter.mInstance.mTTSData.mBook.getReadPosition());

        // Player and reader are both closed, so the next call starts from a new reader and player.
        playerScreen.pause().stop().destroy();
        playerScreen = null;
        reader.pause().stop().destroy();
    }

    /** A finger taps the page in its right part. */
    private static void tap(View page) {
        long down = SystemClock.uptimeMillis();
        // 90% of the width lands in the page's right part; with a width of 480 that is x = 432.
        float x = page.getWidth() * 0.9f;
        float y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down at the same point, so it reads as a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenOnAPaidPreviewPageIsRefusedAndNoPlayerOpens() throws Exception {
        BookBrowserFragment fragment = openReader();
        // The page the engine stands on is the preview of a chapter still to be bought.
        ReaderTestSetup.EngineCore.feePage = true;
        ShowMenuTask menu = new ShowMenuTask(fragment, false, false, "test");
        // The menu is shown first, while the page is the fee page, before the listen item is
        // chosen from it.
        menu.run();
        shadowOf(Looper.getMainLooper()).idle();

        new BookMenuBarListener(menu).onMenuBar(0, 9, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(fragment.getString(R.string.book_pre_read_tts), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
        // No TTS instance was created.
        assertNull(TTSEntryUtils.getInstance());
    }
}

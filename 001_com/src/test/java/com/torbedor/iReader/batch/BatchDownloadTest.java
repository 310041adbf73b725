package com.torbedor.iReader.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.ReaderTestSetup;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.vellelor.iReaderFree.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Batch download of an audio book's chapters from its selection page. */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {

    private static HttpServer server;
    private static final List<String> asked = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            asked.add(path);
            String body = "{}";
            if (path.startsWith("/api/voice/chapter/list")) {
                body = "{\"code\":0,\"body\":{\"programList\":["
                        + "{\"mChapterId\":1,\"mChapterName\":\"One\"},"
                        + "{\"mChapterId\":2,\"mChapterName\":\"Two\"}]}}";
            } else if (path.startsWith("/api/voice/asset")) {
                body = "{\"assetList\":[]}";
            } else if (path.startsWith("/api/voice/batch/fee")) {
                body = "{\"mStatus\":0,\"mDownloadInfo\":{\"mDownloadUrl\":\"" + base + "/audio/7202\",\"mToken\":\"t\"}}";
            } else if (path.startsWith("/audio/")) {
                body = "sound";
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        System.setProperty(URL.SERVER_PROPERTY, base);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(URL.SERVER_PROPERTY);
        server.stop(0);
    }

    /** The view showing the text, or the text with a count in brackets after it. */
    private static TextView find(View view, String text) {
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (shown != null && (shown.equals(text) || shown.startsWith(text + "("))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown list of the screen, laid out so its rows exist. */
    private static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row's menu button: its shown image that takes clicks. */
    private static View menuButton(View view) {
        if (view instanceof ImageView && view.isShown() && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both chapters selected on the page are bought in one request and downloaded; the download
     * manager lists them under the book, and a chapter deleted from its menu leaves the device and the list
     * (the server's programme list names no book; the saved list is the album's).
     */
    @Test
    public void selectedChaptersDownloadAndOneIsDeleted() throws Exception {
        ReaderTestSetup.roomOnDisk();
        ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        CoverFragmentManager screens = shelf.get().getCoverFragmentManager();
        PluginRely.launchVoiceDownloadPage((BaseFragment) screens.getTopFragment(), 7202);
        waitFor(() -> asked.contains("/api/voice/album/info"));
        View page = ((Fragment) screens.getTopFragment()).getView();
        find(page, "全选").performClick();
        assertNotNull(find(page, "已选2项，需购买2项  0B"));
        find(page, "下载").performClick();

        BatchDownloaderManager manager = BatchDownloaderManager.instance();
        waitFor(() -> manager.isDownloaded(7202, 1, 26) && manager.isDownloaded(7202, 2, 26));
        assertTrue(manager.isDownloaded(7202, 1, 26));
        assertTrue(manager.isDownloaded(7202, 2, 26));

        find(page, "下载管理").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View downloads = ((Fragment) screens.getTopFragment()).getView();
        find(downloads, "已下载").performClick();
        waitFor(() -> shownList(downloads) != null && shownList(downloads).getChildCount() == 1);
        shownList(downloads).getChildAt(0).performClick();
        waitFor(() -> screens.getTopFragment() instanceof DownloadDetailFragment);
        View detail = ((Fragment) screens.getTopFragment()).getView();
        waitFor(() -> shownList(detail) != null && shownList(detail).getChildCount() == 2);
        RecyclerView chapters = shownList(detail);
        assertEquals(2, chapters.getChildCount());

        menuButton(chapters.getChildAt(0)).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_delete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        waitFor(() -> !manager.isDownloaded(7202, 2, 26));
        assertFalse(manager.isDownloaded(7202, 2, 26));
        assertTrue(manager.isDownloaded(7202, 1, 26));
        waitFor(() -> shownList(detail).getChildCount() == 1);
        assertEquals(1, shownList(detail).getChildCount());
        shelf.pause().stop().destroy();
    }

    /** A closed selection page takes no more actions: a finished download does not put its book on the shelf. */
    @Test
    public void closedPageAddsNoBookToTheShelf() throws Exception {
        ReaderTestSetup.roomOnDisk();
        ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        CoverFragmentManager screens = shelf.get().getCoverFragmentManager();
        PluginRely.launchVoiceDownloadPage((BaseFragment) screens.getTopFragment(), 7203);
        screens.getTopFragment().finishWithoutAnimation();
        shadowOf(Looper.getMainLooper()).idle();
        ActionManager.sendOrderedBroadcast(new Intent("action_batch_download_add_bookshelf"));
        assertNull(DBAdapter.getInstance().queryBookID(7203, 26));
        shelf.pause().stop().destroy();
    }
}

package com.torbedor.app.contentstore.view.contentview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.app.contentstore.widget.TabItemView;
import com.torbedor.app.vod.scene.ui.ContainerActivity;
import com.torbedor.app.vod.scene.ui.guanyue.contentstore.ContentTabFragment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The content store shows the server's channels in a tab bar over a list of their rows; a tab tap switches the page. */
@RunWith(RobolectricTestRunner.class)
public class ContentStoreTabViewTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path. A path ending in /nav/v2 gets two channels keyed a and b.
        // Any other path gets one billboard_3_N row holding two short plays.
        server.createContext("/", ex -> {
            byte[] b = ("{\"code\":0,\"body\":{\"list\":[{\"id\":\"s\",\"component_type\":\"billboard_3_N\",\"title\":\"S\","
                    + "\"short_plays\":[{\"id\":1,\"short_play_name\":\"P1\"},{\"id\":2,\"short_play_name\":\"P2\"}]}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            if (ex.getRequestURI().getPath().endsWith("/nav/v2")) {
                b = "{\"code\":0,\"body\":{\"list\":[{\"key\":\"a\",\"title\":\"A\"},{\"key\":\"b\",\"title\":\"B\"}]}}"
                        .getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        // "ireader.server" points the app's requests at this server until the class finishes.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("ireader.server");
        server.stop(0);
    }

    /**
     * Loading alternates between network threads and the main looper. This idles the looper 40
     * times with 50 ms sleeps between (about 2 s).
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * A depth first walk that collects every view of the type, the root included, in child order.
     */
    private static <T> void find(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, found);
        }
    }

    @Test
    public void theTabBarAndTheListRowsHaveHeightAndATabTapSwitchesThePage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only records a start intent on the from activity, and the test builds
        // ContainerActivity from that intent itself.
        ContainerActivity.Companion.launch(from, ContentTabFragment.class, null);
        Intent started = shadowOf(from).getNextStartedActivity();
        // visible() attaches the window so views are measured and laid out, which the height
        // checks need.
        ContainerActivity store = Robolectric.buildActivity(ContainerActivity.class, started).setup().visible().get();
        settle();
        List<ContentStoreTabView> tabViews = new ArrayList<>();
        find(store.getWindow().getDecorView(), ContentStoreTabView.class, tabViews);
        ContentStoreTabView tabView = tabViews.get(0);
        List<TabItemView> tabs = new ArrayList<>();
        find(tabView.getIndicator(), TabItemView.class, tabs);
        // The two tabs match the two channels in the nav answer.
        assertEquals(2, tabs.size());
        assertTrue("tab bar height", tabView.getIndicator().getHeight() > 0);
        List<ContentStoreView> pages = new ArrayList<>();
        find(tabView.getViewPager(), ContentStoreView.class, pages);
        // Child 0 is the first laid-out row. Null would mean the list never received rows.
        View row = pages.get(0).getRecyclerView().getChildAt(0);
        assertTrue("list row height", row != null && row.getHeight() > 0);

        // Tapping the second tab must move the pager to index 1.
        tabs.get(1).performClick();
        settle();
        assertEquals(1, tabView.getViewPager().getCurrentItem());
    }
}

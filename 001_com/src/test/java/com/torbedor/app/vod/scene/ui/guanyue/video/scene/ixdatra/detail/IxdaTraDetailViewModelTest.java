package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A short drama's episode list is asked from the server page by page. */
@RunWith(RobolectricTestRunner.class)
public class IxdaTraDetailViewModelTest {

    private HttpServer server;
    private final BlockingQueue<String> asked = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the episode list path is served. Each request's raw query string is queued so the
        // test can read start and end.
        server.createContext("/bookstore/short_play/v1/episode_list/for_dj", ex -> {
            asked.add(ex.getRequestURI().getQuery());
            byte[] b = "{\"code\":0,\"body\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The screen's first load (page 1, no history) asks episodes 1 to 30. */
    @Test
    public void firstLoadAsksTheFirstThirtyEpisodes() throws Exception {
        IxdaTraDetailViewModel model = new IxdaTraDetailViewModel();
        // The server's port is chosen at runtime, so the model is pointed at it here.
        model.setApiBase("http://127.0.0.1:" + server.getAddress().getPort());
        model.setBookId(7);
        model.onRefresh();
        // The request arrives asynchronously, so the test waits up to 20 s. A timeout gives null,
        // which the next assert reports.
        String query = asked.poll(20, TimeUnit.SECONDS);
        assertNotNull(query);
        // Both ends are inclusive, so the first page is episodes 1 through 30.
        assertEquals("1", param(query, "start"));
        assertEquals("30", param(query, "end"));
    }

    /**
     * Returns the raw value of the first pair with that name, without URL decoding, or null if
     * there is none. Matching on name + "=" keeps "end" from matching a longer name that starts
     * the same way.
     */
    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }
}

package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app runs under the id its code names, so the start's main-process work runs. */
@RunWith(RobolectricTestRunner.class)
public class MainProcessStartTest {

    private static HttpServer server;
    /**
     * Static because one server serves the whole class; the count is never reset between tests.
     */
    private static final AtomicInteger cacheConfigAsked = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same success answer with an empty body, and only the cache config
        // path is counted.
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/api/webview/cache/config")) {
                cacheConfigAsked.incrementAndGet();
            }
            byte[] b = "{\"code\":0,\"body\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        // The app reads its server from this property; stopServer clears it so later classes are
        // not pointed at a stopped server.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("ireader.server");
        server.stop(0);
    }

    @Test
    public void theAppStartsAsItsMainProcessAndRunsTheMainProcessWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.dorvadex.ddRead", app.getPackageName());
        assertEquals("com.dorvadex.ddRead", Application.getProcessName());
        assertTrue(IreaderApplication.isMainProcess);
        // the main-process block's channel task starts the web cache's config fetch
        for (int i = 0; i < 100 && cacheConfigAsked.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The wait above runs at most 100 rounds of 50 ms, about 5 s. It idles the main looper so
        // work posted by the start can run.
        assertTrue(cacheConfigAsked.get() > 0);
    }
}

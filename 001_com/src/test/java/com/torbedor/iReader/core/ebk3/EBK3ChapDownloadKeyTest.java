package com.torbedor.iReader.core.ebk3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.URL;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Caching a second book's chapters ends the first book's caching, which can be asked for again. */
@RunWith(RobolectricTestRunner.class)
public class EBK3ChapDownloadKeyTest {

    private static HttpServer server;
    private static final CountDownLatch release = new CountDownLatch(1);

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                // the key answers stay pending while the test runs
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignore) {
            }
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        System.setProperty(URL.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        release.countDown();
        System.clearProperty(URL.SERVER_PROPERTY);
        server.stop(0);
    }

    @Test
    public void cachingAnotherBookEndsTheFirstBooksCaching() {
        EBK3ChapDownloadKey keys = EBK3ChapDownloadKey.getInstance();
        keys.downloadKey(101, 1, "/books/first.ebk3", 50);
        assertTrue(keys.isKeyDownloading("/books/first.ebk3"));
        keys.downloadKey(102, 1, "/books/second.ebk3", 50);
        assertFalse(keys.isKeyDownloading("/books/first.ebk3"));
        assertTrue(keys.isKeyDownloading("/books/second.ebk3"));
    }
}

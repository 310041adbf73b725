package com.torbedor.iReader.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.ExperienceReadDb;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading time of the open books, sent once ten minute ticks of it have gathered. */
@RunWith(RobolectricTestRunner.class)
public class ReadTimeManagerTest {

    private static HttpServer server;
    private static final CountDownLatch requested = new CountDownLatch(1);
    private static final Semaphore answer = new Semaphore(0);

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/upload/experience/read", ex -> {
            requested.countDown();
            answer.acquireUninterruptibly();
            byte[] b = "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("ireader.server");
        answer.release();
        server.stop(0);
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The reader adds one unit of reading on each minute tick while a book is open. */
    private static void read(int ticks) {
        for (int i = 0; i < ticks; i++) {
            ReadTimeManager.getInstance().addReadRecord("Book", "/sdcard/book.txt", 7, 1);
        }
    }

    @Test
    public void timeReadWhileTheUploadIsInFlightIsKeptForTheNextOne() throws Exception {
        read(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("upload sent", () -> requested.getCount() == 0);
        read(3);
        answer.release();
        waitFor("upload confirmed", () -> ExperienceReadDb.getInstance().getAccumulateTime() != 13);
        assertEquals(3, ExperienceReadDb.getInstance().getAccumulateTime());
    }
}

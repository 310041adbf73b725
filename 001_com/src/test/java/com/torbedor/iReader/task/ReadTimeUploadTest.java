package com.torbedor.iReader.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.ReadTimeDatabase;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.StartupTools;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading time: kept per book for today, and sent to the server by the poll the start sets up. */
@RunWith(RobolectricTestRunner.class)
public class ReadTimeUploadTest {

    private static HttpServer server;
    private static final List<String> reports = new CopyOnWriteArrayList<>();
    private static final Semaphore refused = new Semaphore(0); // held, then refused: reader3's upload
    private boolean savedForeground;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            int code = 0;
            if (ex.getRequestURI().getPath().equals("/api/read/time/report")) {
                reports.add(new String(ApkUtil.decompress(ex.getRequestBody().readAllBytes()), StandardCharsets.UTF_8));
                if (reports.get(reports.size() - 1).contains("reader3")) {
                    refused.acquireUninterruptibly();
                    code = 1;
                }
            }
            byte[] b = ("{\"code\":" + code + ",\"msg\":\"ok\",\"body\":{}}").getBytes(StandardCharsets.UTF_8);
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
        refused.release();
        server.stop(0);
    }

    @Before
    public void foreground() {
        savedForeground = APP.sIsFontground;
        APP.sIsFontground = true; // text reading is timed only in the foreground
    }

    @After
    public void reset() {
        APP.sIsFontground = savedForeground;
        Account.getInstance().updateUserName("", "");
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The reader's timer for a text book: opened, read for the given seconds, closed. */
    private static void read(String bookId, int seconds) throws InterruptedException {
        int before = ReadTimeDatabase.getInstance().getTodayAccumulateDuration(bookId);
        ReadDurationTracker tracker = ReadDurationTracker.create().setBookId(bookId)
                .setReadType(ReadDurationTracker.READ_TYPE_TEXT).setBookType("txt");
        tracker.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        tracker.endSession(false);
        waitFor("today's time of " + bookId, () -> ReadTimeDatabase.getInstance().getTodayAccumulateDuration(bookId) == before + seconds);
    }

    @Test
    public void readingTwoBooksIsSentByTheFiveMinutePoll() throws Exception {
        Account.getInstance().updateUserName("reader1", "1");
        StartupTools.afterWelcomeInit();
        read("4101", 40);
        read("4102", 25);
        assertEquals(0, reports.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor("upload", () -> reports.size() == 1);
        String sent = reports.get(0);
        assertTrue(sent, sent.contains("4101") && sent.contains("4102") && sent.contains("reader1"));
        // the server confirmed, so the sent rows are gone and today's time per book stays
        waitFor("sent rows cleared", () -> ReadTimeDatabase.getInstance().getTodayRecordMap("reader1").isEmpty());
        assertEquals(40, ReadTimeDatabase.getInstance().getTodayAccumulateDuration("4101"));
    }

    @Test
    public void todaysTimeIsKeptPerBookAndReadType() throws Exception {
        Account.getInstance().updateUserName("reader2", "1");
        read("4201", 40);
        read("4202", 25);
        read("4201", 10);

        assertEquals(50, ReadTimeDatabase.getInstance().getTodayAccumulateDuration("4201"));
        assertEquals(75, ReadTimeDatabase.getInstance().getDurationByType("reader2", DATE.getFixedDateYMD(), "read"));
        assertEquals(0, ReadTimeDatabase.getInstance().getDurationByType("reader2", DATE.getFixedDateYMD(), "listen"));
        // reopening the book starts from today's time so far
        assertEquals(50000, ReadDurationTracker.create().setBookId("4201").getCurBookTodayDuration());
        assertEquals(50000, ReadDurationTracker.getTodayDurationForBook("4201", ReadDurationTracker.READ_TYPE_TEXT));
    }

    @Test
    public void readingDuringARefusedUploadAddsToTheSavedTime() throws Exception {
        Account.getInstance().updateUserName("reader3", "1");
        StartupTools.afterWelcomeInit();
        read("4301", 40);
        TaskMgr.getInstance().uploadTasks();
        waitFor("upload sent", () -> reports.stream().anyMatch(r -> r.contains("reader3")));
        read("4301", 10);
        refused.release();
        reports.clear();
        // the rows stay for the next upload, with the time read while it was in flight added
        waitFor("time read during the upload saved", () -> ReadTimeDatabase.getInstance().getTodayDuration("reader3") != 40);
        assertEquals(50, ReadTimeDatabase.getInstance().getTodayDuration("reader3"));
    }
}

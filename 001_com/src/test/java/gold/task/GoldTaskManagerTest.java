package gold.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.task.gold2.bean.GoldChapTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.TaskAward;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.task.gold2.listener.CallBack;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gold tasks: the app fetches its task list from a server on 127.0.0.1 and keeps the open ones. */
@RunWith(RobolectricTestRunner.class)
public class GoldTaskManagerTest {

    /**
     * Restored in stopServer so later tests see the app's own URL.
     */
    private HttpServer server;
    private String savedUrl;
    private String savedPushUrl;
    /**
     * Volatile because the server's handler threads read these while the test thread sets them.
     */
    private volatile String answer;
    private volatile String pushAnswer;
    /**
     * Copy-on-write list because the handler thread adds bodies while the test thread reads them.
     */
    private final java.util.List<String> pushed = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/gold/config", ex -> {
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.createContext("/api/gold/push", ex -> {
            pushed.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = pushAnswer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The URLs are static and shared, so the originals are kept and put back after each test.
        savedUrl = URL.URL_GOLD_CONFIG;
        savedPushUrl = URL.URL_GOLD_PUSH;
        URL.URL_GOLD_CONFIG = base + "/api/gold/config?";
        URL.URL_GOLD_PUSH = base + "/api/gold/push?";
        // The manager is a singleton, so tasks from an earlier test must be cleared first.
        GoldTaskManager.getInstance().resetTasks();
    }

    @After
    public void stopServer() {
        URL.URL_GOLD_CONFIG = savedUrl;
        URL.URL_GOLD_PUSH = savedPushUrl;
        server.stop(0);
    }

    /**
     * Answers the config request with body and reports whether onSuccess came. Both callbacks
     * count down the latch, and the latch also makes the write to ok visible to this thread.
     */
    private boolean fetch(String body) throws Exception {
        answer = body;
        CountDownLatch done = new CountDownLatch(1);
        boolean[] ok = new boolean[1];
        GoldTaskManager.getInstance().uploadTasksWithCallback("17,16", new CallBack() {
            @Override
            public void onSuccess() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                done.countDown();
            }
        });
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
        return ok[0];
    }

    /**
     * Type 17 has 2 of 3 rounds left and two awards in group 1. Type 16 has 0 rounds left, so it
     * is not offered.
     */
    private static final String CHAPTER_TASK = "{\"code\":0,\"msg\":\"success\",\"body\":{\"switch\":1,\"config\":["
            + "{\"type\":17,\"incrId\":5,\"count\":3,\"remainingCount\":2,\"leastTime\":30,"
            + "\"config\":[{\"incrId\":51,\"coin\":10,\"ratio\":1,\"type\":1,\"group\":1},"
            + "{\"incrId\":52,\"coin\":20,\"ratio\":1,\"type\":2,\"group\":1}]},"
            + "{\"type\":16,\"incrId\":6,\"count\":1,\"remainingCount\":0,\"time\":5,\"config\":[]}]}}";

    /** Reports the award and waits: the coins the server confirmed, or null on failure. */
    private Integer report(TaskAward award, String... types) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // An array holder lets the anonymous listener set the result; it stays null when onFail
        // runs.
        Integer[] coin = new Integer[1];
        GoldTaskManager.getInstance().reportAwards(award, new ITaskUploadListener() {
            @Override
            public void onUploadFinish(TaskResponseBean response) {
                coin[0] = response.coin;
                done.countDown();
            }

            @Override
            public void onFail(int errorCode, String message) {
                done.countDown();
            }
        }, types);
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
        return coin[0];
    }

    @Test
    public void claimingARewardSendsItsCoinsOnceAndCountsTheRoundDown() throws Exception {
        assertTrue(fetch(CHAPTER_TASK));
        GoldTasknd chapter = GoldTaskManager.getInstance().getTask(17);
        TaskAward award = chapter.getTaskAward();

        // Set before reporting, because the push handler reads it when the request arrives.
        pushAnswer = "{\"code\":0,\"body\":{\"coin\":10,\"drawTime\":1700000000,\"count\":1}}";
        // the coin award is chosen over the ad-free time award
        assertEquals(Integer.valueOf(10), report(award, "2", "1"));
        assertEquals(1, pushed.size());
        // The request body names the chosen award's 10 coins.
        assertTrue(pushed.get(0), pushed.get(0).contains("\"coin\":10"));
        // Rounds left go from 2 to 1.
        assertEquals(1, chapter.getRemainCount());

        // the same award is not sent twice
        assertNull(report(award, "1"));
        // The second claim never reached the server.
        assertEquals(1, pushed.size());
    }

    @Test
    public void refusedClaimLeavesTheAwardToBeClaimedAgain() throws Exception {
        assertTrue(fetch(CHAPTER_TASK));
        GoldTasknd chapter = GoldTaskManager.getInstance().getTask(17);
        TaskAward award = chapter.getTaskAward();

        // Any code other than 0 is a refusal.
        pushAnswer = "{\"code\":40001,\"msg\":\"limit\"}";
        assertNull(report(award, "1"));
        // Rounds left stay at 2, and the award is not marked given, so it can be claimed again.
        assertEquals(2, chapter.getRemainCount());
        assertFalse(award.isGive("1"));
    }

    @Test
    public void openTasksComeFromTheServerListAndUsedUpOnesAreNotOffered() throws Exception {
        assertTrue(fetch(CHAPTER_TASK));

        GoldTasknd chapter = GoldTaskManager.getInstance().getTask(17);
        assertTrue(String.valueOf(chapter), chapter instanceof GoldChapTask);
        // The group id is the task's own incrId, 5, not an award's 51 or 52.
        assertEquals(5, chapter.getGroupId());
        assertEquals(2, chapter.getConfigs().size());
        // the click task has no rounds left
        assertNull(GoldTaskManager.getInstance().getTask(16));
    }

    @Test
    public void switchedOffListOffersNoTask() throws Exception {
        // With switch 0, even a task with 2 rounds left is dropped; whether fetch reports success
        // is not checked here.
        fetch("{\"code\":0,\"body\":{\"switch\":0,\"config\":[{\"type\":17,\"remainingCount\":2,\"config\":[]}]}}");
        assertNull(GoldTaskManager.getInstance().getTask(17));
    }
}

package app.newuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.K12Registrar;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.StartupTools;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new user: the start fetches the A/B groups, and once the user is registered the new-user tasks are asked for. */
@RunWith(RobolectricTestRunner.class)
public class NewUserTaskRequestTest {

    private static HttpServer server;
    private static final AtomicInteger taskListAsked = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The one context on "/" answers every path. Paths not matched below get a generic code-0
        // reply with an empty body.
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String answer = "{\"code\":0,\"msg\":\"ok\",\"body\":{}}";
            if (path.equals("/api/account/k12/regist")) {
                answer = "{\"code\":0,\"body\":{\"name\":\"newbie1\",\"regType\":\"1\",\"zyeId\":\"z1\"}}";
            } else if (path.equals("/welfare_api/client/task/new_user_task_list")) {
                // Counted per request so the test can tell it was asked exactly once, and only
                // after registration.
                taskListAsked.incrementAndGet();
                answer = "{\"code\":0,\"msg\":\"ok\",\"body\":{\"interface_status\":1,\"user_type\":\"new\","
                        + "\"task_info\":[{\"task_type\":1000}]}}";
            }
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which is what sendResponseHeaders expects.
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
        // Cleared before stopping, so the property never outlives this class's server.
        System.clearProperty("ireader.server");
        server.stop(0);
    }

    @After
    public void signOut() {
        // Clears the user name so a registered user does not carry over into another test.
        Account.getInstance().updateUserName("", "");
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s. Each round runs posted main-looper work while the
        // HTTP calls finish on other threads.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void aRegisteredNewUserIsAskedForTheNewUserTasks() throws Exception {
        StartupTools.afterWelcomeInit();
        waitFor("A/B groups", ABTestUtil::isAbFetched);
        // Before registration the task list must not have been asked for.
        assertEquals(0, taskListAsked.get()); // no user yet

        new K12Registrar().regist();
        // Exactly one request, so registration asks for the list once.
        waitFor("new-user tasks asked", () -> taskListAsked.get() == 1);
        assertEquals("newbie1", Account.getInstance().getUserName());
    }
}

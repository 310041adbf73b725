package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A registration the server turns down once is tried again and then gives the new user. */
@RunWith(RobolectricTestRunner.class)
public class K12RegistrarTest {

    private static HttpServer server;
    private static final AtomicInteger registAsked = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String answer = "{\"code\":0,\"msg\":\"ok\",\"body\":{}}";
            if (ex.getRequestURI().getPath().equals("/api/account/k12/regist")) {
                answer = registAsked.incrementAndGet() == 1
                        ? "{\"code\":500,\"msg\":\"busy\"}"
                        : "{\"code\":0,\"body\":{\"name\":\"newbie2\",\"regType\":\"1\",\"zyeId\":\"z2\"}}";
            }
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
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
        server.stop(0);
    }

    @After
    public void signOut() {
        Account.getInstance().updateUserName("", "");
    }

    @Test
    public void aTurnedDownRegistrationIsRetriedAndFinishes() throws Exception {
        CompletableFuture<Boolean> finished = new CompletableFuture<>();
        K12Registrar registrar = new K12Registrar();
        registrar.setRegistListener(new AccountCallback() {
            @Override public void onFinished(boolean success, int type) { finished.complete(success); }
            @Override public void onCancel() { }
        });
        registrar.regist();
        for (int i = 0; i < 200 && !finished.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("registration never finished", finished.getNow(false));
        assertEquals(2, registAsked.get());
        assertEquals("newbie2", Account.getInstance().getUserName());
    }
}

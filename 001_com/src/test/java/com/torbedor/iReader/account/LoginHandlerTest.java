package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.app.URL;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in through the login screen's manager against a login server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LoginHandlerTest {

    private HttpServer server;
    private final AtomicReference<String> answer = new AtomicReference<>();
    private String savedUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the port it chose is read back when the login
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/account/pwd/login", ex -> {
            // The request body is read and thrown away; every call gets the same canned answer.
            ex.getRequestBody().readAllBytes();
            // answer must be set before login is called, because the handler reads it on every
            // request.
            byte[] b = answer.get().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        // The static login URL is pointed at this server and restored in stop, so tests that run
        // later see the saved value.
        savedUrl = URL.URL_ACCOUNT_PWD_LOGIN;
        URL.URL_ACCOUNT_PWD_LOGIN = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/account/pwd/login";
    }

    @After
    public void stop() {
        server.stop(0);
        URL.URL_ACCOUNT_PWD_LOGIN = savedUrl;
        // Signing out here lets each test start signed out, which loginAnswerSignsTheAccountIn
        // asserts first.
        Account.getInstance().logout(false);
    }

    /** Logs in as the login screen does and returns "ok" or "error:code". */
    private String login(String user) throws Exception {
        // Each result callback sets the result and releases the latch; the first one to arrive
        // ends the wait.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        LoginManager manager = new LoginManager(RuntimeEnvironment.getApplication());
        manager.setLoadingView(new LoginManager.LoadingView() {
            @Override public void showLoading(String message) { }
            @Override public void hideLoading() { }
        });
        manager.setResultView(new LoginManager.LoginResultView() {
            @Override public void onLoginError(int errType, String errMsg, String title) {
                result.set("error:" + errType);
                done.countDown();
            }
            @Override public void onLoginSuccess(boolean fromLogin) {
                result.set("ok");
                done.countDown();
            }
            @Override public void onNeedBind(boolean b) {
                result.set("bind");
                done.countDown();
            }
        });
        // a second tap within 200 ms is dropped as a double submit; this is a fresh tap
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        manager.loginByType(LoginType.TorbedorId, user, "secret", "", "test");
        // At most 200 rounds of 50 ms, about 10 s. The main looper is idled each round so work
        // posted there runs. If no callback arrives, null is returned.
        for (int i = 0; i < 200 && done.getCount() > 0; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        return result.get();
    }

    @Test
    public void loginAnswerSignsTheAccountIn() throws Exception {
        Account account = Account.getInstance();
        assertFalse(account.isKenAvailable());
        // usrMsg is a JSON string nested inside the body, hence the double escaping. The nickname
        // "Seven" comes from inside that string.
        answer.set("{\"code\":0,\"msg\":\"ok\",\"body\":{\"userName\":\"reader7\",\"token\":\"tok-7\","
                + "\"zyeId\":\"\",\"regType\":\"1\",\"usrMsg\":\"{\\\"nickName\\\":\\\"Seven\\\"}\"}}");

        assertEquals("ok", login("reader7"));
        assertTrue(account.isKenAvailable());
        assertEquals("reader7", account.getUserName());
        assertEquals("tok-7", account.getToken());
        assertEquals("Seven", account.getNickname());
    }

    @Test
    public void refusedLoginLeavesTheAccountSignedOut() throws Exception {
        // A nonzero code with no body is refused, and the server's code comes back as the error
        // type.
        answer.set("{\"code\":30002,\"msg\":\"wrong password\"}");
        assertEquals("error:30002", login("reader8"));
        assertFalse(Account.getInstance().isKenAvailable());
    }
}

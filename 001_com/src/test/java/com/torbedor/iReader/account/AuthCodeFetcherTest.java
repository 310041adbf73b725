package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.account.Login.model.LoginManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The auth code request names the asking app, its package and its package hash. */
@RunWith(RobolectricTestRunner.class)
public class AuthCodeFetcherTest {

    private static HttpServer server;
    private static final AtomicReference<String> codeAsked = new AtomicReference<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = "{\"code\":0,\"msg\":\"ok\",\"body\":{\"userName\":\"reader7\",\"token\":\"tok-7\","
                    + "\"regType\":\"1\"}}";
            if (ex.getRequestURI().getPath().equals("/api/account/auth/code")) {
                codeAsked.set(URLDecoder.decode(body, "UTF-8"));
                answer = "{\"code\":0,\"msg\":\"ok\",\"body\":{\"auth_code\":\"ac-1\"}}";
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
        Account.getInstance().logout(false);
    }

    private static void signIn() throws Exception {
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        LoginManager manager = new LoginManager(RuntimeEnvironment.getApplication());
        manager.setLoadingView(new LoginManager.LoadingView() {
            @Override public void showLoading(String message) { }
            @Override public void hideLoading() { }
        });
        manager.setResultView(new LoginManager.LoginResultView() {
            @Override public void onLoginError(int errType, String errMsg, String title) { done.complete(false); }
            @Override public void onLoginSuccess(boolean fromLogin) { done.complete(true); }
            @Override public void onNeedBind(boolean b) { done.complete(false); }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        manager.loginByType(LoginType.TorbedorId, "reader7", "secret", "", "test");
        for (int i = 0; i < 200 && !done.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("sign-in failed", done.getNow(false));
    }

    @Test
    public void theCodeRequestCarriesTheAppIdPackageAndHash() throws Exception {
        signIn();
        // as the authorization screen calls it: app id, package name, package signature hash
        CompletableFuture<String> code = new CompletableFuture<>();
        new Thread(() -> code.complete(new AuthCodeFetcher().fetchAuthCode("app-1", "com.example.caller", "a1b2c3"))).start();
        for (int i = 0; i < 200 && !code.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("ac-1", code.get(1, TimeUnit.SECONDS));
        String asked = codeAsked.get();
        assertNotNull("no code request", asked);
        assertTrue(asked, asked.contains("app_id=app-1"));
        assertTrue(asked, asked.contains("package_name=com.example.caller"));
        assertTrue(asked, asked.contains("package_hash=a1b2c3"));
    }
}

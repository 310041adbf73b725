package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.Login.ui.AuthorActivity;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** Another app asks the account service for a token; a signed-in user's grant goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    private static HttpServer server;
    private static final AtomicReference<String> tokenAsked = new AtomicReference<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = "{\"code\":0,\"msg\":\"ok\",\"body\":{\"userName\":\"reader7\",\"token\":\"tok-7\","
                    + "\"regType\":\"1\"}}";
            if (ex.getRequestURI().getPath().equals("/api/account/authopen/token")) {
                tokenAsked.set(body);
                answer = "{\"code\":0,\"msg\":\"ok\",\"body\":{\"open_uid\":\"ou-1\",\"access_token\":\"at-1\","
                        + "\"expires_in\":3600}}";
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
    public void signedInUserAuthorizesAnotherApp() throws Exception {
        signIn();
        assertTrue(Account.getInstance().isUserValid());

        // the calling app: its uid, package and signature
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo caller = new PackageInfo();
        caller.packageName = "com.example.caller";
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = caller.packageName;
        caller.signatures = new Signature[]{new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).installPackage(caller);
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, caller.packageName);
        ShadowBinder.setCallingUid(10123);
        ShadowBinder.setCallingPid(4321);

        IAccountProvider provider = IAccountProvider.Stub.asInterface(
                Robolectric.buildService(AccountService.class).create().get().onBind(new Intent()));
        AuthToken token = new AuthToken();
        CompletableFuture<Boolean> answer = new CompletableFuture<>();
        Thread binderThread = new Thread(() -> {
            try {
                answer.complete(provider.authByToken("app-1", true, token));
            } catch (Throwable e) {
                answer.completeExceptionally(e);
            }
        });
        binderThread.start();
        while (binderThread.getState() != Thread.State.WAITING && !answer.isDone()) {
            Thread.sleep(10);
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AuthorActivity.class.getName(), started.getComponent().getClassName());

        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, started).setup().get();
        for (int i = 0; i < 200 && tokenAsked.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no token request", tokenAsked.get());
        assertTrue(tokenAsked.get(), tokenAsked.get().contains("package_name=com.example.caller"));
        author.findViewById(R.id.btn_author_submit).performClick();
        for (int i = 0; i < 200 && !answer.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(answer.get(1, TimeUnit.SECONDS));
        assertEquals("at-1", token.getToken());
        assertEquals("ou-1", token.getUid());
    }

    @Test
    public void aCachedGrantGivesItsLifetimeInSeconds() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo caller = new PackageInfo();
        caller.packageName = "com.example.cached";
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = caller.packageName;
        caller.signatures = new Signature[]{new Signature("0d0e0f")};
        shadowOf(app.getPackageManager()).installPackage(caller);
        shadowOf(app.getPackageManager()).setPackagesForUid(10124, caller.packageName);
        ShadowBinder.setCallingUid(10124);
        ShadowBinder.setCallingPid(4322);

        // a grant stored for this app that runs out an hour from now
        JSONObject grant = new JSONObject();
        grant.put("uid", Account.getInstance().getMd5Sign("app-2"));
        grant.put("name", caller.packageName);
        grant.put("sign", Util.getPackageSignatureByPackageName(app, caller.packageName));
        grant.put("token", "at-2");
        grant.put("expires", System.currentTimeMillis() + 3600 * 1000L);
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("app-2", grant.toString()).commit();

        IAccountProvider provider = IAccountProvider.Stub.asInterface(
                Robolectric.buildService(AccountService.class).create().get().onBind(new Intent()));
        AuthToken token = new AuthToken();
        assertTrue(provider.authByToken("app-2", false, token));
        assertEquals("at-2", token.getToken());
        assertTrue(String.valueOf(token.getExpires()), token.getExpires() > 3500 && token.getExpires() <= 3600);
    }
}

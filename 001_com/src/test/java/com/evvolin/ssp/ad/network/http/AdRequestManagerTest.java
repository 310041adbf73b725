package com.evvolin.ssp.ad.network.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvolin.ssp.ad.network.request.model.AdRequestParams;
import com.evvolin.ssp.open.AdError;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ad request: the slot's JSON body is POSTed to the server set in ApiUrls.baseUrl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdRequestManagerTest {

    private HttpServer server;
    private volatile String received;
    private volatile String appId;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad/request", ex -> {
            received = ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            appId = ex.getRequestHeaders().getFirst("app_id");
            byte[] b = "{\"ads\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        ApiUrls.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        ApiUrls.baseUrl = "";
        server.stop(0);
    }

    @Test
    public void loadAdInfoPostsTheParamsAndHandsTheAnswerToTheCallback() throws Exception {
        final String[] result = new String[1];
        AdRequestManager.getInstance(RuntimeEnvironment.getApplication()).loadAdInfo("app1",
                new AdRequestParams().put("slot", "s1").put("count", 1), new Callbacks.AdLoadCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        result[0] = response.code + " " + new String(response.inputByte, StandardCharsets.UTF_8);
                    }

                    @Override
                    public void onFail(AdError error) {
                        result[0] = "fail " + error.getErrorCode() + " " + error.getErrorMessage();
                    }
                });
        for (int i = 0; i < 50 && result[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("POST {\"slot\":\"s1\",\"count\":1}", received);
        assertEquals("app1", appId);
        assertEquals("200 {\"ads\":[]}", result[0]);
    }
}

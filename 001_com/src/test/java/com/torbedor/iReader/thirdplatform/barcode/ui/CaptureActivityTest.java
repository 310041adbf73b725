package com.torbedor.iReader.thirdplatform.barcode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A scanned code of the app's server names books; after OK they are fetched onto the shelf. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * A new server is started for each test and stopped in stopServer.
     */
    private HttpServer server;
    private String savedBase;
    /**
     * The handler thread adds while the test reads, hence a thread-safe list.
     */
    private final List<String> fetched = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The reply names two books whose download addresses point back at this server, so each
        // fetch is recorded in fetched.
        server.createContext("/qr/books", ex -> send(ex, ("{\"Action\":\"QRDownload\",\"Data\":{\"Books\":["
                + "{\"BookId\":501,\"Name\":\"One\",\"FileName\":\"One.ebk3\",\"DownloadUrl\":\"" + base + "/book/501\"},"
                + "{\"BookId\":502,\"Name\":\"Two\",\"FileName\":\"Two.ebk3\",\"DownloadUrl\":\"" + base + "/book/502\"}"
                + "]}}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/book/", ex -> {
            fetched.add(ex.getRequestURI().getPath());
            // 16 zero bytes stand for the book file. Only the request path is checked.
            send(ex, new byte[16]);
        });
        server.start();
        // URL_BASE_PHP is static: it is saved here and restored after the test. The scanned code
        // below is built from it so it names this server.
        savedBase = URL.URL_BASE_PHP;
        URL.URL_BASE_PHP = base;
    }

    private static void send(com.sun.net.httpserver.HttpExchange ex, byte[] b) throws java.io.IOException {
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    @After
    public void stopServer() {
        URL.URL_BASE_PHP = savedBase;
        server.stop(0);
    }

    private static void settle() throws InterruptedException {
        // A fixed 30 rounds of 100 ms, about 3 s, with no early exit. The main looper runs each
        // round so replies from other threads are handled.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one. contentEquals
     * also matches styled text. Returns null when none is found.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void scannedCodeNamingTwoBooksPutsBothOnTheShelfAfterOk() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        // Hands over a decoded QR result directly, as if the camera had read it.
        capture.handleDecodeResult(new Result(URL.URL_BASE_PHP + "/qr/books?id=7", null, null, BarcodeFormat.QR_CODE), null);
        settle();
        // The confirm dialog appears only after the server has answered, hence the settle before
        // it.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        View ok = withText(ask.getWindow().getDecorView(), "OK");
        assertNotNull(ok);
        ok.performClick();
        settle();

        // Each book is stored under the book directory plus the FileName from the server's reply.
        assertNotNull(DBAdapter.getInstance().queryBook(PATH.getBookDir() + "One.ebk3"));
        assertNotNull(DBAdapter.getInstance().queryBook(PATH.getBookDir() + "Two.ebk3"));
        assertTrue(fetched.contains("/book/501"));
        assertTrue(fetched.contains("/book/502"));
        // After adding the books the capture screen finishes itself.
        assertTrue(capture.isFinishing());
    }
}

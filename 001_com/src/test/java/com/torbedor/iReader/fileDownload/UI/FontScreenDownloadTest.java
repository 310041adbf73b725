package com.torbedor.iReader.fileDownload.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.app.PATH;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The font screen lists the server's fonts, and a tap downloads one into the font folder. */
@RunWith(RobolectricTestRunner.class)
public class FontScreenDownloadTest {

    private static final byte[] FONT = "font body 0123456789".getBytes(StandardCharsets.UTF_8);
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            byte[] b = "{\"code\":0,\"body\":{}}".getBytes(StandardCharsets.UTF_8);
            // The Chinese tab asks for type 1 and the English tab for type 7; the fonts are Chinese.
            if (ex.getRequestURI().getPath().equals("/api/font") && ("&" + ex.getRequestURI().getQuery() + "&").contains("&type=7&")) {
                b = "{\"code\":0,\"body\":[]}".getBytes(StandardCharsets.UTF_8);
            } else if (ex.getRequestURI().getPath().equals("/api/font")) {
                b = ("{\"code\":0,\"body\":[{\"fileName\":\"kai.ttf\",\"showName\":\"Kai\",\"downloadUrl\":\"" + base
                        + "/kai.ttf\",\"fileSize\":20},{\"fileName\":\"song.ttf\",\"showName\":\"Song\",\"downloadUrl\":\""
                        + base + "/song.ttf\",\"fileSize\":20}]}").getBytes(StandardCharsets.UTF_8);
            } else if (ex.getRequestURI().getPath().endsWith(".ttf")) {
                b = FONT;
            }
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        System.setProperty("ireader.server", base);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("ireader.server");
        server.stop(0);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theServersFontsAreListedAndATapDownloadsOne() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Plugin.startFont(from, null, 0, false);
        Intent started = shadowOf(from).getNextStartedActivity();
        ActivityAllFont fonts = Robolectric.buildActivity(ActivityAllFont.class, started).setup().get();
        settle();
        ListView rows = list(fonts.getWindow().getDecorView());
        List<String> names = new ArrayList<>();
        View kai = null;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            names.add(((TextView) row.findViewById(R.id.Id_font_download_item_Name)).getText().toString());
            kai = names.get(i).equals("Kai") ? row : kai;
        }
        assertTrue(names.toString(), names.contains("Kai") && names.contains("Song"));

        kai.performClick();
        File saved = new File(PATH.getFontDir() + "kai.ttf");
        for (int i = 0; i < 200 && !saved.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertArrayEquals(FONT, Files.readAllBytes(saved.toPath()));
    }
}

package com.torbedor.iReader.voice.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.tools.StartupTools;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An online audio chapter that was bought streams from its URL once the start has set up the audio cache. */
@RunWith(RobolectricTestRunner.class)
public class OnlineChapterStreamTest {

    private static HttpServer server;
    /**
     * The server thread adds and the test thread reads, hence a copy-on-write list.
     */
    private static final List<String> audioRequests = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path: API calls get an empty success body; /audio/ paths record
        // the path and Range header and get 4096 zero bytes.
        server.createContext("/", ex -> {
            byte[] b = "{\"code\":0,\"msg\":\"ok\",\"body\":{}}".getBytes(StandardCharsets.UTF_8);
            if (ex.getRequestURI().getPath().startsWith("/audio/")) {
                audioRequests.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Range"));
                b = new byte[4096];
            }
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
        // Cleared so the address of this stopped server does not carry into later test classes in
        // the same JVM.
        System.clearProperty("ireader.server");
        server.stop(0);
    }

    @Test
    public void aBoughtOnlineChapterIsRequestedFromItsUrl() throws Exception {
        // This sets up the audio cache, which the stream needs before it can request the URL.
        StartupTools.afterWelcomeInit();
        VoicePlayer player = VoicePlayer.getInstance();
        player.recordPlayed(7101, 5, 2); // its fee task answered: bought
        ChapterBean cb = new ChapterBean();
        cb.mBookId = 7101;
        cb.mChapterId = 5;
        cb.mType = 26;
        cb.percent = 0;
        cb.mToken = "dG9rZW4=";
        cb.mMediaUrl = System.getProperty("ireader.server") + "/audio/7101_5.aac";
        player.playChapterBean(cb);
        // Up to 200 rounds of 50 ms (about 10 s) for the player's first request.
        for (int i = 0; i < 200 && audioRequests.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the audio URL was not asked", !audioRequests.isEmpty());
        // With percent 0 the first request asks for the file from byte 0 with an open end.
        assertEquals("/audio/7101_5.aac bytes=0-", audioRequests.get(0));
        // VoicePlayer is a singleton, so it is stopped and the stop is run before the next test
        // uses it.
        player.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

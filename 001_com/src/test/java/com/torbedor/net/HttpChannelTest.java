package com.torbedor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.URL;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's HTTP channel against a server on 127.0.0.1: body, error status, closed port. */
@RunWith(RobolectricTestRunner.class)
public class HttpChannelTest {

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/ok", ex -> reply(ex, 200, "{\"code\":0,\"q\":\"" + ex.getRequestURI().getQuery() + "\"}"));
        server.createContext("/api/fail", ex -> reply(ex, 500, "boom"));
        server.createContext("/api/count", ex -> reply(ex, 200, "n=" + hits.incrementAndGet()));
        server.createContext("/old/page", ex -> {
            ex.getResponseHeaders().add("Location", "../api/ok?moved=1");
            reply(ex, 302, "");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** Runs a GET as the app builds it (common params appended) and collects the events. */
    private List<Object[]> get(String url) throws Exception {
        return get(new HttpChannel(), url, 0);
    }

    private List<Object[]> get(HttpChannel channel, String url, int cacheMode) throws Exception {
        List<Object[]> events = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        channel.setOnHttpEventListener((c, type, obj) -> {
            events.add(new Object[]{type, obj});
            if (type == AbsHttpChannel.EVENT_ON_FINISH_STRING || type == AbsHttpChannel.EVENT_ON_ERROR) {
                done.countDown();
            }
        });
        if (cacheMode == 0) {
            channel.getUrlString(url);
        } else {
            channel.getUrlString(url, cacheMode, 1);
        }
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
        return events;
    }

    private static Object last(List<Object[]> events, int type) {
        Object found = null;
        for (Object[] e : events) {
            if ((int) e[0] == type) found = e[1];
        }
        return found;
    }

    @Test
    public void fetchesTheBodyFromTheServer() throws Exception {
        List<Object[]> events = get(URL.appendURLParam(base + "/api/ok?bid=7"));
        String body = (String) last(events, AbsHttpChannel.EVENT_ON_FINISH_STRING);
        assertTrue(body, body.startsWith("{\"code\":0,\"q\":\"bid=7"));
        assertEquals(null, last(events, AbsHttpChannel.EVENT_ON_ERROR));
    }

    @Test
    public void serverErrorReachesTheErrorEvent() throws Exception {
        List<Object[]> events = get(base + "/api/fail");
        DATA_ON_ERR_STATUS status = (DATA_ON_ERR_STATUS) last(events, AbsHttpChannel.EVENT_ON_ERR_STATUS);
        assertEquals(500, status.statusCode);
        assertTrue(last(events, AbsHttpChannel.EVENT_ON_ERROR) != null);
        assertEquals(null, last(events, AbsHttpChannel.EVENT_ON_FINISH_STRING));
    }

    @Test
    public void closedPortReachesTheErrorEvent() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        List<Object[]> events = get("http://127.0.0.1:" + port + "/api/ok");
        assertTrue(last(events, AbsHttpChannel.EVENT_ON_ERROR) != null);
        assertEquals(null, last(events, AbsHttpChannel.EVENT_ON_FINISH_STRING));
    }

    @Test
    public void redirectIsFollowedToItsTarget() throws Exception {
        HttpChannel channel = new HttpChannel();
        List<Object[]> events = get(channel, base + "/old/page", 0);
        assertTrue(String.valueOf(last(events, AbsHttpChannel.EVENT_ON_FINISH_STRING)).contains("moved=1"));
        assertEquals(base + "/api/ok?moved=1", channel.getCdnUrl());
    }

    /** What the cache holds for the url (read only, no request), or null. */
    private static String cached(String url) {
        AtomicReference<String> seen = new AtomicReference<>();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpCacheAvailableListener(data -> {
            seen.set(data);
            return true;
        });
        channel.getUrlString(url, HttpChannel.CacheMode.CACHE_ONLE.getRequstType(), 1);
        return seen.get();
    }

    @Test
    public void savedAnswerServesLaterRequestsUntilRejected() throws Exception {
        String path = base + "/api/count?bid=" + System.nanoTime();
        int cacheElseNet = HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType();
        get(new HttpChannel(), path + "&timestamp=1&sign=a", cacheElseNet);
        assertEquals(1, hits.get());

        // saved under a key without the timestamp and sign, after the listener was told
        String later = path + "&timestamp=2&sign=b";
        String saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            saved = cached(later);
            if (saved == null) Thread.sleep(20);
        }
        assertEquals("n=1", saved);

        HttpChannel fromCache = new HttpChannel();
        fromCache.setOnHttpCacheAvailableListener(data -> true);
        fromCache.getUrlString(later, cacheElseNet, 1);

        HttpChannel rejecting = new HttpChannel();
        rejecting.setOnHttpCacheAvailableListener(data -> false);
        List<Object[]> events = get(rejecting, later, cacheElseNet);
        assertEquals("n=2", last(events, AbsHttpChannel.EVENT_ON_FINISH_STRING));
        assertEquals(2, hits.get());
    }

    @Test
    public void fileUploadToAHostNotTheAppsIsRefused() throws Exception {
        List<Object[]> events = new CopyOnWriteArrayList<>();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((c, type, obj) -> events.add(new Object[]{type, obj}));
        channel.getUrlFilePost(base + "/api/count", "notes".getBytes(StandardCharsets.UTF_8), "notes.txt");
        assertTrue(String.valueOf(last(events, AbsHttpChannel.EVENT_ON_ERROR)).contains("upload refused"));
        assertEquals(0, hits.get());
    }

    @Test
    public void postAnswerIsCachedForAnEqualBody() throws Exception {
        String url = base + "/api/count?bid=" + System.nanoTime();
        CountDownLatch done = new CountDownLatch(1);
        HttpChannel first = new HttpChannel();
        first.setOnHttpEventListener((c, type, obj) -> {
            if (type == AbsHttpChannel.EVENT_ON_FINISH_STRING) done.countDown();
        });
        first.getUrlString(url, "q=1".getBytes(StandardCharsets.UTF_8), HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType(), 1);
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));

        // a new array with the same bytes finds the saved answer
        AtomicReference<String> seen = new AtomicReference<>();
        for (int i = 0; i < 100 && seen.get() == null; i++) {
            HttpChannel again = new HttpChannel();
            again.setOnHttpCacheAvailableListener(data -> {
                seen.set(data);
                return true;
            });
            again.getUrlString(url, "q=1".getBytes(StandardCharsets.UTF_8), HttpChannel.CacheMode.CACHE_ONLE.getRequstType(), 1);
            if (seen.get() == null) Thread.sleep(20);
        }
        assertEquals("n=1", seen.get());
    }

    @Test
    public void uploadRedirectedToAnotherHostIsNotSent() throws Exception {
        server.createContext("/up", ex -> {
            ex.getResponseHeaders().add("Location", "http://localhost:" + server.getAddress().getPort() + "/api/count");
            reply(ex, 307, "");
        });
        HttpChannel channel = new HttpChannel() {
            @Override
            protected boolean strictCheckHost(String host) {
                return "127.0.0.1".equals(host);
            }
        };
        List<Object[]> events = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        channel.setOnHttpEventListener((c, type, obj) -> {
            events.add(new Object[]{type, obj});
            if (type == AbsHttpChannel.EVENT_ON_FINISH_STRING || type == AbsHttpChannel.EVENT_ON_ERROR) done.countDown();
        });
        channel.getUrlFilePost(base + "/up", "notes".getBytes(StandardCharsets.UTF_8), "notes.txt");
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
        assertEquals(0, hits.get());
        assertEquals(null, last(events, AbsHttpChannel.EVENT_ON_FINISH_STRING));
    }
}

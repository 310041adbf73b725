package com.torbedor.net.httpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.ChmBook;
import com.torbedor.iReader.read.ui.ChmFileWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local HTTP server that serves an open book's pages to the reader's web view. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String PAGE = "<html><body><p>Chapter one of the help book.</p></body></html>";

    @Test
    public void chmBookStartsTheServerOnLoopbackAndItsStartUrlServesThePage() throws Exception {
        ChmBook book = (ChmBook) BaseBook.createBook(writeChm());
        // openBookInternal returns 1 when the book opened.
        assertEquals(1, book.openBookInternal());

        String url = book.getStartUrl(null);
        // Loopback only, a port above 0, and the CHM's own start page.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:[1-9][0-9]*/index\\.htm"));
        Response page = get(url, null);
        assertEquals(200, page.code);
        // The server puts the scroll script tag in front of the stored page.
        assertEquals("<script src='ZHANGYUEscroll.js'></script>" + PAGE, page.body);
    }

    @Test
    public void bookNotYetOpenAndUnknownPathAreAnswered404() throws Exception {
        ChmBook book = (ChmBook) BaseBook.createBook(writeChm());
        // The singleton already has an address before any book is open.
        String base = HttpServer.getInstance().getHttpAddr();
        // The server hands requests to the book only once it is open.
        assertEquals(404, get(base + "/index.htm", null).code);

        book.openBookInternal();
        Response missing = get(base + "/nothing.htm", null);
        assertEquals(404, missing.code);
        assertEquals("Not found: /nothing.htm", missing.body);
    }

    @Test
    public void rangeIsPassedOnOnlyToAStreamThatAcceptsRanges() throws Exception {
        HttpServer server = HttpServer.getInstance();
        // start swaps the stream the singleton serves.
        server.start(digits(true), 0);
        String url = server.getHttpAddr() + "/digits.txt";

        // The inclusive range 2-5 becomes start 2, end 6 (exclusive): "2345", answered 206.
        Response slice = get(url, "bytes=2-5");
        assertEquals(206, slice.code);
        assertEquals("2345", slice.body);
        // An open-ended range runs to the last byte: 7 to 9.
        assertEquals("789", get(url, "bytes=7-").body);

        server.start(digits(false), 0);
        // A stream without range support gets start -1 and sends all ten bytes with 200.
        Response whole = get(url, "bytes=2-5");
        assertEquals(200, whole.code);
        assertEquals("0123456789", whole.body);
    }

    /** Ten digits, sent whole for start -1, else bytes start up to (not including) end. */
    private static IHttpStream digits(final boolean ranges) {
        return new IHttpStream() {
            @Override
            public boolean writeStream(OutputStream out, String position, int start, int end) throws IOException {
                byte[] data = "0123456789".getBytes(StandardCharsets.US_ASCII);
                if (start < 0) {
                    HttpConnection.sendOkResponse(out, data.length, "text/plain");
                    out.write(data);
                } else {
                    // Clamped to 10 so an open end cannot run past the data; the header takes the
                    // last byte inclusive, e.g. 7 to 9 of 10.
                    int stop = Math.min(end, data.length);
                    HttpConnection.sendOkResponse(out, stop - start, "text/plain", start, stop - 1, data.length);
                    out.write(data, start, stop - start);
                }
                return false;
            }

            @Override
            public boolean acceptRange() {
                return ranges;
            }

            @Override
            public boolean isOpen() {
                return true;
            }
        };
    }

    private static final class Response {
        int code;
        String body;
    }

    private static Response get(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        try {
            Response response = new Response();
            response.code = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for codes of 400 and up, so those
            // bodies come from the error stream.
            try (InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                // ISO-8859-1 maps each byte to one char, so bodies compare byte for byte.
                response.body = out.toString("ISO-8859-1");
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /** A CHM holding /index.htm. */
    private String writeChm() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("/index.htm", PAGE.getBytes(StandardCharsets.US_ASCII));
        File chm = folder.newFile("help.chm");
        ChmFileWriter.write(chm, files);
        return chm.getPath();
    }
}

package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.torbedor.iReader.JNI.core;

/** A book's embedded resource, as the reader's web view asks for it over the local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class ResStreamResponseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 300-byte resource that remembers whether it was closed. */
    private static final class Resource extends ByteArrayInputStream {
        boolean closed;

        Resource() {
            super(new byte[300]);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    private static BaseBook withResource(BaseBook book, final InputStream res) {
        book.setCore(new core(null) {
            @Override
            public InputStream createResStream(String path) {
                return res;
            }
        });
        return book;
    }

    private static int bodyLength(ByteArrayOutputStream out) {
        String response = new String(out.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        return response.length() - (response.indexOf("\r\n\r\n") + 4);
    }

    @Test
    public void serializedEpubRangeSendsOnlyTheRequestedBytes() throws Exception {
        BaseBook book = withResource(BaseBook.createBook(folder.newFile("a.zyepub").getPath()), new Resource());
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        book.getHttpStream().writeStream(out, "http://127.0.0.1/res?path=img.png", 100, 200);

        assertEquals(100, bodyLength(out));
    }

    @Test
    public void localFileResourceIsClosedAfterTheResponse() throws Exception {
        Resource res = new Resource();
        BaseBook book = withResource(BaseBook.createBook(folder.newFile("b.epub").getPath()), res);

        book.getHttpStream().writeStream(new ByteArrayOutputStream(), "http://127.0.0.1/res?path=img.png", -1, -1);

        assertTrue(res.closed);
    }
}

package com.torbedor.net.httpserver;

import java.io.IOException;
import java.io.OutputStream;

/** Content served by the local {@link HttpServer}: a book's pages or a video. */
public interface IHttpStream {
    /**
     * Writes the whole response (status line, headers and body) for the requested position.
     *
     * @param position the request target: path and query as the client sent them
     * @param start    first byte asked for by a Range request, or -1 for the whole content
     * @param end      the byte after the last one asked for (Integer.MAX_VALUE when open-ended), or -1 for
     *                 the whole content
     * @return true when the connection may stay open
     */
    boolean writeStream(OutputStream out, String position, int start, int end) throws IOException;

    /**
     * When false, writeStream always gets -1 for start and end.
     */
    boolean acceptRange();

    /**
     * When false, the server answers every request with 404.
     */
    boolean isOpen();
}

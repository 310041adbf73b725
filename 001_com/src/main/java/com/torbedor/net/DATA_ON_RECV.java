package com.torbedor.net;

/** Payload of event 4: bytes received so far from a file response. */
public class DATA_ON_RECV {
    /** Length of the response body, -1 when the server gives none. */
    public int contentLength;
    /** Bytes of the body received so far. */
    public int recvLength;

    /**
     * A percentage needs contentLength above 0. For example, 300 of 1200 is 25%. With -1, only
     * recvLength means anything.
     */
    public DATA_ON_RECV(int contentLength, int recvLength) {
        this.contentLength = contentLength;
        this.recvLength = recvLength;
    }
}

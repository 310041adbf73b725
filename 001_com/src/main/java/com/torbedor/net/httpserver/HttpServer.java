package com.torbedor.net.httpserver;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on the loopback address that serves one {@link IHttpStream} (the open book),
 * so that a WebView can load its pages. Every request is answered as a GET; a Range header is
 * passed on when the stream accepts ranges.
 */
public final class HttpServer {

    private static final String TAG = "HttpServer";
    /**
     * The one shared server; the constructor is private, so every caller reaches the same socket
     * and stream.
     */
    private static final HttpServer sInstance = new HttpServer();

    /**
     * Cached pool: each concurrent request gets its own worker thread, and idle threads are
     * reused.
     */
    private final ExecutorService mWorkers = Executors.newCachedThreadPool();
    private volatile IHttpStream mStream;
    private volatile ServerSocket mSocket;
    private volatile int mPort;

    private HttpServer() {
    }

    public static HttpServer getInstance() {
        return sInstance;
    }

    /**
     * Serves the stream; the server is started on the port (0 for any free port) unless it runs
     * already, in which case only the stream is replaced.
     */
    public synchronized void start(IHttpStream stream, int port) {
        mStream = stream;
        // When already running, only the stream is replaced; the port argument is then not used.
        if (mSocket != null && !mSocket.isClosed()) {
            return;
        }
        try {
            // Bound to loopback only, so only clients on this device can connect; backlog 16.
            final ServerSocket socket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
            mSocket = socket;
            // With port 0 this holds the port the system picked, which getHttpAddr reports.
            mPort = socket.getLocalPort();
            Thread accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop(socket);
                }
            }, "local-http-server");
            // Daemon, so the accept thread never keeps the process from exiting.
            accept.setDaemon(true);
            accept.start();
        } catch (IOException e) {
            Log.e(TAG, "start", e);
            mSocket = null;
        }
    }

    public synchronized void stop() {
        ServerSocket socket = mSocket;
        // Closing the socket makes the blocked accept() throw, which ends acceptLoop.
        mSocket = null;
        mStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    public boolean isStarted() {
        ServerSocket socket = mSocket;
        return socket != null && !socket.isClosed();
    }

    /** The server's base address, without a trailing slash. */
    public String getHttpAddr() {
        // Before the first successful start the port is 0.
        return "http://127.0.0.1:" + mPort;
    }

    private void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                mWorkers.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(client);
                    }
                });
            } catch (IOException e) {
                // An error after stop closed the socket is the normal way out of the loop, so it
                // is not logged.
                if (!socket.isClosed()) {
                    Log.e(TAG, "accept", e);
                }
            }
        }
    }

    private void handle(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            // The method is not looked at: "GET /a?b HTTP/1.1" only yields the target "/a?b".
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            int start = -1;
            int end = -1;
            String line;
            // Headers end at the blank line or at end of stream.
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0 && "range".equalsIgnoreCase(line.substring(0, colon).trim())) {
                    String value = line.substring(colon + 1).trim();
                    if (value.startsWith("bytes=")) {
                        // "bytes=100-199" gives start 100, end 200; "bytes=100-" gives end
                        // Integer.MAX_VALUE; "bytes=-500" or "bytes=0-1,5-6" fail to parse and
                        // fall back to the whole content.
                        String[] range = value.substring(6).split("-", -1);
                        try {
                            start = Integer.parseInt(range[0].trim());
                            end = range.length > 1 && range[1].trim().length() > 0
                                    ? Integer.parseInt(range[1].trim()) + 1 : Integer.MAX_VALUE;
                        } catch (NumberFormatException e) {
                            start = -1;
                            end = -1;
                        }
                    }
                }
            }
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            IHttpStream stream = mStream;
            if (stream == null || !stream.isOpen()) {
                HttpConnection.send404Response(out, target);
            } else {
                // Without range support the whole content is always written.
                if (!stream.acceptRange()) {
                    start = -1;
                    end = -1;
                }
                stream.writeStream(out, target, start, end);
            }
            out.flush();
        } catch (Throwable e) {
            Log.w(TAG, "request: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * One byte per char; CR is dropped and LF ends the line. Null only at end of stream with
     * nothing read; over 8192 chars throws.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                sb.append((char) c);
            }
            if (sb.length() > 8192) {
                throw new IOException("request line too long");
            }
        }
        if (c == -1 && sb.length() == 0) {
            return null;
        }
        return sb.toString();
    }
}

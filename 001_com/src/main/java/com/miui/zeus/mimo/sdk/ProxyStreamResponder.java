/*
 * Answers one proxied media request on a client socket. It writes a header block sized from the
 * cache or the source, then streams the body either from the local file cache or straight from the
 * remote source. respond chooses the path using isUseCache and the cancelled flag, and the
 * inherited stopped flag ends the cache loop early. onPercentChanged passes the parent worker's
 * progress to an optional listener, along with the cached file and the source URL.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.xiaomi.ad.videocache.ProxyCacheException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

import mimo_1011.strings.codec.StringDecoder;

public class ProxyStreamResponder extends ProxyCacheWorker {
    /**
     * This is 2 MiB (2 × 1024 × 1024), the distance past the cached bytes that a requested offset
     * may lie and still be served from the cache.
     */
    private static final int PREFETCH_WINDOW = 2097152;
    private boolean cancelled = false;
    private final FileSourceCache cache;
    private final ProxySource source;
    private FileResultListener listener;

    public ProxyStreamResponder(ProxySource proxySource, FileSourceCache fileCache) {
        super(proxySource, fileCache);
        this.cache = fileCache;
        this.source = proxySource;
    }

    private String format(String pattern, Object... args) {
        return String.format(Locale.US, pattern, args);
    }

    private String buildResponseHeaders(ConfigFileParser configFileParser) throws IOException, ProxyCacheException {
        String mime = this.source.getMime();
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        // A completed cache gives the exact length; otherwise the source's reported length is
        // used, and a negative value means unknown.
        long length = this.cache.isCompleted() ? this.cache.getLength() : this.source.length();
        boolean lengthKnown = length >= 0;
        boolean partial = configFileParser.hasNumber;
        // With length 1000 and a request offset of 200, contentLength is 800 and the range field
        // gets 200, 999 and 1000.
        long contentLength = partial ? length - configFileParser.number : length;
        boolean addRange = lengthKnown && partial;
        StringBuilder sb = new StringBuilder();
        sb.append(configFileParser.hasNumber ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, ""));
        sb.append(StringDecoder.decode(new byte[]{}, ""));
        // The length and range fields are added only when the length is known, and the MIME field
        // only when the source reports one.
        sb.append(lengthKnown ? format(StringDecoder.decode(new byte[]{}, ""), Long.valueOf(contentLength)) : "");
        sb.append(addRange ? format(StringDecoder.decode(new byte[]{}, ""), Long.valueOf(configFileParser.number), Long.valueOf(length - 1), Long.valueOf(length)) : "");
        sb.append(mimeKnown ? format(StringDecoder.decode(new byte[]{}, ""), mime) : "");
        sb.append("\n");
        return sb.toString();
    }

    public void cancel() {
        this.cancelled = true;
    }

    // Serve from the cache unless the requested offset lies too far beyond what is cached
    private boolean isUseCache(ConfigFileParser configFileParser) throws ProxyCacheException {
        boolean sourceLengthKnown = this.source.length() > 0;
        long cachedLength = this.cache.getLength();
        // Example: with 1,000,000 bytes cached, offset 3,000,000 is within 3,097,152 and uses the
        // cache, while 3,200,000 goes to the source. A source of unknown length or a request
        // without an offset always uses the cache.
        return !sourceLengthKnown || !configFileParser.hasNumber || configFileParser.number <= cachedLength + PREFETCH_WINDOW;
    }

    @Override // com.miui.zeus.mimo.sdk.ProxyCacheWorker
    public void onPercentChanged(int percent) {
        FileResultListener fileResultListener = this.listener;
        if (fileResultListener != null) {
            fileResultListener.onSuccess(this.cache.file, this.source.getUrl(), percent);
        }
    }

    public void respond(ConfigFileParser requestconfigFileParser, Socket clientSocket) throws IOException, ProxyCacheException {
        // The write paths close this buffered stream, which closes the socket's output stream and,
        // in java.net, the socket itself, so each call serves a single request.
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(clientSocket.getOutputStream());
        bufferedOutputStream.write(buildResponseHeaders(requestconfigFileParser).getBytes(StringDecoder.decode(new byte[]{}, "")));
        long offset = requestconfigFileParser.number;
        if (this.cancelled || !isUseCache(requestconfigFileParser)) {
            setStopped(true);
            writeFromSource(bufferedOutputStream, offset);
        } else {
            // writeFromCache checks stopped between chunks, so it must be cleared here for that
            // loop to run.
            setStopped(false);
            writeFromCache(bufferedOutputStream, offset);
        }
    }

    private void writeFromSource(OutputStream outputStream, long offset) throws ProxyCacheException {
        // Reads through a separate ProxySource built from the shared one, opened at the requested
        // offset and closed in finally.
        ProxySource proxySource = new ProxySource(this.source);
        try {
            try {
                proxySource.open((int) offset);
                byte[] buffer = new byte[8192];
                while (true) {
                    int readBytes = proxySource.read(buffer);
                    if (readBytes == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, readBytes);
                }
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            proxySource.close();
        }
    }

    public void setListener(FileResultListener fileResultListener) {
        this.listener = fileResultListener;
    }

    private void writeFromCache(OutputStream outputStream, long offset) throws ProxyCacheException {
        byte[] buffer = new byte[8192];
        try {
            try {
                // The inherited read fills up to 8192 bytes starting at the given offset and
                // returns -1 at the end; offset then advances by each chunk written.
                int size = read(buffer, offset, 8192);
                while (size != -1) {
                    if (this.stopped) {
                        break;
                    }
                    outputStream.write(buffer, 0, size);
                    offset += size;
                    size = read(buffer, offset, 8192);
                }
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

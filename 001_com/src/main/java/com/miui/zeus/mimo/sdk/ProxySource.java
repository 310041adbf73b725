package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.xiaomi.ad.videocache.ProxyCacheException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A video on the network, read over HTTP from an offset (a Range request). Its length and mime
 * type are learned from the answer; the mime type is also kept in the store, under the url.
 */
public class ProxySource implements CacheSource {
    private static final int MAX_REDIRECTS = 5;
    private final String url;
    private final KeyValueStore storage;
    private final StringMapProvider headers;
    /**
     * Long.MIN_VALUE means not learned yet. -1 means the server sent no Content-Length.
     */
    private volatile long length = Long.MIN_VALUE;
    private volatile String mime;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public ProxySource(String url, KeyValueStore storage, StringMapProvider headers) {
        this.url = CacheTrace.checkNotNull(url);
        this.storage = CacheTrace.checkNotNull(storage);
        this.headers = CacheTrace.checkNotNull(headers);
        CacheEntry stored = storage.get(url);
        // A mime type stored for this url earlier saves a request in getMime.
        this.mime = stored != null ? stored.value : null;
    }

    /**
     * A second reader of the same source, knowing what the first one learned.
     */
    public ProxySource(ProxySource source) {
        // Copies what was learned, but not the connection. The copy opens its own.
        this.url = source.url;
        this.storage = source.storage;
        this.headers = source.headers;
        this.length = source.length;
        this.mime = source.mime;
    }

    @Override
    public synchronized long length() throws ProxyCacheException {
        // The server is asked only while the length is unknown. A learned -1 is kept and not asked
        // again.
        if (length == Long.MIN_VALUE) {
            fetchContentInfo();
        }
        return length;
    }

    @Override
    public void open(long offset) throws ProxyCacheException {
        try {
            connection = openConnection(offset);
            String contentType = connection.getContentType();
            inputStream = new BufferedInputStream(connection.getInputStream(), CommonUtils.BUFFER_SIZE);
            long available = contentLength(connection);
            int code = connection.getResponseCode();
            // A 200 carries the whole source, so its length is the full size. A 206 sends from
            // offset on, so e.g. offset 1000 with 4000 bytes gives 5000. Other codes, or a 206
            // without a length, keep the known value.
            length = code == HttpURLConnection.HTTP_OK ? available
                    : code == HttpURLConnection.HTTP_PARTIAL && available >= 0 ? available + offset : length;
            remember(contentType);
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening connection for " + url + " with offset " + offset, e);
        }
    }

    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading data from " + url + ": connection is absent!");
        }
        try {
            // Returns -1 at the end of the stream.
            return inputStream.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading data from " + url, e);
        }
    }

    @Override
    public void close() throws ProxyCacheException {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        CommonUtils.closeQuietly(inputStream);
        inputStream = null;
    }

    public synchronized String getMime() throws ProxyCacheException {
        // An empty type counts as unknown and is fetched again.
        if (TextUtils.isEmpty(mime)) {
            fetchContentInfo();
        }
        return mime;
    }

    public String getUrl() {
        return url;
    }

    private void remember(String contentType) {
        // Only a non-empty type replaces the known one. It is stored with the time it was learned.
        if (!TextUtils.isEmpty(contentType)) {
            mime = contentType;
            storage.put(url, new CacheEntry(url, System.currentTimeMillis(), contentType));
        }
    }

    private void fetchContentInfo() throws ProxyCacheException {
        HttpURLConnection head = null;
        try {
            // A GET from offset 0. Only its headers are read before it is disconnected.
            head = openConnection(0);
            length = contentLength(head);
            remember(head.getContentType());
        } catch (IOException e) {
            throw new ProxyCacheException("Error fetching info from " + url, e);
        } finally {
            if (head != null) {
                head.disconnect();
            }
        }
    }

    private static long contentLength(HttpURLConnection connection) {
        String value = connection.getHeaderField("Content-Length");
        return value == null ? -1 : Long.parseLong(value);
    }

    private HttpURLConnection openConnection(long offset) throws IOException, ProxyCacheException {
        String target = url;
        // Redirects are followed by hand, including http to https, which HttpURLConnection does
        // not follow by itself. Headers are asked for each target.
        for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            for (Map.Entry<String, String> header : headers.getValues(target).entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Offset 0 sends no Range, so the whole source comes back with a 200.
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Each hop is a new request, so it gets the headers and Range again.
            conn.setInstanceFollowRedirects(false);
            int code = conn.getResponseCode();
            // 307 and 308 have no constants in HttpURLConnection.
            boolean redirected = code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308;
            if (!redirected) {
                return conn;
            }
            target = conn.getHeaderField("Location");
            conn.disconnect();
        }
        // Reached after 6 redirected answers in a row: the first request plus 5 followed hops.
        throw new ProxyCacheException("Too many redirects: " + MAX_REDIRECTS);
    }

    @Override
    public String toString() {
        return "ProxySource{url='" + url + "'}";
    }
}

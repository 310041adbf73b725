package com.torbedor.net;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import app.dns.DnsManager;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * The HTTP channel: one request at a time, answered through {@link OnHttpEventListener} events.
 * Asynchronous requests run on the channel pool and call the listener on that thread; the *Sync
 * requests run and call back on the calling thread. Redirects are followed by the channel itself,
 * so every response's headers are reported (event 10) and {@link #isLocaltionStatus()} tells a
 * redirect apart. After {@link #cancel()} no more events are sent.
 */
public abstract class AbsHttpChannel {

    public static final int EVENT_ON_ERROR = 0;
    public static final int EVENT_ON_RECV = 4;
    public static final int EVENT_ON_FINISH_STRING = 5;
    public static final int EVENT_ON_FINISH_BYTES = 6;
    public static final int EVENT_ON_FINISH_FILE = 7;
    public static final int EVENT_ON_WRITE_FILE = 8;
    public static final int EVENT_ON_HEADERS = 10;
    public static final int EVENT_ON_ERR_STATUS = 11;

    private static final String TAG = "HttpChannel";
    private static final int MAX_REDIRECTS = 5;
    private static final int DEFAULT_BUF_SIZE = 8192;
    private static final long PROGRESS_INTERVAL_MS = 200;
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private static final int RESULT_STRING = 0;
    private static final int RESULT_BYTES = 1;
    private static final int RESULT_FILE = 2;
    private static final int RESULT_HEAD = 3;

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .retryOnConnectionFailure(true)
            .dns(DnsUtils.DNS)
            .build();

    private static final ThreadPoolExecutor sExecutor;

    static {
        final AtomicInteger count = new AtomicInteger();
        sExecutor = new ThreadPoolExecutor(16, 16, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "http-channel-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        sExecutor.allowCoreThreadTimeOut(true);
    }

    protected ILog mLog;
    public HttpChannelTag mHttpChannelTag = new HttpChannelTag();
    /** Host and path of the last request. */
    public String mHost;
    public String mUrlPath;

    private final Map<String, String> mRequestProperties = new LinkedHashMap<String, String>();
    private volatile OnHttpEventListener mEventListener;
    private volatile OnHttpExceptionListener mExceptionListener;
    private volatile boolean mCanceled;
    private volatile Call mCall;
    private int mMaxRetryCount = 1;
    private int mRecvBufSize;
    private boolean mGZip;
    private String mAddedData;
    private volatile String mCdnUrl;
    private volatile String mFilePath;
    private volatile Map<String, String> mResponseHeaders;
    private volatile boolean mLocationStatus;
    private volatile int mResponseCode;

    /** One request as the caller asked for it. */
    private static final class Req {
        String url;
        String method = "GET";
        RequestBody body;
        int result = RESULT_STRING;
        String filePath;
        boolean append;
        boolean checkHost;
    }

    protected AbsHttpChannel() {
        mLog = getLogHandler();
    }

    // ----------------------------------------------------------------- settings

    public void setOnHttpEventListener(OnHttpEventListener listener) {
        mEventListener = listener;
    }

    public void setOnHttpExceptionListener(OnHttpExceptionListener listener) {
        mExceptionListener = listener;
    }

    /** Sets a request header for the following requests; a null value removes it. */
    public void setRequestProperty(String key, String value) {
        if (key == null) {
            return;
        }
        synchronized (mRequestProperties) {
            if (value == null) {
                mRequestProperties.remove(key);
            } else {
                mRequestProperties.put(key, value);
            }
        }
    }

    public void setRequestProperty(Map<String, String> properties) {
        if (properties == null) {
            return;
        }
        for (Map.Entry<String, String> e : properties.entrySet()) {
            setRequestProperty(e.getKey(), e.getValue());
        }
    }

    /** Retries after a failed connection; 0 means a single attempt. */
    public void setMaxRetryCount(int count) {
        mMaxRetryCount = Math.max(0, count);
    }

    /** Size of the read buffer of file downloads; 0 or less means the default. */
    public void setRecvBufSize(int size) {
        mRecvBufSize = size;
    }

    /** Asks for compressed responses; they arrive uncompressed to the listener. */
    public void enableGZip() {
        mGZip = true;
    }

    public void setAddedData(String data) {
        mAddedData = data;
    }

    public String getAddedData() {
        return mAddedData;
    }

    // ----------------------------------------------------------------- state

    /** The URL last requested, after redirects. */
    public String getCdnUrl() {
        return mCdnUrl;
    }

    /** True when the last response was a redirect. */
    public boolean isLocaltionStatus() {
        return mLocationStatus;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /** A header of the last response; the name is not case sensitive. */
    public String getResponseProperty(String name) {
        Map<String, String> headers = mResponseHeaders;
        if (headers == null || name == null) {
            return null;
        }
        return headers.get(name.toLowerCase());
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Stops the running request; no event follows. */
    public void cancel() {
        mCanceled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    /** Deletes the file of the last file request. */
    public boolean deleteFile() {
        String path = mFilePath;
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    // ----------------------------------------------------------------- hooks

    /** Rewrites a URL before it is requested. */
    protected String transformUrl(String url) {
        return url;
    }

    protected INetWork getNetWorkHandler() {
        return null;
    }

    /** Whether files may be uploaded to this host, and HTTPS to a resolved IP verified for it. */
    protected boolean strictCheckHost(String host) {
        return true;
    }

    protected ILog getLogHandler() {
        return new ILog() {
            @Override
            public void E(String tag, String message) {
                Log.e(tag, String.valueOf(message));
            }

            @Override
            public void I(String tag, String message) {
                Log.i(tag, String.valueOf(message));
            }
        };
    }

    // ----------------------------------------------------------------- requests

    /** GET; the body arrives as a String (event 5). */
    public void getUrlString(String url) {
        start(get(url, RESULT_STRING), false);
    }

    /** POST of the bytes; the body arrives as a String (event 5). */
    public void getUrlString(String url, byte[] data) {
        start(post(url, bytesBody(data), RESULT_STRING), false);
    }

    /** POST of the form fields; the body arrives as a String (event 5). */
    public void getUrlString(String url, Map<String, String> params) {
        start(post(url, formBody(params), RESULT_STRING), false);
    }

    public void getUrlStringSync(String url) {
        start(get(url, RESULT_STRING), true);
    }

    public void getUrlStringSync(String url, byte[] data) {
        start(post(url, bytesBody(data), RESULT_STRING), true);
    }

    public void getUrlStringSync(String url, Map<String, String> params) {
        start(post(url, formBody(params), RESULT_STRING), true);
    }

    /** GET; the body arrives as a byte[] (event 6). */
    public void getUrlByteArray(String url) {
        start(get(url, RESULT_BYTES), false);
    }

    /** POST of the bytes; the body arrives as a byte[] (event 6). */
    public void getUrlByteArray(String url, byte[] data) {
        start(post(url, bytesBody(data), RESULT_BYTES), false);
    }

    /** GET into a file, written anew (events 4 and 8, then 7 with the path). */
    public void getUrlFile(String url, String filePath) {
        Req req = get(url, RESULT_FILE);
        req.filePath = filePath;
        start(req, false);
    }

    /**
     * GET into a file, appended when the server answers a Range request with 206; otherwise the
     * file is written anew.
     */
    public void getUrlFileContinue(String url, String filePath) {
        Req req = get(url, RESULT_FILE);
        req.filePath = filePath;
        req.append = true;
        start(req, false);
    }

    /** HEAD; only the headers arrive (event 10). */
    public void getUrlHead(String url) {
        Req req = get(url, RESULT_HEAD);
        req.method = "HEAD";
        start(req, false);
    }

    /** Uploads the bytes as the multipart file fileName; the answer arrives as a String. */
    public void getUrlFilePost(String url, byte[] data, String fileName) {
        if (!checkUploadHost(url)) {
            return;
        }
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName == null ? "file" : fileName,
                        RequestBody.create(OCTET, data == null ? new byte[0] : data))
                .build();
        Req req = post(url, body, RESULT_STRING);
        req.checkHost = true;
        start(req, false);
    }

    /**
     * Uploads the file as a multipart part with the given headers; the answer arrives as a String.
     * Unless skipCheckHost, only hosts that {@link #strictCheckHost} accepts get the file.
     */
    public void getUrlFilePost(String url, Map<String, String> headers, String filePath, boolean skipCheckHost) {
        if (!skipCheckHost && !checkUploadHost(url)) {
            return;
        }
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            mCanceled = false;
            onFailure(new IOException("upload file not found: " + filePath));
            return;
        }
        setRequestProperty(headers);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file))
                .build();
        Req req = post(url, body, RESULT_STRING);
        req.checkHost = !skipCheckHost;
        start(req, false);
    }

    private boolean checkUploadHost(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null || !strictCheckHost(parsed.host())) {
            mCanceled = false;
            onFailure(new IOException("upload refused for host of " + url));
            return false;
        }
        return true;
    }

    private static Req get(String url, int result) {
        Req req = new Req();
        req.url = url;
        req.result = result;
        return req;
    }

    private static Req post(String url, RequestBody body, int result) {
        Req req = new Req();
        req.url = url;
        req.method = "POST";
        req.body = body;
        req.result = result;
        return req;
    }

    private RequestBody bytesBody(byte[] data) {
        String type;
        synchronized (mRequestProperties) {
            type = findIgnoreCase(mRequestProperties, "Content-Type");
        }
        MediaType mediaType = type == null ? FORM : MediaType.parse(type);
        return RequestBody.create(mediaType == null ? FORM : mediaType, data == null ? new byte[0] : data);
    }

    private static RequestBody formBody(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
            }
        }
        return RequestBody.create(FORM, sb.toString());
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String findIgnoreCase(Map<String, String> map, String key) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (key.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    // ----------------------------------------------------------------- running

    private void start(final Req req, boolean sync) {
        mCanceled = false;
        mLocationStatus = false;
        if (req.filePath != null) {
            mFilePath = req.filePath;
        }
        if (sync) {
            run(req);
        } else {
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AbsHttpChannel.this.run(req);
                }
            });
        }
    }

    private void run(Req req) {
        String url = req.url == null ? null : transformUrl(req.url);
        if (url == null || HttpUrl.parse(url) == null) {
            onFailure(new IOException("invalid url: " + req.url));
            return;
        }
        INetWork netWork = getNetWorkHandler();
        if (netWork != null && mLog != null) {
            mLog.I(TAG, "net type " + netWork.getNetWorkType() + " " + url);
        }
        int attempt = 0;
        while (true) {
            boolean[] bodyStarted = new boolean[1];
            try {
                execute(req, url, bodyStarted);
                return;
            } catch (Throwable e) {
                if (mCanceled) {
                    return;
                }
                boolean retriable = e instanceof IOException && !(e instanceof SSLException)
                        && !(e instanceof StatusException) && !bodyStarted[0];
                if (retriable && attempt < mMaxRetryCount) {
                    attempt++;
                    if (mLog != null) {
                        mLog.E(TAG, "retry " + attempt + " after " + e);
                    }
                    continue;
                }
                mHttpChannelTag.mErrorName = e.getClass().getName();
                mHttpChannelTag.mErrorDetail = String.valueOf(e);
                onFailure(e);
                return;
            }
        }
    }

    private void onFailure(Throwable e) {
        if (mCanceled) {
            return;
        }
        if (mLog != null) {
            mLog.E(TAG, String.valueOf(e));
        }
        OnHttpExceptionListener exceptionListener = mExceptionListener;
        if (exceptionListener != null) {
            try {
                if (exceptionListener.onHttpException(this, e)) {
                    return;
                }
            } catch (Throwable t) {
                Log.e(TAG, "exception listener", t);
            }
        }
        notifyEvent(EVENT_ON_ERROR, String.valueOf(e));
    }

    private void notifyEvent(int type, Object obj) {
        if (mCanceled) {
            return;
        }
        OnHttpEventListener listener = mEventListener;
        if (listener == null) {
            return;
        }
        try {
            listener.onHttpEvent(this, type, obj);
        } catch (Throwable t) {
            Log.e(TAG, "listener of event " + type, t);
        }
    }

    /** A response whose status is not a success; it is reported, not retried. */
    private static final class StatusException extends IOException {
        StatusException(int code) {
            super("http status " + code);
        }
    }

    private void execute(Req req, String url, boolean[] bodyStarted) throws IOException {
        String current = url;
        String method = req.method;
        RequestBody body = req.body;
        mHttpChannelTag.reset();
        for (int redirects = 0; ; redirects++) {
            if (mCanceled) {
                return;
            }
            HttpUrl httpUrl = HttpUrl.get(current);
            mHost = httpUrl.host();
            mUrlPath = httpUrl.encodedPath();
            mCdnUrl = current;

            Request.Builder builder = new Request.Builder().url(httpUrl);
            Map<String, String> props;
            synchronized (mRequestProperties) {
                props = new LinkedHashMap<String, String>(mRequestProperties);
            }
            for (Map.Entry<String, String> e : props.entrySet()) {
                addHeader(builder, e.getKey(), e.getValue());
            }
            if (!mGZip && findIgnoreCase(props, "Accept-Encoding") == null) {
                builder.header("Accept-Encoding", "identity");
            }
            String originalHost = originalHostOf(httpUrl.host());
            if (originalHost != null && findIgnoreCase(props, "Host") == null) {
                int port = httpUrl.port();
                builder.header("Host", port == HttpUrl.defaultPort(httpUrl.scheme()) ? originalHost : originalHost + ":" + port);
            }
            if ("HEAD".equals(method)) {
                builder.head();
            } else if ("POST".equals(method)) {
                builder.post(body);
            } else {
                builder.get();
            }

            Call call = clientFor().newCall(builder.build());
            mCall = call;
            if (mCanceled) {
                call.cancel();
                return;
            }
            Response response = call.execute();
            try {
                mResponseCode = response.code();
                LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
                for (int i = 0; i < response.headers().size(); i++) {
                    headers.put(response.headers().name(i).toLowerCase(), response.headers().value(i));
                }
                mResponseHeaders = headers;
                String location = headers.get("location");
                mLocationStatus = response.isRedirect() && location != null;
                notifyEvent(EVENT_ON_HEADERS, headers);

                if (mLocationStatus) {
                    if (redirects >= MAX_REDIRECTS) {
                        throw new StatusException(response.code());
                    }
                    HttpUrl next = httpUrl.resolve(location);
                    if (next == null) {
                        throw new StatusException(response.code());
                    }
                    current = next.toString();
                    int code = response.code();
                    if ("POST".equals(method) && (code == 301 || code == 302 || code == 303)) {
                        method = "GET";
                        body = null;
                    }
                    if (req.checkHost && body != null && !strictCheckHost(next.host())) {
                        throw new StatusException(code);
                    }
                    continue;
                }

                ResponseBody responseBody = response.body();
                if (!response.isSuccessful()) {
                    String data = "";
                    try {
                        data = responseBody == null ? "" : responseBody.string();
                    } catch (IOException ignore) {
                    }
                    notifyEvent(EVENT_ON_ERR_STATUS, new DATA_ON_ERR_STATUS(response.code(), data));
                    throw new StatusException(response.code());
                }

                switch (req.result) {
                    case RESULT_HEAD:
                        return;
                    case RESULT_BYTES: {
                        byte[] bytes = responseBody == null ? new byte[0] : responseBody.bytes();
                        if (!mCanceled) {
                            notifyEvent(EVENT_ON_FINISH_BYTES, bytes);
                        }
                        return;
                    }
                    case RESULT_FILE:
                        bodyStarted[0] = true;
                        writeFile(response, req);
                        return;
                    default: {
                        String text = responseBody == null ? "" : responseBody.string();
                        if (!mCanceled) {
                            notifyEvent(EVENT_ON_FINISH_STRING, text);
                        }
                        return;
                    }
                }
            } finally {
                response.close();
            }
        }
    }

    private void writeFile(Response response, Req req) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        File file = new File(req.filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean append = req.append && response.code() == 206 && file.exists();
        long contentLength = body.contentLength();
        byte[] buf = new byte[mRecvBufSize > 0 ? mRecvBufSize : DEFAULT_BUF_SIZE];
        long written = 0;
        long lastProgress = 0;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file, append);
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                if (mCanceled) {
                    throw new InterruptedIOException("canceled");
                }
                out.write(buf, 0, n);
                written += n;
                notifyEvent(EVENT_ON_RECV, new DATA_ON_RECV((int) contentLength, (int) written));
                long now = System.currentTimeMillis();
                if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
                    lastProgress = now;
                    out.flush();
                    notifyEvent(EVENT_ON_WRITE_FILE, new DATA_ON_FILE(req.filePath, contentLength, written));
                }
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException ignore) {
            }
        }
        if (mCanceled) {
            return;
        }
        notifyEvent(EVENT_ON_WRITE_FILE, new DATA_ON_FILE(req.filePath, contentLength, written));
        notifyEvent(EVENT_ON_FINISH_FILE, req.filePath);
    }

    private static void addHeader(Request.Builder builder, String key, String value) {
        if (key == null || value == null) {
            return;
        }
        try {
            builder.header(key, value);
        } catch (IllegalArgumentException e) {
            // OkHttp takes printable ASCII only; other characters are dropped.
            builder.header(key, value.replaceAll("[^\\x20-\\x7e\\t]", ""));
        }
    }

    /** The domain a resolved IP stands for, or null when the host is not such an IP. */
    private static String originalHostOf(String host) {
        if (host == null || !isIpLiteral(host)) {
            return null;
        }
        String original = DnsManager.getInstance().getHostByIp(host);
        return original == null || original.equalsIgnoreCase(host) ? null : original;
    }

    private static boolean isIpLiteral(String host) {
        return host.matches("[0-9.]+") || host.indexOf(':') >= 0;
    }

    private OkHttpClient clientFor() {
        return sClient.newBuilder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        if (OkHostnameVerifier.INSTANCE.verify(hostname, session)) {
                            return true;
                        }
                        // A host the DNS config replaced with an IP is verified against its domain.
                        String original = originalHostOf(hostname);
                        return original != null && strictCheckHost(original)
                                && OkHostnameVerifier.INSTANCE.verify(original, session);
                    }
                })
                .eventListener(new TagListener(mHttpChannelTag))
                .build();
    }

    /** Fills the channel's {@link HttpChannelTag} from OkHttp's call events. */
    private static final class TagListener extends EventListener {
        private final HttpChannelTag tag;
        private long callStart;
        private long connectStart;
        private long tlsStart;
        private long requestStart;
        private long responseStart;
        private boolean connected;

        TagListener(HttpChannelTag tag) {
            this.tag = tag;
        }

        @Override
        public void callStart(Call call) {
            callStart = System.currentTimeMillis();
        }

        @Override
        public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
            connected = true;
            connectStart = System.currentTimeMillis();
            if (address != null && address.getAddress() != null) {
                tag.mHostIp = address.getAddress().getHostAddress();
            }
        }

        @Override
        public void secureConnectStart(Call call) {
            tlsStart = System.currentTimeMillis();
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            tag.mTlsLatency = System.currentTimeMillis() - tlsStart;
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
            tag.mConnectLatency = System.currentTimeMillis() - connectStart;
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            tag.mConnectIsReuse = !connected;
            tag.mProtocol = String.valueOf(connection.protocol());
            if (connection.route() != null && connection.route().socketAddress().getAddress() != null) {
                tag.mHostIp = connection.route().socketAddress().getAddress().getHostAddress();
            }
        }

        @Override
        public void requestHeadersStart(Call call) {
            requestStart = System.currentTimeMillis();
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            tag.mRequestLatency = System.currentTimeMillis() - requestStart;
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            tag.mRequestLatency = System.currentTimeMillis() - requestStart;
        }

        @Override
        public void responseHeadersStart(Call call) {
            responseStart = System.currentTimeMillis();
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            tag.mResponseLatency = System.currentTimeMillis() - responseStart;
        }

        @Override
        public void callEnd(Call call) {
            tag.mTotalLatency = System.currentTimeMillis() - callStart;
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            tag.mTotalLatency = System.currentTimeMillis() - callStart;
            tag.mErrorName = ioe.getClass().getName();
            tag.mErrorDetail = String.valueOf(ioe);
        }
    }
}

/*
 * Runs a local socket proxy in front of URL content, with files cached on disk. The constructor
 * binds a server socket on a system-chosen port and starts an accept thread. That thread hands
 * each connection to a pool, where processSocket parses the request and sends it either to
 * LocalProxyServer or to the ProxyCache for the requested URL. resolveUrl picks the address a
 * caller should use: a file URI when the file is already on disk, the proxy address when the local
 * server answers pings, and otherwise the URL unchanged. Entries live in one shared map, and
 * creation and iteration happen under lock so concurrent requests share a single ProxyCache.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.net.Uri;

import com.zalmevel.proxythread.ProxyThread;
import com.zalmevel.proxythread.threadopt.ThreadOptimize;

import mimo_1011.strings.codec.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class DiskCache {
    /**
     * First argument of the proxy URL built in formatProxyUrl, ahead of the port and the encoded
     * URL.
     */
    private static final String hostPrefix = StringDecoder.decode(new byte[]{}, "");
    /**
     * Port the system assigned when the server socket was bound with port 0; it is only known
     * after binding.
     */
    private final int port;
    private final ServerSocket serverSocket;
    /**
     * Guards the check-then-insert on entries and every walk over its values; the concurrent map
     * alone would not stop two threads from creating two ProxyCache objects for one URL.
     */
    private final Object lock = new Object();
    /**
     * Runs each accepted connection's SocketHandler, so the accept thread goes straight back to
     * accept().
     */
    private final ExecutorService executor = ThreadOptimize.replaceNewFixedThreadPool(8);
    /**
     * One ProxyCache per key: the URL, or the caller's key when registerListener supplies one.
     */
    private final Map<String, ProxyCache> entries = new ConcurrentHashMap<>();
    private final CacheConfig config;
    private final Thread acceptThread;
    /**
     * Assigned last in the constructor, after the accept thread has started.
     */
    private final LocalProxyServer localProxy;

    public void closeEntry(String url) {
        // Only an existing entry is invalidated; no entry is created and the map is left as it is.
        ProxyCache proxyCache = this.entries.get(url);
        if (proxyCache != null) {
            proxyCache.invalidate(url);
        }
    }

    public File getCacheFile(String url) {
        File file;
        CacheConfig cacheConfig = this.config;
        File file2 = cacheConfig.cacheDir;
        // The path is the cache directory plus the name the configured FileNameStrategy gives the
        // URL; nothing is created on disk here.
        file = new File(file2, cacheConfig.nameGenerator.map(url));
        return file;
    }

    public ProxyCache getOrCreateEntry(String url) {
        ProxyCache proxyCache;
        // Lookup and insert happen together under lock; otherwise two concurrent requests for the
        // same URL could each put their own ProxyCache.
        synchronized (this.lock) {
            proxyCache = this.entries.get(url);
            if (proxyCache == null) {
                proxyCache = new ProxyCache(url, this.config);
                this.entries.put(url, proxyCache);
            }
        }
        return proxyCache;
    }

    public String getProxyUrl(String url) {
        // Same as resolveUrl with the disk check turned on.
        return resolveUrl(url, true);
    }

    public final class SocketHandler implements Runnable {
        private final Socket socket;

        public SocketHandler(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            // Runs on an executor thread; processSocket also closes the socket when it is done.
            processSocket(this.socket);
        }
    }

    public boolean isCached(String url) {
        CacheTrace.verify(url, StringDecoder.decode(new byte[]{}, ""));
        // True as soon as a file exists at the mapped path.
        return getCacheFile(url).exists();
    }

    public boolean isHealthy() {
        LocalProxyServer localProxyServer = this.localProxy;
        // False while localProxy is unset; otherwise the result of a ping with the arguments
        // shown.
        return localProxyServer != null && localProxyServer.ping(3, 70);
    }

    private void processSocket(Socket socket) {
        ConfigFileParser e;
        try {
            // Parses the request from the socket stream; its name field carries the URL-encoded
            // target, which is decoded before routing.
            e = ConfigFileParser.read(socket.getInputStream());
            String url = CommonUtils.urlDecode(e.name);
            // Requests LocalProxyServer recognises as its own go to it; all others go to the
            // per-URL ProxyCache, which is created on first use.
            if (this.localProxy.isProxyRequest(url)) {
                this.localProxy.serve(socket);
            } else {
                getOrCreateEntry(url).processRequest(e, socket);
            }
        } catch(java.lang.Exception ignored) {

        } finally {
            // The socket is closed in every case, even after a parse failure, so serve and
            // processRequest must be done with it before they return.
            closeSocket(socket);
        }
    }

    public void shutdown() {
        // Entries are shut down first, then the storage is cleared, then the accept loop is
        // stopped.
        clearEntries();
        this.config.storage.clear();
        // Interrupting alone does not unblock a thread waiting in ServerSocket.accept(); closing
        // the socket below makes accept() throw, which ends acceptConnections.
        this.acceptThread.interrupt();
        final ServerSocket serverSocket = this.serverSocket;
        try {
            if (!serverSocket.isClosed()) {
                serverSocket.close();
            }
        } catch (Exception ignored) {

        }
    }

    private int totalSize() {
        synchronized (this.lock) {
            int b = 0;
            for (final ProxyCache iStreamCache : this.entries.values()) {
                b += iStreamCache.getClientCount();
            }
            return b;
        }
    }

    private void clearEntries() {
        synchronized (this.lock) {
            // Each entry is shut down before the map is emptied, so none keeps running after it is
            // removed.
            final Iterator<ProxyCache> iterator = this.entries.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().shutdown();
            }
            this.entries.clear();
        }
    }

    public void addListener(FileResultListener listener, String url) {
        CacheTrace.require(listener, url);
        synchronized (this.lock) {
            // Creates the entry if this URL has none yet, so a listener can be attached before any
            // request arrives.
            getOrCreateEntry(url).registerListener(listener);
        }
    }

    public void removeListener(FileResultListener listener, String url) {
        CacheTrace.require(listener, url);
        synchronized (this.lock) {
            // Also creates an entry when none exists for the URL.
            getOrCreateEntry(url).unregisterListener(listener);
        }
    }

    private void evictFile(File msg) {
        try {
            // Passes the file to the configured FileCallback; failures are ignored so that
            // resolveUrl still returns the file URI.
            this.config.sizeLimiter.accept(msg);
        } catch (Exception e) {
        }
    }

    public String resolveUrl(String url, boolean flag) {
        // With flag false the disk is not checked: the result is the proxy URL when isHealthy() is
        // true, else the input URL. With flag true the same holds unless the cached file exists,
        // in which case its file URI is returned.
        if (!(flag && isCached(url))) {
            if (isHealthy()) {
                return this.formatProxyUrl(url);
            }
            return url;
        }
        File cacheFile = this.getCacheFile(url);
        // The cached file is handed to the size limiter each time it is served from disk.
        this.evictFile(cacheFile);
        return Uri.fromFile(cacheFile).toString();
    }

    public void registerListener(FileResultListener listener, String key, String url) {
        CacheTrace.require(listener, key);
        synchronized (this.lock) {
            ProxyCache cache;
            // The entry is keyed by key and created with url as its override; an existing entry
            // under key is reused unchanged.
            cache = this.getOrCreateEntryWithName(key, url);
            cache.registerListener(listener);
        }
    }

    public void removeListenerFromAll(FileResultListener listener) {
        CacheTrace.require(listener);
        synchronized (this.lock) {
            final Iterator<ProxyCache> iterator = this.entries.values().iterator();
            while (iterator.hasNext()) {
                // Detaches the listener from every entry; the entries themselves stay in the map.
                iterator.next().unregisterListener(listener);
            }
        }
    }

    private ProxyCache getOrCreateEntryWithName(String url, String overrideUrl) {
        synchronized (this.lock) {
            ProxyCache iStreamCache = this.entries.get(url);
            // An existing entry is returned as is, even if it was created with a different
            // override URL.
            if (iStreamCache == null) {
                iStreamCache = new ProxyCache(url, this.config, overrideUrl);
                this.entries.put(url, iStreamCache);
            }
            return iStreamCache;
        }
    }

    public DiskCache(Context context) {
        // Builds the config from a DiskCacheBuilder left at its defaults.
        this(DiskCacheBuilder.buildConfigOf(new DiskCacheBuilder(context)));
    }

    public final class StartupRunnable implements Runnable {
        private final CountDownLatch startedSignal;

        public StartupRunnable(CountDownLatch latch) {
            this.startedSignal = latch;
        }

        @Override
        public void run() {
            // Counts down before entering the loop; the socket is already bound, so connections
            // that arrive in between wait in the backlog.
            this.startedSignal.countDown();
            acceptConnections();
        }
    }

    private void acceptConnections() {
        try {
            Thread currentThread = Thread.currentThread();

            // Loops until the thread is interrupted; any exception, including the one thrown when
            // shutdown closes the socket, also ends the loop silently.
            while (!currentThread.isInterrupted()) {
                Socket accept = this.serverSocket.accept();
                this.executor.submit(new SocketHandler(accept));
            }

        } catch (Exception ignored) {

        }
    }

    private String formatProxyUrl(String url) {
        // Locale.US keeps number formatting independent of the device locale.
        Locale locale = Locale.US;
        Object[] args = new Object[3];
        args[0] = hostPrefix;
        args[1] = Integer.valueOf(this.port);
        args[2] = CommonUtils.urlEncode(url);
        return String.format(locale, StringDecoder.decode(new byte[]{}, ""), args);
    }

    private void closeSocket(Socket socket) {
        closeQuietly(socket);
    }

    private void closeQuietly(Socket socket) {
        try {
            if (!socket.isClosed()) {
                socket.close();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * DiskCache 构造方法
     *
     * @param config DiskCache 配置
     */
    private DiskCache(CacheConfig config) {
        this.config = CacheTrace.require(config);
        try {
            InetAddress localhost = InetAddress.getByName(StringDecoder.decode(new byte[]{}, ""));
            // Port 0 lets the system pick a free port; 8 is the backlog of pending connections.
            serverSocket = new ServerSocket(0, 8, localhost);
            port = serverSocket.getLocalPort();
            String host = StringDecoder.decode(new byte[]{}, "");
            // Registers the decoded host and the bound port with ProxyOverrideSelector.
            ProxyOverrideSelector.install(host, port);
            CountDownLatch startCountDownLatch = new CountDownLatch(1);
            StartupRunnable startupRunnable = new StartupRunnable(startCountDownLatch);
            acceptThread = new ProxyThread(startupRunnable);
            acceptThread.start();
            // Blocks until StartupRunnable runs, so the accept thread is live before localProxy is
            // built and the object is returned.
            startCountDownLatch.await(); // freeze thread, wait for server starts
            localProxy = new LocalProxyServer(StringDecoder.decode(new byte[]{}, ""), port);
        } catch (IOException | InterruptedException e) {
            // On a bind or wait failure the pool is shut down and construction fails with
            // IllegalStateException.
            executor.shutdown();
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    public static final class DiskCacheBuilder {
        /**
         * 512 × 1024 × 1024 = 536,870,912 bytes, which still fits in an int before it is widened
         * to long.
         */
        private static final long defaultCacheSize = 512 * 1024 * 1024;
        private File cacheDir;
        private FileCallback sizeLimiter;
        private KeyValueStore storage;
        private FileNameStrategy nameGenerator;
        private StringMapProvider sourceFactory;

        public DiskCacheBuilder(Context context) {
            // Defaults are storage from ServiceFactory, the directory from
            // SdkFileUtils.getDefaultDir, a 536,870,912-byte size limit, UrlFileNameGenerator and
            // MapProviderImpl.
            storage = ServiceFactory.create(context);
            cacheDir = SdkFileUtils.getDefaultDir(context);
            sizeLimiter = new MaxSizeFileFilter(defaultCacheSize);
            nameGenerator = new UrlFileNameGenerator();
            sourceFactory = new MapProviderImpl();
        }

        public DiskCacheBuilder setCacheDir(File cacheDir) {
            // Each setter passes its argument through CacheTrace.require and returns the builder
            // for chaining.
            this.cacheDir = CacheTrace.require(cacheDir);
            return this;
        }

        public DiskCacheBuilder setSizeLimiter(FileCallback sizeLimiter) {
            this.sizeLimiter = CacheTrace.require(sizeLimiter);
            return this;
        }

        public DiskCacheBuilder setNameGenerator(FileNameStrategy nameGenerator) {
            this.nameGenerator = CacheTrace.require(nameGenerator);
            return this;
        }

        public DiskCacheBuilder setSourceFactory(StringMapProvider sourceFactory) {
            this.sourceFactory = CacheTrace.require(sourceFactory);
            return this;
        }

        /**
         * 最多缓存多少个文件
         *
         * @param maxFileCount 最多缓存文件个数
         * @return builder
         */
        public DiskCacheBuilder setMaxFileCount(int maxFileCount) {
            // setSizeLimiter, setMaxFileCount and setSizeLimitBytes all replace the same field, so
            // the last call wins.
            this.sizeLimiter = new MaxCountFileFilter(maxFileCount);
            return this;
        }

        public DiskCacheBuilder setSizeLimitBytes(long sizeLimitByte) {
            this.sizeLimiter = new MaxSizeFileFilter(sizeLimitByte);
            return this;
        }


        public static CacheConfig buildConfigOf(DiskCacheBuilder diskCacheBuilder) {
            // Static entry used by the public DiskCache(Context) constructor.
            return diskCacheBuilder.createConfig();
        }

        private CacheConfig createConfig() {
            // Takes the builder's fields as they are at the moment of the call.
            return new CacheConfig(cacheDir, nameGenerator, sizeLimiter, storage, sourceFactory);
        }

        public DiskCache build() {
            CacheConfig config = createConfig();
            // Every call binds a new server socket and starts a new accept thread.
            return new DiskCache(config);
        }
    }

}

/*
 * Shares one ProxyTask among all client sockets requesting the same URL and fans its results out
 * to registered listeners. Each processRequest counts a client in, lazily builds the task under a
 * lock, serves the socket, and then counts the client out. When the count reaches zero the task is
 * shut down, and the next request builds a fresh one. Success callbacks reach listeners on the
 * main thread through ListenerDispatcher, while failures are delivered on the reporting thread.
 * After invalidate, each later prepareProxy invalidates the task, and shutdown deletes the cache
 * file unless an override URL was given.
 */
package com.miui.zeus.mimo.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.ad.videocache.ProxyCacheException;

import java.io.File;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理同一url的客户端请求和缓存监听
 */
public final class ProxyCache {

    private FileSourceCache source;
    private final String url;
    private final CacheConfig config;
    /**
     * A copy-on-write list, so listeners can be added or removed while a dispatch loop is
     * iterating.
     */
    private final List<FileResultListener> listeners = new CopyOnWriteArrayList<>();
    private final FileResultListener proxyListener;
    private final AtomicInteger clientCount = new AtomicInteger(0);

    /**
     * Volatile because it is set and cleared under the lock but read without it in processRequest
     * and shutdown.
     */
    private volatile ProxyTask proxy;
    private boolean invalidated = false;

    //非空时用它创建缓存源
    private String overrideUrl = null;

    public ProxyCache(String url, CacheConfig config) {
        this.url = CacheTrace.checkNotNull(url);
        this.config = CacheTrace.checkNotNull(config);
        // The dispatcher shares the live listener list, so later register and unregister calls
        // affect it directly.
        this.proxyListener = new ListenerDispatcher(url, this.listeners);
    }

    public ProxyCache(String url, CacheConfig config, String overrideUrl) {
        this(url, config);
        this.overrideUrl = overrideUrl;
    }

    public static final class ListenerDispatcher extends Handler implements FileResultListener {

        private final List<FileResultListener> listeners;
        private final String url;

        public ListenerDispatcher(String url, List<FileResultListener> listeners) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // reports success.
            super(Looper.getMainLooper());
            this.url = url;
            this.listeners = listeners;
        }

        @Override
        public void onSuccess(File file, String url, int percent) {
            Message message = obtainMessage();
            // The percent and file travel in the Message; the url is not sent because the
            // dispatcher already holds it.
            message.arg1 = percent;
            message.obj = file;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            for (FileResultListener listener : listeners) {
                listener.onSuccess((File) msg.obj, url, msg.arg1);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            for (FileResultListener listener : listeners) {
                listener.onFailure(throwable);
            }
        }
    }

    public void registerListener(FileResultListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(FileResultListener listener) {
        listeners.remove(listener);
    }

    public void processRequest(ConfigFileParser request, Socket socket) {
        try {
            // Counted before the task is prepared, so the count is above zero while this client
            // starts and releaseClient will not drop the task under it.
            clientCount.incrementAndGet();
            prepareProxy();
            proxy.processRequest(request, socket);
        } catch (Exception e) {
            e.printStackTrace();
            // Only ProxyCacheException is reported to listeners; other exceptions are just
            // printed.
            if (e instanceof ProxyCacheException) {
                proxyListener.onFailure(e);
            }
        } finally {
            // Runs on success and failure alike, so every increment is matched by a decrement.
            releaseClient();
        }
    }

    /**
     * 创建proxy
     */
    private synchronized void prepareProxy() throws ProxyCacheException {
        if (proxy == null) {
            // Without an override, the cache file comes from config and is bounded by its size
            // limiter. With an override, FileSourceCache is built from the override string.
            if (overrideUrl == null) {
                proxy = createProxyTask();
            } else {
                createProxyForUrl(overrideUrl);
            }
        }
        // Checked on every request, so an invalidate that arrives after the task exists still
        // reaches it with the next client.
        if (invalidated) {
            proxy.invalidate();
        }
    }

    private void createProxyForUrl(String url) throws ProxyCacheException {
        UrlSource localCacheConfig = new UrlSource(this.url, config.storage, config.sourceFactory);
        FileSourceCache localCacheHttpFileSource = new FileSourceCache(url);
        source = localCacheHttpFileSource;
        ProxyTask task = new ProxyTask(localCacheConfig, localCacheHttpFileSource);
        task.setListener(proxyListener);
        proxy = task;
    }

    /**
     * Also sets source, so that shutdown can find the file to delete.
     */
    private ProxyTask createProxyTask() throws ProxyCacheException {
        UrlSource proxyConfig = new UrlSource(this.url, config.storage, config.sourceFactory);
        source = new FileSourceCache(config.getCacheFile(this.url), config.sizeLimiter);
        ProxyTask task = new ProxyTask(proxyConfig, source);
        task.setListener(this.proxyListener);
        return task;
    }

    public void invalidate(String url) {
        invalidated = true;
    }

    public int getClientCount() {
        return clientCount.get();
    }

    public void shutdown() {
        listeners.clear();
        if (proxy != null) {
            proxy.setListener(null);
            proxy.shutdown();
            proxy = null;
        }
        clientCount.set(0);
        FileSourceCache source = this.source;
        // The file is deleted only after invalidate, and only for config-managed caches, never for
        // an override source.
        if (source != null && source.file != null && invalidated && overrideUrl == null) {
            source.file.delete();
        }
    }

    /**
     * 释放client
     */
    private synchronized void releaseClient() {
        int clients = clientCount.decrementAndGet();
        // When the count falls to zero or below, the task is shut down and cleared so the next
        // request rebuilds it.
        if (clients <= 0 && proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }
}

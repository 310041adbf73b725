package com.torbedor.net.httpCache;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.tools.MD5;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * GET requests whose answers are kept as files in a cache folder. Unless the request goes through
 * (through = true), a cached answer younger than {@link #MAX_AGE_MS} is given without a request.
 * Otherwise the network answers and is cached; when the network fails, an older cached answer is
 * given, and only when there is none the answer is an Error.
 */
public final class HttpCacheManager {

    /** How long a cached answer is used without asking the network. */
    public static final long MAX_AGE_MS = 5 * 60 * 1000L;

    /**
     * Eager singleton. Its handler is bound to the main looper, so posts from any thread run on
     * the main thread.
     */
    private static final HttpCacheManager sInstance = new HttpCacheManager();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HttpCacheManager() {
    }

    public static HttpCacheManager getInstance() {
        return sInstance;
    }

    /**
     * @param cacheDir the folder of the cache files
     * @param through  ask the network even when a fresh cached answer exists
     * @param onUi     call the listener on the main thread (else on the request's thread)
     */
    public void get(final String url, String cacheDir, boolean through, final boolean onUi,
                    final HttpCacheResponseType type, final UIHttpCacheEventListener listener) {
        // The file name is the MD5 of the URL. A null URL gets the same key as an empty one.
        final String key = MD5.getMD5(url == null ? "" : url);
        final File file = new File(cacheDir, "httpcache_" + key);
        // Fresh means younger than 300000 ms. A file written 299 s ago is used, and at 300 s the
        // network is asked.
        if (!through && file.isFile() && System.currentTimeMillis() - file.lastModified() < MAX_AGE_MS) {
            byte[] cached = read(file);
            // A failed read falls through to the network instead of giving an error.
            if (cached != null) {
                deliver(onUi, listener, url, key, type, convert(cached, type), UIHttpCacheEventListener.From.CACHE);
                return;
            }
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int msgType, Object msgObj) {
                // Only the byte result (event 6) is cached and delivered. Events other than 6 and
                // 0 are ignored.
                if (msgType == 6 && msgObj instanceof byte[]) {
                    byte[] data = (byte[]) msgObj;
                    // Written before delivery, so the listener already finds this answer in the
                    // cache.
                    write(file, data);
                    deliver(onUi, listener, url, key, type, convert(data, type), UIHttpCacheEventListener.From.NET);
                } else if (msgType == 0) {
                    // On error a cached file is used whatever its age.
                    byte[] cached = file.isFile() ? read(file) : null;
                    if (cached != null) {
                        deliver(onUi, listener, url, key, type, convert(cached, type), UIHttpCacheEventListener.From.CACHE);
                    } else {
                        // The error object of the channel is passed on unchanged as the data.
                        deliver(onUi, listener, url, key, HttpCacheResponseType.Error, msgObj, UIHttpCacheEventListener.From.NET);
                    }
                }
            }
        });
        channel.getUrlByteArray(url);
    }

    private static Object convert(byte[] data, HttpCacheResponseType type) {
        if (type == HttpCacheResponseType.Bytes) {
            return data;
        }
        try {
            // The charset is named by string, so the checked exception must be caught. The
            // fallback decodes with the platform default.
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return new String(data);
        }
    }

    private void deliver(boolean onUi, final UIHttpCacheEventListener listener, final String url, final String key,
                         final HttpCacheResponseType type, final Object data, final UIHttpCacheEventListener.From from) {
        if (listener == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                listener.onUIHttpEvent(url, key, type, data, from);
            }
        };
        // Runs inline on the main thread, keeping the order of calls. Posting happens only from
        // other threads.
        if (onUi && Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(r);
        } else {
            r.run();
        }
    }

    private static byte[] read(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // Loops because one read may return fewer bytes than asked for.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private static void write(File file, byte[] data) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. A failure shows up as an IOException when the file
            // is opened.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            // A partly written file would later be served as cache, so it is removed.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}

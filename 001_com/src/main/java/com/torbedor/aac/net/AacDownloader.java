package com.torbedor.aac.net;

import android.content.Context;

import com.torbedor.aac.datasource.AacNetDataSource;
import com.torbedor.aac.player.AacError;
import com.torbedor.aac.player.EnumError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.log2.FileLogger;

/**
 * Downloads an AAC stream into its cache buffer (AacCache / AacBuffer) on its own thread, from a
 * given offset to the next part already on hand, and reports each chunk, the speed and failures.
 * The buffer keeps what was downloaded, so playing the chapter again reads it from the device.
 */
public class AacDownloader {

    private static final int CHUNK = 16 * 1024;
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final AacBuffer buffer;
    private final Object dataLock = new Object();
    /** The player's context; the download itself needs none. */
    private Context context;
    private volatile AacNetDataSource.OnStateChangeListener listener;
    private volatile AacNetDataSource source;
    private volatile Thread worker;
    private volatile boolean released;

    public AacDownloader(String url, byte[] token) {
        this.url = url;
        this.buffer = new AacBuffer(AacCache.instance().get(url, token));
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnStateChangeListener(AacNetDataSource.OnStateChangeListener listener) {
        this.listener = listener;
    }

    public AacNetDataSource.OnStateChangeListener getOnStateChangeListener() {
        return listener;
    }

    /** The data source reading this download. */
    public void attach(AacNetDataSource source) {
        this.source = source;
    }

    public AacBuffer getBuffer() {
        return buffer;
    }

    /** Waits at most millis for the next chunk. */
    public void awaitData(long millis) {
        synchronized (dataLock) {
            try {
                dataLock.wait(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Downloads from offset (the running download stops first). */
    public synchronized void startDownload(final long offset) {
        if (released) {
            return;
        }
        Thread old = worker;
        if (old != null) {
            old.interrupt();
        }
        Thread thread = new Thread("AacDownloader") {
            @Override
            public void run() {
                download(this, (int) offset);
            }
        };
        worker = thread;
        thread.start();
    }

    private void download(Thread self, int offset) {
        AacBuffer.BufferInfo part = buffer.getDownloadBuffer(new AacBuffer.BufferInfo(offset, offset));
        if (part == null || buffer.isDownloadAll()) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            String range = "bytes=" + part.mStart + "-" + (part.mEnd == Integer.MAX_VALUE ? "" : String.valueOf(part.mEnd - 1));
            connection.setRequestProperty("Range", range);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(EnumError.NET_CONNECT_FAIL, part.mStart);
                return;
            }
            int position = code == HttpURLConnection.HTTP_OK ? 0 : part.mStart;
            long length = connection.getContentLengthLong();
            if (buffer.getContentLength() == 0 && length > 0) {
                buffer.setContentLength((int) (position + length));
            }
            InputStream in = connection.getInputStream();
            byte[] chunk = new byte[CHUNK];
            long started = System.currentTimeMillis();
            int received = 0;
            int read;
            while (!released && worker == self && !self.isInterrupted() && (read = in.read(chunk)) > 0) {
                buffer.write(position, chunk, 0, read);
                position += read;
                received += read;
                long elapsed = Math.max(1, System.currentTimeMillis() - started);
                synchronized (dataLock) {
                    dataLock.notifyAll();
                }
                AacNetDataSource.OnStateChangeListener l = listener;
                if (l != null) {
                    l.onDownloadData(source, position, (int) (received * 1000L / elapsed), position, buffer.getContentLength());
                }
                if (part.mEnd != Integer.MAX_VALUE && position >= part.mEnd) {
                    break;
                }
            }
            in.close();
        } catch (IOException e) {
            FileLogger.error("Chw", "AacDownloader " + e.getMessage());
            if (!released && worker == self) {
                fail(EnumError.NET_INTERRUPTION, offset);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(EnumError type, long offset) {
        AacNetDataSource.OnStateChangeListener l = listener;
        if (l != null) {
            l.onFail(new AacError(type, offset));
        }
    }

    /** Stops downloading and keeps what is on hand in the cache. */
    public synchronized void release() {
        released = true;
        Thread old = worker;
        worker = null;
        if (old != null) {
            old.interrupt();
        }
        synchronized (dataLock) {
            dataLock.notifyAll();
        }
        buffer.release();
    }
}

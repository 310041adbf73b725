/*
 * Fills a cache from a readable source on a background thread while callers block in read until
 * enough bytes are cached. read starts the reader thread when it is needed, waits up to one second
 * at a time on waitLock, which the reader signals after each chunk, and rethrows any failure the
 * reader recorded. readLock orders appends against shutdown, so once shutdown has set stopped no
 * further chunk is appended. Progress goes out as a percentage through onProgress, which
 * subclasses may override.
 */
package com.dorbetor.store;

import com.zalmevel.proxythread.ProxyThread;

import java.util.concurrent.atomic.AtomicInteger;

public class ProxyCache {

    /**
     * With a limit of 1, a single failed reader run is enough to make the next waiting read throw.
     */
    private static final int ERROR_READ_LIMIT = 1;

    private final Object readLock = new Object();
    private final Object waitLock = new Object();

    private final ReadableDataSource source;
    private final Cache cache;

    /**
     * Kept so startReading can tell whether a reader is still alive and shutdown can interrupt it.
     */
    private volatile Thread readerThread;

    private final AtomicInteger readErrors;

    private volatile boolean stopped;

    public ProxyCache(ReadableDataSource source, Cache cache) {
        this.source = Preconditions.checkNotNull(source);
        this.cache = Preconditions.checkNotNull(cache);
        this.readErrors = new AtomicInteger();
    }

    /**
     * Last computed percentage; -1 means none yet, so the first update with a known length
     * notifies even at 0.
     */
    private volatile int percent = -1;


    /**
     * Reads the source on the reader thread.
     */
    public class ReaderTask implements Runnable {

        private ReaderTask() {
        }

        @Override
        public void run() {
            ProxyCache.this.readSource();
        }
    }

    /**
     * Wait while data is coming.
     */
    private void waitForData() throws DataSourceException {
        synchronized (waitLock) {
            try {
                // The wait is bounded, so a notify that fires before this wait begins costs at
                // most one second before the caller re-checks the cache.
                waitLock.wait(1000L);
            } catch (InterruptedException e) {
                throw new DataSourceException("Waiting source data is interrupted!", e);
            }
        }
    }

    private boolean isStopped() {
        // Counting the interrupt flag lets shutdown's interrupt of the reader thread end the copy
        // loop as well.
        return Thread.currentThread().isInterrupted() || stopped;
    }

    public void updatePercent(long position, long length) {
        // An empty source counts as done; otherwise, for example, position 4096 and length 8192
        // give 0.5 * 100 = 50.
        int percent = length == 0 ? 100 : (int) ((float) position / length * 100.0f);
        boolean percentVaried = percent != this.percent;
        boolean mayNotify = length >= 0 && percentVaried;  // 所有有效的数据
        if (mayNotify) {
            onProgress(percent);
        }
        // Stored even when nothing was reported, so a negative (unknown) length still moves the
        // baseline.
        this.percent = percent;
    }

    private void closeSource() {
        try {
            source.close();
        } catch (DataSourceException e) {
            onError(new DataSourceException("Error closing source " + source, e));
        }
    }

    /**
     * Check read errors from ProxyCache thread.
     * When error occurs then read tasks will throw exception.
     */
    private void checkReadErrors() throws DataSourceException {
        int errors = readErrors.get();
        if (errors >= ERROR_READ_LIMIT) {
            // The count is cleared before throwing, so the same old failure does not fail reads
            // made after a new reader starts.
            readErrors.set(0);
            throw new DataSourceException("Error reading source " + errors + " times");
        }
    }

    /**
     * Called by clients to shutdown download process asynchronous.
     */
    public void shutdown() {
        synchronized (readLock) {
            try {
                // Set under readLock so a reader in the middle of an append finishes it and then
                // sees stopped before appending again.
                stopped = true;
                if (readerThread != null) {
                    readerThread.interrupt();
                }
                cache.close();
            } catch (DataSourceException e) {
                // Errors from closing the cache are logged, not thrown to the caller.
                onError(e);
            }
        }
    }

    public final void onError(final Throwable e) {
        if (e instanceof InterruptedProxyCacheException) {
            ProxyCacheDebugLog.logInfo("ProxyCache is interrupted");
        } else {
            ProxyCacheDebugLog.logError("ProxyCache error", e.getMessage());
        }
    }


    private synchronized void startReading() throws DataSourceException {
        // A reader that has terminated, after finishing or failing, may be replaced, which is how
        // a later read retries.
        boolean readingInProgress = readerThread != null && readerThread.getState() != Thread.State.TERMINATED;
        if (!stopped && !cache.isEndOfStream() && !readingInProgress) {
            readerThread = new ProxyThread(new ReaderTask(), "Source reader for " + source);
            readerThread.start();
        }
    }

    /**
     * Reads the source into the cache.
     */
    private void readSource() {
        long sourceAvailable = -1;
        long offset = 0;
        try {
            // Resumes from what is already cached: if the cache holds 16384 bytes, the source is
            // sought to 16384 and appending continues there.
            offset = cache.getSize();
            source.seek(offset);
            // offset counts from the start of the content, so the percentage covers the whole
            // source and not just this run.
            sourceAvailable = source.getSize();
            byte[] buffer = new byte[8192];
            int readBytes;
            while ((readBytes = source.read(buffer)) != -1) {
                // Check and append happen under one lock so shutdown cannot close the cache
                // between them.
                synchronized (readLock) {
                    if (isStopped()) {
                        return;
                    }
                    cache.append(buffer, readBytes);
                }
                offset += readBytes;
                // Runs outside readLock, waking blocked callers after each chunk.
                notifyProgress(offset, sourceAvailable);
            }
            completeCacheIfDone();
            markComplete();
        } catch (Throwable e) {
            // Any Throwable is counted so the waiting read fails on its next checkReadErrors.
            readErrors.incrementAndGet();
            onError(e);
        } finally {
            // Runs on success, failure and stop alike, so blocked callers are woken at once
            // instead of waiting out their timeout.
            closeSource();
            notifyProgress(offset, sourceAvailable);
        }
    }

    /**
     * Mark the cache as completed.
     */
    private void completeCacheIfDone() throws DataSourceException {
        synchronized (readLock) {
            // End of stream is marked only when the sizes match, so a short read leaves the cache
            // open and a later read starts a new reader from the cached size.
            if (!isStopped() && cache.getSize() == source.getSize()) {
                cache.markEndOfStream();
            }
        }
    }

    /**
     * Read data to buffer.
     */
    public int read(byte[] buffer, long offset, int length) throws DataSourceException {
        ProxyUtils.checkBounds(buffer, offset, length);
        // 本地完成不下载
        // 如果stopped就跳出
        while (!cache.isEndOfStream() && cache.getSize() < (length + offset) && !stopped) {

            // 创建异步下载
            startReading();
            // 等待写入数据
            waitForData();
            // Throws if the reader failed; otherwise the loop re-checks the size, and it also
            // exits once stopped is set.
            checkReadErrors();
        }
        // Reached when the range is cached, the cache is complete, or the cache was shut down;
        // readAt returns whatever the cache holds.
        int read = cache.readAt(buffer, offset, length);
        // Covers a cache that was already complete before any reader ran; the guard keeps 100 from
        // being reported twice.
        if (cache.isEndOfStream() && percent != 100) {
            percent = 100;
            onProgress(percent);
        }
        return read;
    }

    private void markComplete() {
        percent = 100;
        onProgress(percent);
    }

    /**
     * Called from both the reader thread and callers' threads, so overrides must tolerate either.
     */
    public void onProgress(int percent) {
        /**
         * Do nothing by default, but can be overriden by subclasses.
         */
    }

    /**
     * Notify about new data downloaded to cache, so we can show updated progress.
     */
    private void notifyProgress(final long bytes, final long contentLength) {
        updatePercent(bytes, contentLength);
        synchronized (waitLock) {
            // notifyAll wakes every caller blocked in waitForData, since several reads may wait on
            // the same cache.
            waitLock.notifyAll();
        }
    }
}

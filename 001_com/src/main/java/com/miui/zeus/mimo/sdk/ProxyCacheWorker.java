/*
 * Fills a SourceCache from a CacheSource on a background thread, while callers of read block until
 * the bytes they ask for are cached. read starts the transfer thread on demand, waits on wc in
 * one-second slices, and rethrows any failure the thread recorded in errorFlag. transferData
 * resumes at the cache's current length, appends each chunk under rc, and after every chunk
 * reports progress and wakes waiting readers. shutdown takes the same rc lock, so closing the
 * cache cannot interleave with an append.
 */
package com.miui.zeus.mimo.sdk;

import com.zalmevel.proxythread.ProxyThread;
import com.xiaomi.ad.videocache.ProxyCacheException;

import java.util.concurrent.atomic.AtomicInteger;

import mimo_1011.strings.codec.StringDecoder;

public class ProxyCacheWorker {
    private static final int ONE = 1;
    private final CacheSource source;
    private final SourceCache cache;
    /**
     * Once true, read stops waiting and ensureThreadRunning starts no new thread.
     */
    public volatile boolean stopped;

    /**
     * Readers wait on wc and the transfer thread notifies it after each chunk; rc serializes
     * appends, the completion check and shutdown.
     */
    private final Object wc;
    private final Object rc;
    /**
     * Counts failures on the transfer thread until checkError, on a reader thread, reports and
     * clears them.
     */
    private final AtomicInteger errorFlag;
    private volatile int lastPercent;
    private volatile Thread thread;

    public ProxyCacheWorker(CacheSource source, SourceCache cache) {
        wc = new Object();
        rc = new Object();
        // -1 matches no real percentage, so the first progress report, even 0, fires
        // onPercentChanged.
        lastPercent = -1;
        this.source = CacheTrace.checkNotNull(source);
        this.cache = CacheTrace.checkNotNull(cache);
        this.errorFlag = new AtomicInteger();
    }

    public static void runTransfer(ProxyCacheWorker transfer) {
        transfer.transferData();
    }

    private void closeSource() {
        try {
            if (source != null) {
                source.close();
            }
        } catch (Exception e) {
        }
    }

    private boolean isCancelled() {
        return Thread.currentThread().isInterrupted() || stopped;
    }

    private void notifyComplete() {
        lastPercent = 100;
        onPercentChanged(Integer.valueOf(lastPercent));
    }

    private void transferData() {
        long sourceLength = -1;
        long offset = 0;
        try {
            // Starting at the cached length resumes a partial transfer instead of fetching stored
            // bytes again.
            offset = cache.getLength();
            source.open(offset);
            sourceLength = source.length();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = source.read(buffer)) != -1) {
                synchronized (rc) {
                    // Checked inside rc so no append follows a shutdown that has already closed
                    // the cache.
                    if (isCancelled()) {
                        return;
                    }
                    cache.append(buffer, read);
                }
                offset += (long) read;
                publishProgress(offset, sourceLength);
            }
            commitIfComplete();
            notifyComplete();
        } catch (Throwable e) {
            errorFlag.incrementAndGet();
        } finally {
            closeSource();
            // Runs on every exit, including cancellation, so waiting readers wake instead of
            // sleeping out their timeout.
            publishProgress(offset, sourceLength);
        }
    }

    private synchronized void ensureThreadRunning() throws ProxyCacheException {
        // A null or TERMINATED thread counts as not running, so a transfer that ended in error
        // starts again on the next call.
        boolean threadRunning = thread != null && thread.getState() != Thread.State.TERMINATED;
        if (!this.stopped && !cache.isCompleted() && !threadRunning) {
            thread = new ProxyThread(new TransferRunnable(), StringDecoder.decode(new byte[]{}, "") + source);
            thread.start();
        }
    }

    private void commitIfComplete() throws ProxyCacheException {
        synchronized (rc) {
            // Completes only when every source byte is cached; a cancelled or short transfer
            // leaves the cache open for a later resume.
            if (!isCancelled() && cache.getLength() == source.length()) {
                cache.complete();
            }
        }
    }

    private void waitForData() throws ProxyCacheException {
        synchronized (wc) {
            try {
                wc.wait(1000L);
            } catch (InterruptedException e) {
                throw new ProxyCacheException(StringDecoder.decode(new byte[]{}, ""), e);
            }
        }
    }

    public void shutdown() {
        synchronized (rc) {
            try {
                stopped = true;
                if (thread != null) {
                    thread.interrupt();
                }
                cache.close();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private void checkError() throws ProxyCacheException {
        int errorCode = errorFlag.get();
        if (errorCode >= ONE) {
            // Cleared before throwing so each batch of failures reaches only one reader.
            errorFlag.set(0);
            throw new ProxyCacheException(StringDecoder.decode(new byte[]{}, "") + errorCode + StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void updateProgress(long offset, long bytesRemaining) {
        int newProgress;
        if (bytesRemaining == 0) {
            newProgress = 100;
        } else {
            // Example: offset 512 of a 2048-byte source gives 25; a zero length counts as done.
            newProgress = (int) (((float) offset / bytesRemaining) * 100);
        }
        boolean progressChanged = newProgress != lastPercent;
        // A negative length, as when the source length was never read, skips the callback but
        // still overwrites lastPercent.
        boolean changed = bytesRemaining >= 0 && progressChanged;
        if (changed) {
            onPercentChanged(newProgress);
        }
        lastPercent = newProgress;
    }

    private void publishProgress(long offset, long bytesRemaining) {
        updateProgress(offset, bytesRemaining);
        synchronized (wc) {
            wc.notifyAll();
        }
    }

    public void onPercentChanged(int percent) {
        // Hook for progress changes; does nothing by default
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        CommonUtils.checkBounds(buffer, offset, length);
        // Loops until offset..offset+length is cached, the cache is complete, or the worker is
        // stopped.
        while (!cache.isCompleted() && cache.getLength() < length + offset && !stopped) {
            ensureThreadRunning();
            waitForData();
            checkError();
        }
        int readBytes = cache.read(buffer, offset, length);
        // Covers reads served from a cache that was already complete, where no transfer ran to
        // report 100.
        if (cache.isCompleted() && lastPercent != 100) {
            lastPercent = 100;
            onPercentChanged(100);
        }
        return readBytes;
    }

    public class TransferRunnable implements Runnable {

        private TransferRunnable() {
        }

        @Override
        public void run() {
            runTransfer(ProxyCacheWorker.this);
        }
    }
}

package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;

import app.ixbebex.DrmTokenTask;
import app.task2.TaskObservable;
import app.task2.TaskObserver;

/**
 * Fetches a comic chapter's DRM token again when the chapter's file cannot be opened with the one
 * on the device (the DRM token request, see DrmTokenTask), and tells the page fetcher how it went
 * through a DecodeState: 2 a new token is there (retry), 3 a new user token is there (retry),
 * 4 the server refused (code, message, DRM status and version are set), 5 it failed.
 */
public class KeyRetrier implements TaskObserver {

    /** Waiting for the token gives up after this long. */
    private static final long WAIT_MS = 20000;

    /** How a token request went. The fetcher also waits on it. */
    public static class DecodeState {
        public volatile int state;
        public int code;
        public String message;
        public int drmStatus;
        public int version;

        public void reset() {
            state = 0;
            code = 0;
            message = null;
            drmStatus = 0;
            version = 0;
        }
    }

    private final String bookId;
    private final int paintId;
    private final DecodeState decodeState;
    private final Object lock = new Object();
    private boolean done;
    private boolean success;
    private DrmResultInfo failure;

    /**
     * expired: the token on the device expired. The request always asks the server, so an expired
     * token is replaced like a missing one.
     */
    public KeyRetrier(String bookId, int paintId, boolean expired, DecodeState decodeState) {
        this.bookId = bookId;
        this.paintId = paintId;
        this.decodeState = decodeState;
    }

    /** Fetches the chapter's token; blocks until it is there or failed. */
    public void requestKey() {
        request(2);
    }

    /** Fetches the token again for the signed-in user; blocks until it is there or failed. */
    public void requestUserKey() {
        request(3);
    }

    /** Fetches the token on a thread of its own. */
    public void start() {
        new Thread("KeyRetrier") {
            @Override
            public void run() {
                requestKey();
            }
        }.start();
    }

    private void request(int successState) {
        int book;
        try {
            book = Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
            decodeState.state = 5;
            return;
        }
        synchronized (lock) {
            done = false;
            success = false;
            failure = null;
        }
        DrmTokenTask task = new DrmTokenTask(book, paintId, false);
        task.addObserver(this);
        task.markRunning();
        synchronized (lock) {
            long deadline = System.currentTimeMillis() + WAIT_MS;
            while (!done) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (success) {
            decodeState.state = successState;
        } else if (failure != null && failure.code != -9527 && failure.code != -1) {
            decodeState.state = 4;
            decodeState.code = failure.code;
            decodeState.message = failure.msg;
            decodeState.drmStatus = failure.mStatus;
            decodeState.version = failure.msgType;
        } else {
            decodeState.state = 5;
        }
    }

    @Override
    public void update(TaskObservable observable, boolean appearance, Object data) {
        synchronized (lock) {
            done = true;
            success = appearance;
            failure = data instanceof DrmResultInfo ? (DrmResultInfo) data : null;
            lock.notifyAll();
        }
    }
}

package com.xiaomi.onetrack.storage2;

/**
 * Asks the retry handler to run its send check (message 1000) now.
 */
final class CheckTask implements Runnable {
    private final RetryHandler handler;

    CheckTask(RetryHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Queued behind the messages already waiting on the handler.
        handler.sendEmptyMessage(1000);
    }
}

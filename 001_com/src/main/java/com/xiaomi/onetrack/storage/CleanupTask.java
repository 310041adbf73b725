package com.xiaomi.onetrack.storage;

/**
 * Deletes the expired rows of the event database, on the OneTrack thread.
 */
final class CleanupTask implements Runnable {
    private final EventDatabase database;

    CleanupTask(EventDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        // Each run deletes whatever has expired by the time it runs.
        database.deleteExpired();
    }
}

package com.torbedor.iReader.bookshelf.manager;

/**
 * The shelf's cloud sync: listeners hear when it is switched on or off, and update() brings the
 * cloud copy of the shelf up to date by uploading the local shelf records now.
 */
public final class ShelfSyncHelper {

    /** Told when shelf sync is switched on or off. */
    public interface StateListener {
        void onStateChanged(boolean enabled);
    }

    private ShelfSyncHelper() {
    }

    public static void update() {
        // The upload starts at once; no StateListener is told anything here.
        ShelfRecordManager.getInstance().uploadNow();
    }
}

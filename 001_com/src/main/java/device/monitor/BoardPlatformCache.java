package device.monitor;

/**
 * The board platform (system property ro.board.platform), read once per process; null until
 * read, "" when it could not be read.
 */
public final class BoardPlatformCache {
    /**
     * volatile, so a value read on one thread is seen by the others.
     */
    public static volatile String platform;

    private BoardPlatformCache() {
    }
}

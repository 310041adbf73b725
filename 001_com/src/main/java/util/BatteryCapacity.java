package util;

import java.io.Closeable;
import java.util.Collection;

/** Small helpers of the monitoring parts: closing quietly and empty checks. */
public final class BatteryCapacity {

    private BatteryCapacity() {
    }

    /** Closes the stream, ignoring a null one and any failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Catches Exception, so runtime failures in close are swallowed too.
        try {
            closeable.close();
        } catch (Exception ignore) {
        }
    }

    public static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty.
        return collection == null || collection.isEmpty();
    }
}

package device.monitor;

import java.lang.reflect.Method;

/**
 * android.os.SystemProperties.get(String, String), found by reflection once; null when the
 * platform does not have it.
 */
public final class SystemPropertyReader {

    /**
     * Looked up once, when the class loads. Callers must check for null before invoking it.
     */
    public static final Method getMethod = find();

    private SystemPropertyReader() {
    }

    private static Method find() {
        try {
            // The two-argument form answers the given default for a missing key.
            return Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
        } catch (Throwable t) {
            return null;
        }
    }
}

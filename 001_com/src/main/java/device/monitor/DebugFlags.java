package device.monitor;

/**
 * Whether the device monitors write debug logs.
 */
public final class DebugFlags {
    /**
     * Off until set. volatile, so a change is seen on every thread.
     */
    public static volatile boolean enabled;

    private DebugFlags() {
    }
}

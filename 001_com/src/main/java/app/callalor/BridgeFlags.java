/*
 * Holds a single process-wide boolean switch that starts out false.
 */
package app.callalor;

public class BridgeFlags {
    /**
     * Static, so all code reads and writes this same value.
     */
    public static boolean enabled;
}

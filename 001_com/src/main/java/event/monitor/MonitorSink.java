/*
 * A receiver for monitor events: one call with three strings, and one call with a command and
 * extra fields.
 */
package event.monitor;

public interface MonitorSink {

    void onEventWithExtras(String cmd, String event, String extra1, String extra2, String extra3);
    void onEvent(String event, String extra1, String extra2);
}

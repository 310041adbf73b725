/*
 * Single-method callback with no arguments or result, invoked through onDone.
 */
package app.bookfile;

public interface ActionCallback {
    void onDone();
}

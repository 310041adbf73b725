/*
 * Single no-argument callback signalling that an operation has completed.
 */
package app.bookshelf.listener;

public interface SimpleCallback {
    void onDone();
}

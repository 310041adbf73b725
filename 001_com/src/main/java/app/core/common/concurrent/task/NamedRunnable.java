/*
 * A Runnable that also reports a name and the BookDownloadHandler that owns it.
 */
package app.core.common.concurrent.task;

public interface NamedRunnable extends Runnable {
    String getName();

    BookDownloadHandler getOwner();
}

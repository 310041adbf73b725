/*
 * Runs a LogCacheUploader's resend on a background thread that the constructor starts immediately.
 */
package app.event;

public class LogUploadThread extends Thread {

    private LogCacheUploader task;

    public LogUploadThread(LogCacheUploader task) {
        this.task = task;
        start();
    }

    public void run() {
        if (task != null) {
            task.resend();
        }
    }
}

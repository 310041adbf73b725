package com.torbedor.iReader.app;

import com.torbedor.iReader.bookshelf.manager.BookshelfInternalFileManager;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.LOG;

/**
 * The welcome screen's start-up work that needs no screen: folders, the page templates the reader
 * reads from the cover folder, device information and the reader's theme files, run once, off the
 * main thread.
 */
public class InitTask {

    private boolean started;

    public synchronized void execute() {
        // One run per instance; another execute on the same instance does nothing.
        if (started) {
            return;
        }
        // Set before the work runs, so a failed run is not tried again.
        started = true;
        TaskExecutor.execute(() -> {
            try {
                // Folders first, so the copies below have their folders.
                PATH.init();
                BookshelfInternalFileManager.getInstance().copyCoverResources();
                DeviceInfor.init(APP.getAppContext());
                // after init: the theme list follows the screen size
                BookshelfInternalFileManager.getInstance().copyThemeFiles();
            } catch (Throwable e) {
                // A failure skips the remaining steps but leaves the app running.
                LOG.e(e);
            }
        });
    }
}

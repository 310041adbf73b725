package com.torbedor.iReader.app;

import com.torbedor.iReader.bookshelf.manager.BookshelfInternalFileManager;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.LOG;

/**
 * The welcome screen's start-up work that needs no screen: folders, the page templates the reader
 * reads from the cover folder, and device information, run once, off the main thread.
 */
public class InitTask {

    private boolean started;

    public synchronized void execute() {
        if (started) {
            return;
        }
        started = true;
        TaskExecutor.execute(() -> {
            try {
                PATH.init();
                BookshelfInternalFileManager.getInstance().copyCoverResources();
                DeviceInfor.init(APP.getAppContext());
            } catch (Throwable e) {
                LOG.e(e);
            }
        });
    }
}

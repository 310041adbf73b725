package com.torbedor.iReader.app;

import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.LOG;

/**
 * The welcome screen's start-up work that needs no screen: folders and device information,
 * run once, off the main thread.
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
                DeviceInfor.init(APP.getAppContext());
            } catch (Throwable e) {
                LOG.e(e);
            }
        });
    }
}

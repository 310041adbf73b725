/*
 * Deletes the contents of the caller's cache directory and then the internal cache directory on
 * its own thread. When a handler was given, it also sends a hint message through APP and finally
 * sends message 900 to that handler. The thread is built in the constructor, so start can run only
 * once per instance. cancel sets a flag on the shared deleter.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Handler;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;

import app.bookfile.FileUtils;

public class CacheCleanTask implements Runnable {
    private Handler handler;
    private String cachePath;
    private FileUtils fileDeleter;
    private Thread worker;

    public CacheCleanTask(Handler handler, String cachePath) {
        this.handler = handler;
        this.cachePath = cachePath;
        this.fileDeleter = new FileUtils();
        this.worker = new Thread(this);
    }

    public void start() {
        worker.start();
    }

    public synchronized void cancel() {
        if (fileDeleter != null) {
            fileDeleter.setCancelled(true);
        }
    }

    @Override
    public void run() {
        if (handler != null) {
            APP.sendMessage(3, APP.getString(R.string.tip_hint_cache_clean));
        }
        BEvent.event("mu0506");
        // The flag is reset first, so a cancel made before this point does not stop the clearing
        // below.
        fileDeleter.setCancelled(false);
        fileDeleter.clearDirectory(cachePath, false);
        fileDeleter.clearDirectory(PATH.getCacheDirInternal(), false);
        if (handler != null) {
            handler.sendEmptyMessage(900);
        }
    }
}

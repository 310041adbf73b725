package com.torbedor.iReader.fileDownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service DownloadEventHandler starts (action "com.torbedor.iReader.Download.NTC")
 * so that the process keeps running while file downloads go on. It holds no state of its own: the
 * downloads live in FileDownloadManager, which it makes sure is loaded.
 */
public class ServiceDownloadNC extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileDownloadManager.getInstance();
        // START_NOT_STICKY: the system does not recreate the service after killing the process.
        // The manager reloads running tasks as paused.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

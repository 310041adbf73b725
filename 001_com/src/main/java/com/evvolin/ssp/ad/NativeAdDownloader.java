package com.evvolin.ssp.ad;

import com.evvolin.ssp.ad.core.download.DownloadTask;
import com.evvolin.ssp.ad.core.view.DownloadButton;
import com.evvolin.ssp.ad.statusbar.AdLogger;
import com.evvolin.ssp.open.AdError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The app download of a native ad, tied to the ad's download button. Its {@link DownloadCallback}
 * keeps the task's state and progress in step with the download events.
 */
public class NativeAdDownloader {
    final WeakReference<DownloadButton> downloadButtonRef;

    public NativeAdDownloader(DownloadButton downloadButton) {
        this.downloadButtonRef = new WeakReference<>(downloadButton);
    }

    /** Download events of one task; the ids are the task's index. */
    public class DownloadCallback {
        protected final HashMap params;
        protected final int index;
        protected final DownloadTask task;

        public DownloadCallback(HashMap params, int index, DownloadTask task) {
            this.params = params;
            this.index = index;
            this.task = task;
        }

        public void onStart(int id) {
            if (task != null) {
                task.state = DownloadTask.STATE_RUNNING;
            }
        }

        public void onUpdate(int id, int progress) {
            if (task != null) {
                task.state = DownloadTask.STATE_RUNNING;
                task.progress = progress;
            }
        }

        public void onPause(int id, int progress) {
            if (task != null) {
                task.state = DownloadTask.STATE_PAUSED;
                task.progress = progress;
            }
        }

        public void onResume(int id, int progress) {
            if (task != null) {
                task.state = DownloadTask.STATE_RUNNING;
                task.progress = progress;
            }
        }

        public void onComplete(int id, String path) {
            if (task != null) {
                task.state = DownloadTask.STATE_COMPLETED;
                task.progress = 100;
                task.savePath = path;
            }
        }

        public void onFail(int id, AdError error, String msg) {
            AdLogger.eNoClassName("download", error + " " + msg);
            if (task != null) {
                task.state = DownloadTask.STATE_FAILED;
            }
        }
    }
}

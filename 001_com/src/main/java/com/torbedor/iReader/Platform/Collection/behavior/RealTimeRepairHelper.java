/*
 * Builds a disk-backed event queue in the app cache, configured with the failedResend topic and
 * scene 5, and registers it with BEvent. The constructor picks the directory, creates it, then
 * builds the config and queue. reportEvent and reportEventMap post work through BEvent, and that
 * work wraps the data in an EventRecord and adds it to the queue. triggerUpload asks BEvent to
 * start uploading for this config. All three depend on initParams having run, which happens only
 * when a cache path was resolved.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventQueue;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventRecord;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportUploadListener;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import app.event.EventNames;

import java.io.File;
import java.util.Map;

public class RealTimeRepairHelper {

    private static final String REPAIR_DIR_NAME = ".mob_analysis_rtime_repair";//real time report log
    private String logPath;
    private EventConfig config;
    private EventQueue eventQueue;

    public RealTimeRepairHelper() {
        // Prefers the external cache dir and falls back to the internal cache dir if that is null or throws;
        // if both fail the constructor returns early with config and eventQueue left null.
        try {
            File cacheDir = BEvent.getAppContext().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = BEvent.getAppContext().getCacheDir();
            }
            // The path is built by string concatenation, so it relies on File's path text plus the
            // fixed hidden directory name.
            logPath = cacheDir + File.separator + REPAIR_DIR_NAME;
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                logPath = BEvent.getAppContext().getCacheDir() + File.separator + REPAIR_DIR_NAME;
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        FILE.createDir(logPath);
        initParams();
    }

    private void initParams() {
        // Scene 5 here matches the scene that both report methods put in each EventRecord.
        this.config = new EventConfig.Builder()
                .setLogPath(logPath)
                .setCacheSize(0)
                .setDelayTime(0L)
                .setTopic(EventNames.failedResend)
                .setScene(5)
                .setUploadListener(new ReportUploadListener() {
                    @Override
                    public boolean onFail() {
                        LOG.d("realtime2 initParams UploadListener onFail");
                        return false;
                    }

                    @Override
                    public boolean onSuccess() {
                        LOG.d("realtime2 initParams UploadListener onSuccess");
                        return true;
                    }
                })
                .build();

        this.eventQueue = new EventQueue(this.config);
        LOG.d("realtime2 RealTimeRepairManager mEventQueue: " + eventQueue + " mConfig: " + config + " mLogPath: " + logPath);
        // register the queue and its config with the event dispatcher
        BEvent.addEventQueue(this.config, this.eventQueue);
        BEvent.addConfigs(this.config);
    }

    public void reportEvent(final String eventId, final String label) {
        BEvent.post(new Runnable() {
            @Override
            public void run() {
                EventRecord record = new EventRecord("", 5, eventId, label);
                // eventQueue is read when the posted task runs, not when reportEvent is called.
                RealTimeRepairHelper.this.eventQueue.addEvent(record);
            }
        });
    }

    public void reportEventMap(final String eventId, final Map<String, String> map) {
        BEvent.post(new Runnable() {
            @Override
            public void run() {
                EventRecord record = new EventRecord("", 5, eventId, map);
                RealTimeRepairHelper.this.eventQueue.addEvent(record);
            }
        });
    }

    public void triggerUpload() {
        // Passes this helper's config so the upload applies to this queue's topic and log path.
        BEvent.trigUploadTimer(0L, 1, this.config);
    }
}

/*
 * Lazily creates one shared holder for two log directories, one for ad events and one for ad AB
 * events. Each directory is placed under the external cache dir, or under the internal cache dir
 * if the external one is null or the lookup throws. createAdConfig and createAdAbConfig each build
 * a new EventConfig on every call. The two configs share the same cache count, file-size limits,
 * delay and logging listener, but differ in path, topic, scene and data type. If both lookups
 * throw, the directory fields stay null and the configs get a null log path.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.LOG;

import java.io.File;

import app.event.EventNames;

public class AdEventConfigs {

    public static final String TAG = "AdEventUtil";
    private static AdEventConfigs instance;
    private String adLogDir;//广告事件日志目录
    private String adAbLogDir;//广告AB事件日志目录
    /**
     * These limits are passed to every config built here: 5 * 1024 = 5120 and 10 * 1024 = 10240,
     * in whatever unit EventConfig applies.
     */
    private static final int CACHE_SIZE = 5;
    private static final int MIN_FILE_SIZE = 5 * 1024;
    private static final int MAX_SINGLE_FILE_SIZE = 10 * 1024;//单个文件大小最大值

    public static AdEventConfigs getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AdEventConfigs.class) {
                if (instance == null) {
                    instance = new AdEventConfigs();
                }
            }
        }
        return instance;
    }

    private AdEventConfigs() {
        try {
            File externalCacheDir = BEvent.getAppContext().getExternalCacheDir();
            if (externalCacheDir == null) {
                // Throwing here sends a null external dir down the same fallback path as any other
                // error.
                throw new IllegalStateException("external cache dir unavailable");
            }
            adLogDir = externalCacheDir + File.separator + ".mob_analysis_ad_event";
            adAbLogDir = externalCacheDir + File.separator + ".mob_analysis_ad_ab_event";
        } catch (Throwable e) {
            LOG.e("getExternalCacheDir fail", e);
            try {
                // Both fallback paths use the internal cache dir with the same subdirectory names
                // as the external case. No directory is created here.
                adLogDir = BEvent.getAppContext().getCacheDir() + File.separator + ".mob_analysis_ad_event";
                adAbLogDir = BEvent.getAppContext().getCacheDir() + File.separator + ".mob_analysis_ad_ab_event";
            } catch (Exception exception) {
                LOG.e("getCacheDir fail", e);
                return;
            }
        }
    }

    public EventConfig createAdConfig() {
        EventConfig config = new EventConfig.Builder()
                .setLogPath(adLogDir)
                .setCacheSize(CACHE_SIZE).setTopic(EventNames.adShowNrt)
                .setMinFileSize(MIN_FILE_SIZE).setMaxSingleFileSize(MAX_SINGLE_FILE_SIZE)
                .setDelayTime(UploadSettings.UPLOAD_DELAY_TIME).setScene(6)
                .setDataType(6)
                .setUploadListener(new ReportUploadListener() {
                    @Override
                    public boolean onSuccess() {
                        LOG.D(TAG, "upload adEvent success");
                        return true;
                    }

                    @Override
                    public boolean onFail() {
                        // Failure returns true, the same as success, and only logs. The listener
                        // in EventCacheManager returns false on failure instead.
                        LOG.D(TAG, "upload adEvent fail");
                        return true;
                    }
                })
                .build();
       return config;

    }

    public EventConfig createAdAbConfig(){
        EventConfig config = new EventConfig.Builder()
                .setLogPath(adAbLogDir)
                .setCacheSize(CACHE_SIZE)
                .setTopic(EventNames.commercialAd)
                .setMinFileSize(MIN_FILE_SIZE)
                .setMaxSingleFileSize(MAX_SINGLE_FILE_SIZE)
                .setDelayTime(UploadSettings.UPLOAD_DELAY_TIME)
                .setScene(7)
                .setDataType(7)
                .setUploadListener(new ReportUploadListener() {
                    @Override
                    public boolean onSuccess() {
                        LOG.D(TAG, "upload adEvent success");
                        return true;
                    }

                    @Override
                    public boolean onFail() {
                        LOG.D(TAG, "upload adEvent fail");
                        return true;
                    }
                })
                .build();
        return config;
    }

    public String getTopic() {
        // This always returns the topic used by createAdConfig, never the AB topic.
        return EventNames.adShowNrt;
    }



}

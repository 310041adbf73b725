package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.Serializable;

/**
 * The settings of one event queue (its "scene"): where its log is written, how many events are kept
 * in memory before a write, its topic, and how its log is uploaded. Configs are saved by BEvent,
 * so the listener and the parameter data, which are not plain values, are not saved with them.
 */
public class EventConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logPath;
    private int cacheSize;
    private long delayTime = UploadSettings.UPLOAD_DELAY_TIME;
    private int scene;
    private String topic;
    private int dataType = 6;
    private long minFileSize = 512L;
    private long maxSingleFileSize;
    private String logAdapter;
    private boolean runOnAppStart;
    private transient ReportUploadListener uploadListener;
    private transient Object paramData;

    private EventConfig() {
    }

    public String getLogPath() {
        return logPath;
    }

    /** Events kept in memory before they are written; 0 writes each at once. */
    public int getCacheSize() {
        return cacheSize;
    }

    /** Time between uploads of this queue, in ms. */
    public long getDelayTime() {
        return delayTime;
    }

    public int getScene() {
        return scene;
    }

    public String getTopic() {
        return topic;
    }

    public int getDataType() {
        return dataType;
    }

    /** Log files smaller than this are not uploaded yet. */
    public long getMinFileSize() {
        return minFileSize;
    }

    /** A log file past this size is closed and a new one started; 0 for the default. */
    public long getMaxSingleFileSize() {
        return maxSingleFileSize;
    }

    public String getLogAdapter() {
        return logAdapter;
    }

    /** Whether the log folder is made and an upload timer started when the app starts. */
    public boolean runOnAppStart() {
        return runOnAppStart;
    }

    public ReportUploadListener getUploadListener() {
        return uploadListener;
    }

    public Object getParamData() {
        return paramData;
    }

    @Override
    public String toString() {
        return "EventConfig{scene=" + scene + ", topic=" + topic + ", logPath=" + logPath + "}";
    }

    public static class Builder {
        private final EventConfig config = new EventConfig();

        public Builder setLogPath(String logPath) {
            config.logPath = logPath;
            config.runOnAppStart = logPath != null;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            config.cacheSize = Math.max(0, cacheSize);
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            config.delayTime = delayTime;
            return this;
        }

        public Builder setScene(int scene) {
            config.scene = scene;
            return this;
        }

        public Builder setTopic(String topic) {
            config.topic = topic;
            return this;
        }

        public Builder setDataType(int dataType) {
            config.dataType = dataType;
            return this;
        }

        public Builder setMinFileSize(long minFileSize) {
            config.minFileSize = minFileSize;
            return this;
        }

        public Builder setMaxSingleFileSize(long maxSingleFileSize) {
            config.maxSingleFileSize = maxSingleFileSize;
            return this;
        }

        public Builder setLogAdapter(String logAdapter) {
            config.logAdapter = logAdapter;
            return this;
        }

        public Builder setUploadListener(ReportUploadListener listener) {
            config.uploadListener = listener;
            return this;
        }

        public Builder setParamData(Object paramData) {
            config.paramData = paramData;
            return this;
        }

        public EventConfig build() {
            return config;
        }
    }
}

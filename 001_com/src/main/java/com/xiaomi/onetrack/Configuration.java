package com.xiaomi.onetrack;

/**
 * How a OneTrack instance is set up.
 */
public class Configuration {
    private final String appId;
    private final String adEventAppId;
    private final String channel;
    private final String pluginId;
    private final OneTrack.Mode mode;
    private final boolean exceptionCatcherEnable;
    private final boolean autoTrackActivityAction;
    private final boolean international;

    /**
     * Immutable: every field is final and is set only from the builder.
     */
    private Configuration(Builder builder) {
        this.appId = builder.appId;
        this.adEventAppId = builder.adEventAppId;
        this.channel = builder.channel;
        this.pluginId = builder.pluginId;
        this.mode = builder.mode;
        this.exceptionCatcherEnable = builder.exceptionCatcherEnable;
        this.autoTrackActivityAction = builder.autoTrackActivityAction;
        this.international = builder.international;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdEventAppId() {
        return adEventAppId;
    }

    public String getChannel() {
        return channel;
    }

    public String getPluginId() {
        return pluginId;
    }

    public OneTrack.Mode getMode() {
        return mode;
    }

    public boolean isExceptionCatcherEnable() {
        return exceptionCatcherEnable;
    }

    public boolean isAutoTrackActivityAction() {
        return autoTrackActivityAction;
    }

    public boolean isInternational() {
        return international;
    }

    /**
     * Setters return the builder so that calls chain. build can be called again to make a separate
     * Configuration.
     */
    public static class Builder {
        private String appId;
        private String adEventAppId;
        private String channel;
        private String pluginId;
        /**
         * APP unless it is set. The other fields start as null or false.
         */
        private OneTrack.Mode mode = OneTrack.Mode.APP;
        private boolean exceptionCatcherEnable;
        private boolean autoTrackActivityAction;
        private boolean international;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAdEventAppId(String adEventAppId) {
            this.adEventAppId = adEventAppId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            this.exceptionCatcherEnable = enable;
            return this;
        }

        public Builder setAutoTrackActivityAction(boolean enable) {
            this.autoTrackActivityAction = enable;
            return this;
        }

        /**
         * The values are copied when build runs, so later changes to the builder do not reach a
         * Configuration already built.
         */
        public Configuration build() {
            return new Configuration(this);
        }
    }
}

package com.ap.android.trunk.sdk.ad.base;

import android.app.Activity;

import androidx.annotation.Keep;

/**
 * What a wrapper tells a platform ad when it is built: the activity, the ad size, the load
 * timeout, the splash show time, the orientation and the app's ad option.
 */
@Keep
public class AdLoadConfig {
    /**
     * Null unless set; Ad then keeps whatever activity it had before.
     */
    public Activity activity;
    public int width;
    public int height;
    public Object adOption;
    /**
     * Zero when never set.
     */
    public int loadTimeout;
    public int showTime;
    /**
     * True unless set otherwise.
     */
    public boolean portrait = true;

    @Keep
    public static class Builder {
        /**
         * Every setter changes this one instance, so a setter called after the config was taken
         * also changes what was handed out.
         */
        public final AdLoadConfig config = new AdLoadConfig();

        public Builder setActivity(Activity activity) {
            config.activity = activity;
            return this;
        }

        public Builder setWidth(int width) {
            config.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            config.height = height;
            return this;
        }

        public Builder setAdOption(Object adOption) {
            config.adOption = adOption;
            return this;
        }

        public Builder setLoadTimeout(int loadTimeout) {
            config.loadTimeout = loadTimeout;
            return this;
        }

        public Builder setShowTime(int showTime) {
            config.showTime = showTime;
            return this;
        }

        public Builder setPortrait(boolean portrait) {
            config.portrait = portrait;
            return this;
        }
    }
}

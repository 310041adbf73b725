package com.miui.zeus.mimo.sdk.server.http;

import android.content.Context;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

/** Request settings read for an ad slot. */
public class URLParser {

    /**
     * The configuration of one ad slot, carried with its requests, ads and events: the package
     * and version of the media app the slot belongs to.
     */
    public static class AdConfig {
        public String packageName;
        public long versionCode;
        public String versionName;

        /**
         * All fields stay null or 0 until the caller fills them in.
         */
        public AdConfig() {
        }

        /**
         * A slot of the app running this SDK.
         */
        public AdConfig(Context context) {
            // With a null context this gives an empty package name, an empty version name and
            // version code 0, not an exception.
            this.packageName = AndroidUtils.getPackageName(context);
            this.versionCode = AndroidUtils.getVersionCode(context);
            this.versionName = AndroidUtils.getVersionName(context);
        }
    }
}

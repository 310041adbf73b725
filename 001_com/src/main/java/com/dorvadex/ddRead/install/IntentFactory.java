package com.dorvadex.ddRead.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Builds the intent that installs a downloaded APK.
 */
public final class IntentFactory {

    /** The app's file provider (see AndroidManifest.xml). */
    public static final String DEFAULT_AUTHORITY = "com.dorvadex.ddRead.provider";

    private IntentFactory() {
    }

    public static final class Builder {
        private Context context;
        private String authority;
        private String apkPath;

        /**
         * @param adsObject the ad the APK came with; the intent does not carry it
         * @param authority the file provider that hands out the APK; null for {@link #DEFAULT_AUTHORITY}
         */
        public Builder setParams(Context context, Object adsObject, String authority, String apkPath) {
            this.context = context;
            this.authority = authority;
            this.apkPath = apkPath;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the intent start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // apkPath must be set, because new File(null) throws NullPointerException.
            File apk = new File(apkPath);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24 && context != null) {
                uri = FileProvider.getUriForFile(context,
                        TextUtils.isEmpty(authority) ? DEFAULT_AUTHORITY : authority, apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            return intent;
        }
    }
}

package com.miui.zeus.mimo.sdk;

import android.content.Context;

import java.io.File;

/**
 * Folders of the SDK's files.
 */
public final class SdkFileUtils {
    private SdkFileUtils() {
    }

    /**
     * The default folder of the video cache, inside the app's cache folder.
     */
    public static File getDefaultDir(Context context) {
        File dir = new File(context.getCacheDir(), "mimo-video-cache");
        // The result of mkdirs is ignored; the folder is returned whether or not it exists.
        dir.mkdirs();
        return dir;
    }
}

/*
 * Resolves directories under the app's internal files dir or its external files dir, creates them
 * on demand, and returns their absolute paths.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import java.io.File;

public final class DirectoryUtils {
    private DirectoryUtils() {
    }

    public static String getSubDirectory(Context context, String directory) {
        File file = new File(context.getFilesDir(), directory);
        if (!file.exists()) {
            // The mkdirs result is ignored, so the path is returned even if creation failed.
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getExternalDirectory(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and in that case
        // this line throws a NullPointerException to the caller.
        File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}

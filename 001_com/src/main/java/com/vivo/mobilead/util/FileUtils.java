package com.vivo.mobilead.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Where the ad SDK keeps downloaded files: the folder "vivo_ad" in the app's files. A download
 * keeps the file name it is given, or takes the last part of its url.
 */
public final class FileUtils {
    private static final String DIR = "vivo_ad";
    private static final String OLD_FILE = "vivo_ad_old";

    private FileUtils() {
    }

    private static File dir(Context context) {
        return new File(context.getFilesDir(), DIR);
    }

    /**
     * The file a download replaces, or null when there is none.
     */
    public static String getOldFilePath(Context context) {
        // Without a context, answers null.
        if (context == null) {
            return null;
        }
        File old = new File(dir(context), OLD_FILE);
        return old.exists() ? old.getAbsolutePath() : null;
    }

    public static String getFilePath(Context context, String url, String fileName) {
        if (context == null) {
            return null;
        }
        String name = fileName;
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
            String path = url;
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        // A url that ends in '/' yields an empty name, which answers null just like a missing
        // name.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return new File(dir(context), name).getAbsolutePath();
    }

    /**
     * Unlike the other methods, this one needs a non-null context.
     */
    public static void prepareDirectory(Context context) {
        File dir = dir(context);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}

package com.torbedor.utils;

import android.content.Context;

import java.io.File;

/**
 * The modules' folders under the app's files folder, named by FOLDER_NAME (set before init).
 */
public class PATH {

    public static String FOLDER_NAME = "app";

    private static volatile String root;

    /** Creates the root folder of the modules. */
    public static void init() {
        Context context = ContextUtils.getContext();
        // Prefers the external app files folder and uses the internal one when it is unavailable.
        // With no context, root stays unset.
        File base = context == null ? null : context.getExternalFilesDir(null);
        if (base == null && context != null) {
            base = context.getFilesDir();
        }
        if (base == null) {
            return;
        }
        File dir = new File(base, FOLDER_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Ends with '/', so callers can append a file name directly, as in getRootDir() + "a.txt".
        root = dir.getAbsolutePath() + "/";
    }

    /** The root folder, ending with '/'; "" before init. */
    public static String getRootDir() {
        return root == null ? "" : root;
    }
}

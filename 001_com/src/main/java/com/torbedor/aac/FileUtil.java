package com.torbedor.aac;

import java.io.File;

/**
 * File helpers of the AAC cache.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Deletes a file, or a folder with everything in it; null is ignored. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            return deleteDirectory(file);
        }
        return file.delete();
    }

    /** Deletes a folder with everything in it. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return dir.delete();
    }
}

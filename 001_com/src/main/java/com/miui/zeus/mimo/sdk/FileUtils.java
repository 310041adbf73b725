package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** File checks, deletion and copying for the SDK's caches. */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean pathExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * A null or empty path returns false without touching the disk.
     */
    public static boolean deletePath(String path) {
        return !TextUtils.isEmpty(path) && deleteRecursively(new File(path));
    }

    /** Deletes the file, or the directory with all it holds. */
    public static boolean deleteRecursively(File file) {
        // A missing file also returns false, so false does not tell a failed delete from nothing
        // to delete.
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; one child left behind makes the final delete of its
                // non-empty directory fail.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** Copies the file at sourcePath to the file named fileName in directory. */
    public static boolean copyFile(String sourcePath, String directory, String fileName) {
        if (!pathExists(sourcePath) || TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File dir = new File(directory);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

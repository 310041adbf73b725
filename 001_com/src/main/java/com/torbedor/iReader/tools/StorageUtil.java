package com.torbedor.iReader.tools;

import android.os.Environment;
import android.os.StatFs;

import com.torbedor.iReader.app.PATH;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The storage the app keeps books on: whether it is there and writable, its folders and its free
 * space. The names the callers use for the same question answer alike.
 */
public class StorageUtil {

    /** Free space below which downloads stop, in bytes. */
    public static final long MIN_FREE_SPACE = 20L * 1024 * 1024;

    // ---- is the storage there ----

    public static boolean isStorageAvailable() {
        String root = getRootPath();
        File dir = new File(root);
        // The folder is created on first use, and it counts only if it is writable.
        return (dir.exists() || dir.mkdirs()) && dir.canWrite();
    }

    /** As isStorageAvailable; with requireExternal only the shared external storage counts. */
    public static boolean isStorageAvailable(boolean requireExternal) {
        // isSdcardMounted(true) also accepts a read-only mount here.
        return requireExternal ? isSdcardMounted(true) : isStorageAvailable();
    }

    public static boolean isSdcardAvailable() {
        return isStorageAvailable();
    }

    public static boolean hasSdcard() {
        return isStorageAvailable();
    }

    public static boolean isStorageReady() {
        return isStorageAvailable();
    }

    public static boolean isStorageWritable() {
        return isStorageAvailable();
    }

    public static boolean isStorageMounted() {
        // Only a read-write mount counts.
        return isSdcardMounted(false);
    }

    /** Whether shared external storage is mounted; with readOnly a read-only mount counts too. */
    public static boolean isSdcardMounted(boolean readOnly) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || (readOnly && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    // ---- folders ----

    /** The app's storage folder, ending with '/'. */
    public static String getRootPath() {
        return PATH.getWorkDir();
    }

    public static String getStoragePath() {
        return getRootPath();
    }

    public static String getStorageDir() {
        return getRootPath();
    }

    public static String getStorageRoot() {
        return getRootPath();
    }

    public static String getStorageRootDir() {
        return getRootPath();
    }

    public static String getRootDir() {
        return getRootPath();
    }

    public static String getBasePath() {
        return getRootPath();
    }

    public static String getBookDir() {
        return PATH.getBookDir();
    }

    public static String getDefaultBackupPath() {
        return PATH.getBackupDir();
    }

    /** The shared external storage's root (for browsing local files), ending with '/'. */
    public static String getSdcardPath() {
        File dir = Environment.getExternalStorageDirectory();
        // With no external directory, the app's own folder stands in.
        String path = dir == null ? getRootPath() : dir.getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }

    public static String getSdCardDir() {
        return getSdcardPath();
    }

    public static String getExternalStoragePath() {
        return getSdcardPath();
    }

    // ---- space ----

    /** Free bytes in the folder's file system; 0 when it cannot be read. */
    public static long getAvailableSize(String path) {
        try {
            File dir = new File(path);
            // Walks up to the nearest existing folder, so a folder not yet created still reports
            // its file system's free space.
            while (dir != null && !dir.exists()) {
                dir = dir.getParentFile();
            }
            // A path with no existing ancestor ends at null and gives 0.
            if (dir == null) {
                return 0;
            }
            StatFs stat = new StatFs(dir.getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static double getAvailableSizeMb() {
        return getAvailableSize(getRootPath()) / (1024.0 * 1024.0);
    }

    public static boolean hasEnoughSpace() {
        // Strictly more than 20 MB: exactly 20 MB free is not enough.
        return getAvailableSize(getRootPath()) > MIN_FREE_SPACE;
    }

    /** Whether the download still leaves the minimum free. */
    public static boolean hasEnoughSpace(long downloadSize) {
        // A 5 MB download needs more than 25 MB free. A negative size counts as 0.
        return getAvailableSize(getRootPath()) > MIN_FREE_SPACE + Math.max(0, downloadSize);
    }

    public static boolean hasEnoughFreeSpace() {
        return hasEnoughSpace();
    }

    // ---- text ----

    /** "1.5M", "300K", "12B". */
    public static String formatFileSize(long size) {
        // Locale.US keeps '.' as the decimal point. 1536 gives "1.5K", 1023 gives "1023B", and a
        // negative size gives e.g. "-5B".
        if (size >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fG", size / (1024.0 * 1024 * 1024));
        }
        if (size >= 1024L * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
        }
        if (size >= 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024.0);
        }
        return size + "B";
    }

    /** The time as yyyy-MM-dd HH:mm:ss, for logs. */
    public static String formatTime(long time) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. It uses the
        // device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}

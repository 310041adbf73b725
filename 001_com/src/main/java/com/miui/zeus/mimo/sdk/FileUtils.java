package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import mimo_1011.strings.codec.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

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

    public static boolean deletePath(String path) {
        return !TextUtils.isEmpty(path) && deleteRecursively(new File(path));
    }

    /** Deletes the file, or the directory with all it holds. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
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

    public static List<File> listSortedFiles(File directory) {
        List<File> result = new LinkedList<>();

        File[] files = directory.listFiles();
        if (files != null) {
            result = Arrays.asList(files);
            Collections.sort(result, new FileTimeComparator());
        }

        return result;
    }

    public static void ensureDirectory(File directory) throws IOException {
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                String message = StringDecoder.decode(new byte[]{}, "") + directory + StringDecoder.decode(new byte[]{}, "");
                throw new IOException(message);
            }
        } else if (!directory.mkdirs()) {
            String message = String.format(StringDecoder.decode(new byte[]{}, ""), directory.getAbsolutePath());

            throw new IOException(message);
        }
    }

    public static void touchFile(File touchFile) throws IOException {
        long length = touchFile.length();
        if (length == 0) {
            recreateEmptyFile(touchFile);
            return;
        }

        RandomAccessFile f = new RandomAccessFile(touchFile, StringDecoder.decode(new byte[]{}, ""));
        long pos = length - 1;
        f.seek(pos);
        byte b = f.readByte();
        f.seek(pos);
        f.write(b);
        f.close();
    }

    private static void recreateEmptyFile(File touchFile) throws IOException {
        boolean recreated = touchFile.delete() && touchFile.createNewFile();
        if (!recreated) {
            throw new IOException(StringDecoder.decode(new byte[]{}, "") + touchFile);
        }
    }

    public static void updateLastModified(File file) throws IOException {
        if (file.exists()) {
            if (!file.setLastModified(System.currentTimeMillis()))
                touchFile(file);
        }
    }

    public static final class FileTimeComparator implements Comparator<File> {

        private FileTimeComparator() {
        }

        @Override
        public int compare(File file, File file2) {
            return compareTimes(file.lastModified(), file2.lastModified());
        }

        private int compareTimes(long time1, long time2) {
            return time1 < time2 ? -1 : time1 == time2 ? 0 : 1;
        }

    }
}

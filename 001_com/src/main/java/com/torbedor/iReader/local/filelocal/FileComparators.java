package com.torbedor.iReader.local.filelocal;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.Comparator;

/**
 * Orders of the local file list, by the sort type stored under "fileSortType": 1 by time (latest
 * first), 2 by name (pinyin, so the letter groups of FileLocalManager.groupByTitle stay together),
 * 3 by size (largest first).
 */
public final class FileComparators {

    public static final int SORT_BY_TIME = 1;
    public static final int SORT_BY_NAME = 2;
    public static final int SORT_BY_SIZE = 3;

    private FileComparators() {
    }

    /**
     * The comparator for {@code type}, or null for an unknown type. With {@code foldersFirst}
     * folders come before files; otherwise they are ordered among the files.
     */
    public static Comparator<FileItem> getComparator(int type, final boolean foldersFirst) {
        // This is the base order. The folder rule below wraps it.
        final Comparator<FileItem> order;
        switch (type) {
            case SORT_BY_TIME:
                order = new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem a, FileItem b) {
                        // b comes before a, so the latest time is first. A missing file counts as
                        // time 0 and sorts last.
                        return Long.compare(lastModified(b), lastModified(a));
                    }
                };
                break;
            case SORT_BY_NAME:
                order = new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem a, FileItem b) {
                        // The pinyin is used when present, else the name. Case is ignored so the
                        // letter groups stay together.
                        return nameKey(a).compareToIgnoreCase(nameKey(b));
                    }
                };
                break;
            case SORT_BY_SIZE:
                order = new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem a, FileItem b) {
                        return Long.compare(b.mFileSize, a.mFileSize);
                    }
                };
                break;
            default:
                // An unknown type returns before any wrapping, so callers must check for null.
                return null;
        }
        return new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                if (foldersFirst) {
                    // b is compared before a, so a folder (true) sorts first. This decides only
                    // between a folder and a file. Two folders or two files fall through to the
                    // base order.
                    int dir = Boolean.compare(b.isDirectory(), a.isDirectory());
                    if (dir != 0) {
                        return dir;
                    }
                }
                return order.compare(a, b);
            }
        };
    }

    private static long lastModified(FileItem item) {
        // File.lastModified also gives 0 for a file that does not exist.
        return item.mFile == null ? 0 : item.mFile.lastModified();
    }

    private static String nameKey(FileItem item) {
        if (item.mPY != null && item.mPY.length() > 0) {
            return item.mPY;
        }
        return item.mFileName == null ? "" : item.mFileName;
    }
}

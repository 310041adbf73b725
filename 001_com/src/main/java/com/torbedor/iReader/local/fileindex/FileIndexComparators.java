package com.torbedor.iReader.local.fileindex;

import java.util.Comparator;

/**
 * Orders of the book index, by the sort type stored under "fileSortTypeIndex": 1 by time (latest
 * first), 2 by name (pinyin, so the letter groups stay together), 3 by size (largest first).
 */
public final class FileIndexComparators {

    private FileIndexComparators() {
    }

    /**
     * The comparator for {@code type}, or null for an unknown type. The index holds files only,
     * so {@code foldersFirst} (as for the directory list, see FileComparators) changes nothing.
     */
    public static Comparator<FileIndexItem> getComparator(int type, boolean foldersFirst) {
        switch (type) {
            case 1:
                return new Comparator<FileIndexItem>() {
                    @Override
                    public int compare(FileIndexItem a, FileIndexItem b) {
                        // b is compared before a, so the latest time comes first. Long.compare has
                        // no overflow, which subtracting the two times could have.
                        return Long.compare(b.mCreateTime, a.mCreateTime);
                    }
                };
            case 2:
                return new Comparator<FileIndexItem>() {
                    @Override
                    public int compare(FileIndexItem a, FileIndexItem b) {
                        // Case is ignored, so "a" and "A" sort into the same letter group. nameKey
                        // falls back to the file name when the pinyin is empty.
                        return nameKey(a).compareToIgnoreCase(nameKey(b));
                    }
                };
            case 3:
                return new Comparator<FileIndexItem>() {
                    @Override
                    public int compare(FileIndexItem a, FileIndexItem b) {
                        return Long.compare(b.mFileSize, a.mFileSize);
                    }
                };
            default:
                // Callers must check for null before sorting.
                return null;
        }
    }

    private static String nameKey(FileIndexItem item) {
        if (item.mPY != null && item.mPY.length() > 0) {
            return item.mPY;
        }
        return item.mFileName == null ? "" : item.mFileName;
    }
}

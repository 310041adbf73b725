package com.torbedor.iReader.voice.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Trims a cache folder: of the files with the given suffix it keeps at most maxCount and at most
 * maxSize kilobytes, deleting the oldest first.
 */
public class FileCleaner {

    private final File dir;
    private final String suffix;
    private final long maxSizeKb;
    private final int maxCount;

    public FileCleaner(File dir, String suffix, long maxSizeKb, int maxCount) {
        this.dir = dir;
        this.suffix = suffix;
        this.maxSizeKb = maxSizeKb;
        this.maxCount = maxCount;
    }

    public void clean() {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] all = dir.listFiles();
        // listFiles gives null on an I/O error; nothing is deleted then.
        if (all == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        for (File f : all) {
            // A null suffix takes every plain file.
            if (f.isFile() && (suffix == null || f.getName().endsWith(suffix))) {
                files.add(f);
            }
        }
        // Newest first, so the loop keeps the newest files and deletes what lies beyond the limits.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        int kept = 0;
        for (File f : files) {
            total += f.length();
            // total also counts deleted files, so once it passes the limit every older file goes.
            // For example, with maxSizeKb 10 (10240 bytes) and files of 6000, 6000 and 100 bytes,
            // only the first is kept. A maxCount of 0 deletes all.
            if (kept >= maxCount || total > maxSizeKb * 1024) {
                f.delete();
            } else {
                kept++;
            }
        }
    }
}

package com.miui.zeus.mimo.sdk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the video cache folder within a limit: a file that has been used is touched, and the
 * least recently used files are deleted until the rest is accepted by the subclass's limit.
 */
public abstract class CachePolicy implements FileCallback {

    /**
     * Whether a folder holding this many files of this total size is within the limit.
     */
    public abstract boolean accept(File file, long totalSize, int totalCount);

    @Override
    public void accept(File file) throws IOException {
        // Touching makes the file the most recently used, so it is deleted last. If setting the
        // current time fails, the old time plus one second is tried instead.
        if (file.exists() && !file.setLastModified(System.currentTimeMillis())) {
            file.setLastModified(file.lastModified() + 1000);
        }
        File dir = file.getParentFile();
        // A file with no parent, or a folder that cannot be listed, leaves the folder untouched.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File f : list) {
            total += f.length();
        }
        int count = list.size();
        // Oldest first, deletion stops at the first file for which the limit accepts the current
        // totals. A file that cannot be deleted still counts toward them. The touched file comes
        // last but can be deleted too.
        for (File f : list) {
            if (accept(f, total, count)) {
                break;
            }
            long size = f.length();
            if (f.delete()) {
                total -= size;
                count--;
            }
        }
    }
}

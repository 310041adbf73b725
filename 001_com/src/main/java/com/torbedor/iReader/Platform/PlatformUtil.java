package com.torbedor.iReader.Platform;

import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File and text helpers of the log upload: joining several log files into one, empty checks.
 */
public final class PlatformUtil {

    private PlatformUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Writes the files one after the other, in list order, into a new file at outputPath. Missing
     * files are skipped; on a failure the output is left as far as it was written.
     */
    public static void mergeFiles(List<File> files, String outputPath) {
        if (files == null || isEmpty(outputPath)) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(outputPath);
            byte[] buffer = new byte[4096];
            for (File file : files) {
                if (file == null || !file.isFile()) {
                    continue;
                }
                InputStream in = new FileInputStream(file);
                try {
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
            }
            out.flush();
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}

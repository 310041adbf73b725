package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;

import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The page and diagnosis log: each line goes to the log and, once {@link #init} has run, to
 * page_log.txt in the app's files folder. The file is started anew past 1 MB (the old one kept as
 * page_log.txt.1).
 */
public final class PageLogger {

    private static final String FILE_NAME = "page_log.txt";
    /**
     * 1 MB in bytes. The size is checked before each write, so the file may run one line past it.
     */
    private static final long MAX_SIZE = 1024 * 1024;
    /**
     * One writer thread keeps lines in call order and keeps two appends from rotating the file at
     * once.
     */
    private static final ExecutorService sWriter = Executors.newSingleThreadExecutor();
    private static volatile File sFile;

    private PageLogger() {
    }

    public static void init(Context context) {
        if (context != null) {
            // Until init runs with a context, lines go only to the log; a null context leaves it
            // that way.
            sFile = new File(context.getFilesDir(), FILE_NAME);
        }
    }

    public static void log(String tag, Object msg, LOG.LEVEL level) {
        writeLog(tag, String.valueOf(msg), level);
    }

    public static void logDiagnosis(String msg, String tag, LOG.LEVEL level) {
        writeLog(tag, msg, level);
    }

    public static void writeLog(final String tag, final String msg, final LOG.LEVEL level) {
        if (level == LOG.LEVEL.ERROR) {
            LOG.E(tag, msg);
        } else if (level == LOG.LEVEL.WARN) {
            LOG.W(tag, msg);
        } else {
            LOG.I(tag, msg);
        }
        // Read once into a local, so a later init cannot change where this line goes.
        final File file = sFile;
        if (file == null) {
            return;
        }
        // Taken here, not on the writer thread, so the stamp shows when the line was logged.
        final long time = System.currentTimeMillis();
        sWriter.execute(new Runnable() {
            @Override
            public void run() {
                append(file, time, tag, msg, level);
            }
        });
    }

    private static void append(File file, long time, String tag, String msg, LOG.LEVEL level) {
        try {
            if (file.length() > MAX_SIZE) {
                File old = new File(file.getPath() + ".1");
                // Only one old file is kept: the previous .1 is deleted before the rename.
                old.delete();
                file.renameTo(old);
            }
            // A new formatter per line, because SimpleDateFormat is not thread-safe.
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time))
                    + " " + level + " " + tag + ": " + msg + "\n";
            OutputStream out = new FileOutputStream(file, true);
            try {
                out.write(line.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Throwable e) {
            // Any failure drops the line and is logged; it never reaches the caller.
            LOG.e(e);
        }
    }
}

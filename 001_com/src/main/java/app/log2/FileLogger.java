/*
 * Writes timestamped log lines to a file on external storage when logging is enabled. error, info
 * and warn share one path: they return early when disabled, replace an empty message with "Null",
 * open the file on first use, then append one line tagged with the level. Only error also writes
 * to the Android log. Logging stays off until setEnabled(true) is called.
 */
package app.log2;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class FileLogger {


    /**
     * Shared handle opened once by openLogFile; it stays null if opening fails, and the writers
     * then skip the file.
     */
    static RandomAccessFile logFile;
    private static boolean logOpened;
    private static boolean enabled;

    /**
     * Synchronized on the class, together with info and warn, so lines from different threads do
     * not interleave.
     */
    public synchronized static void error(String tag, String msg) {
        if (!enabled)
            return;
        if (TextUtils.isEmpty(msg))
            msg = "Null";
        openLogFile();
        Log.e(tag, msg);
        try {
            if (logFile != null) {
                // Seeking to the current length makes each write an append.
                logFile.seek(logFile.length());
                String line = formatTimestamp() + "/err:" + tag + "\t" + msg + "\n";
                // getBytes uses the platform default charset.
                logFile.write(line.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean bl) {
        enabled = bl;
    }

    private static String formatTimestamp() {
        // The pattern uses hh, the 12-hour hour field, with no AM/PM marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd hh:mm:ss");
        Date d1 = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(d1);
    }

    /**
     * logOpened is set before the open is tried, so a failed open is not retried, and later calls
     * return at once. Any existing file at that path is deleted first, so each process run starts
     * an empty log. The rws mode makes each write reach storage synchronously, content and
     * metadata alike.
     */
    public static void openLogFile() {
        if (logOpened) {
            return;
        }
        logOpened = true;
        File f = new File("/mnt/sdcard/vlog.txt");
        if (f.exists()) {
            f.delete();
        }
        try {
            logFile = new RandomAccessFile(f.getAbsolutePath(), "rws");
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        }
    }

    public synchronized static void info(String tag, String msg) {
        if (!enabled)
            return;
        if (TextUtils.isEmpty(msg))
            msg = "Null";
        openLogFile();
        try {
            if (logFile != null) {
                logFile.seek(logFile.length());
                String line = formatTimestamp() + "/info:" + tag + "\t" + msg + "\n";
                logFile.write(line.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized static void warn(String tag, String msg) {
        if (!enabled)
            return;
        if (TextUtils.isEmpty(msg))
            msg = "Null";
        openLogFile();
        try {
            if (logFile != null) {
                logFile.seek(logFile.length());
                String line = formatTimestamp() + "/warn:" + tag + "\t" + msg + "\n";
                logFile.write(line.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}

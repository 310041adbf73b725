/*
 * Keeps a per-day file of encrypted name/value entries under the app's files directory and later
 * hands them back through an upload callback. Entries are appended one encoded line each, either
 * directly or through CacheWriteTask on the executor. sendCachedEvents posts a CacheSendTask,
 * which reads today's entries, passes them on and clears the directory. Two volatile flags gate
 * sending, and the synchronized static methods share the class lock, so appends, reads and clears
 * never interleave.
 */
package com.xiaomi.onetrack.storage2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import com.xiaomi.onetrack.api.UploadCallback;
import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.crypto.Codec;
import com.xiaomi.onetrack.util.IoUtils;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.async.TaskExecutor;

import mimo_1011.strings.codec.StringDecoder;

public class FileEventCache {
    public static final long LEVEL_NONE = 0L;
    public static final long LEVEL_LOW = 1L;
    public static final long LEVEL_HIGH = 2L;
    private static final String tag = StringDecoder.decode(new byte[] {}, "");
    private static final String cacheDirName = StringDecoder.decode(new byte[] {}, "");
    private static String fileNameFormat = StringDecoder.decode(new byte[] {}, "");
    public static final String KEY_NAME = StringDecoder.decode(new byte[] {}, "");
    public static final String KEY_VALUE = StringDecoder.decode(new byte[] {}, "");
    /**
     * SimpleDateFormat is not thread-safe; here it is used only inside methods synchronized on the
     * class.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[] {}, ""));
    private static boolean paused = false;
    /**
     * Set true after a successful append or a non-empty read, and false when the directory is
     * missing or left empty by a clear. It starts true so the first send is attempted.
     */
    private static volatile boolean cacheAvailable = true;
    /**
     * Set under the class lock before a send task is posted, and reset by that task when it
     * finishes.
     */
    private static volatile boolean sending = false;

    public static boolean getPaused() {
        return paused;
    }

    public static void writeEntry(String name, String value) {
        appendEntry(name, value);
    }

    /**
     * The file name comes from formatting the current date into fileNameFormat, so each day gets
     * its own file. The entry is encrypted by EventStore and then encoded by Codec into one text
     * line.
     */
    private static synchronized void appendEntry(String name, String value) {
        String date = dateFormat.format(new Date());
        String fileName = String.format(fileNameFormat, date);
        File file = new File(getCacheDirPath(), fileName);
        FileWriter fileWriter = null;
        BufferedWriter writer = null;
        try {
            // The parent directory is created first when it is missing, because createNewFile
            // fails without it.
            if (!file.exists()) {
                if (file.getParentFile().exists()) {
                    file.createNewFile();
                } else {
                    new File(file.getParentFile().getAbsolutePath()).mkdirs();
                    file.createNewFile();
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_NAME, name);
            jsonObject.put(KEY_VALUE, value);
            byte[] data = EventStore.encrypt(jsonObject.toString());
            // Opened in append mode so earlier entries of the day are kept; the newline after each
            // entry lets readEntries parse the file line by line.
            fileWriter = new FileWriter(file, true);
            writer = new BufferedWriter(fileWriter);
            String s = Codec.encode(data);
            writer.write(s);
            writer.newLine();
            // Reached only after the write succeeds; a failure is logged and leaves the flag
            // unchanged.
            cacheAvailable = true;
        } catch (Exception e) {
            OneTrackLogger.error(tag, StringDecoder.decode(new byte[] {}, "") + e.toString());
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(fileWriter);
        }
    }

    public static boolean setSending(boolean value) {
        sending = value;
        return value;
    }

    private static String getCacheDirPath() {
        String filesDir = AppContext.getContext().getFilesDir().getAbsolutePath();
        return filesDir + File.separator + cacheDirName;
    }

    public static void setPaused(boolean paused) {
        FileEventCache.paused = paused;
    }

    public static boolean isFlagFileAbsent() {
        File enabledFlag = new File(AppContext.getContext().getFilesDir(), StringDecoder.decode(new byte[] {}, ""));
        return    !enabledFlag.exists();
    }

    public static boolean isSendable() {
        return    !sending && cacheAvailable;
    }

    public static void writeAsync(String name, String value) {
        TaskExecutor.post(new CacheWriteTask(name, value));
    }

    /**
     * A task is posted only when no send is running, the cache is believed available, the callback
     * is non-null and the flag file is absent. Setting sending under the lock stops two callers
     * from both posting.
     */
    public static synchronized void sendCachedEvents( UploadCallback callback) {
        if (isSendable()) {
            if (callback != null) {
                if (isFlagFileAbsent()) {
                    sending = true;
                    TaskExecutor.post(new CacheSendTask(callback));
                }
            }
        }
    }

    // Creates one of the two flag files and removes the other
    public static void setFlagFile(boolean flag) {
        File enabledFlag = new File(AppContext.getContext().getFilesDir(), StringDecoder.decode(new byte[] {}, ""));
        File disabledFlag = new File(AppContext.getContext().getFilesDir(), StringDecoder.decode(new byte[] {}, ""));
        try {
            if (flag) {
                enabledFlag.createNewFile();
                if (disabledFlag.exists()) {
                    disabledFlag.delete();
                }
            } else {
                disabledFlag.createNewFile();
                if (enabledFlag.exists()) {
                    enabledFlag.delete();
                }
            }
        } catch (IOException e) {
            OneTrackLogger.error(tag, StringDecoder.decode(new byte[] {}, "") + flag + StringDecoder.decode(new byte[] {}, ""), e);
        }
    }

    /**
     * With isAll false, every regular file except today's is deleted, with names compared
     * case-insensitively; with true, all regular files are deleted. Subdirectories are kept.
     */
    public static synchronized void clearCache(boolean isAll) {
        try {
            File rootDir = new File(getCacheDirPath());
            if (!rootDir.exists() || !rootDir.isDirectory()) {
                cacheAvailable = false;
                return;
            }
            String date = dateFormat.format(new Date());
            String fileName = String.format(fileNameFormat, date);
            File[] files = rootDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    if (isAll || !files[i].getName().equalsIgnoreCase(fileName)) {
                        files[i].delete();
                    }
                }
            }
            if (rootDir.listFiles().length == 0) {
                cacheAvailable = false;
            }
        } catch (Exception e) {
            OneTrackLogger.error(tag, StringDecoder.decode(new byte[] {}, "") + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns null when today's file does not exist, otherwise a possibly empty list. Each line is
     * decoded, decrypted and parsed; a bad line ends reading but keeps the entries parsed before
     * it.
     */
    public static synchronized List<JSONObject> readEntries() {
        String date = dateFormat.format(new Date());
        String fileName = String.format(fileNameFormat, date);
        File file = new File(getCacheDirPath(), fileName);
        if (file.exists()) {
            FileReader fileReader = null;
            BufferedReader reader = null;
            List list = new ArrayList();
            try {
                fileReader = new FileReader(file);
                reader = new BufferedReader(fileReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    byte[] data = Codec.decode(line);
                    String text = EventStore.decrypt(data);
                    JSONObject jsonObject = new JSONObject(text);
                    list.add(jsonObject);
                }
            } catch (Exception e) {
                OneTrackLogger.error(tag, StringDecoder.decode(new byte[] {}, "") + e.toString());
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(reader);
                IoUtils.closeQuietly(fileReader);
            }
            // Keep only the newest 200 entries
            if (list.size() > 200) {
                // For example, with 250 entries, subList(50, 250) keeps the last 200, which are
                // the newest since lines are appended in order.
                list = list.subList(list.size() - 200, list.size());
            }
            if (list.size() > 0) {
                cacheAvailable = true;
            }
            return list;
        } else {
            return null;
        }
    }
}

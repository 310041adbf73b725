/*
 * Keeps per-event files of encrypted key/value records under the app's files directory, one line
 * per record, and drives them from a single background HandlerThread. Callers get the lazily
 * created singleton and queue work with append or flush. The posted tasks then call back into
 * writeRecord (through appendTo), readRecords and deleteFile. writeRecord and deleteFile lock the
 * instance, while readRecords is static and therefore locks the class object.
 */
package com.xiaomi.onetrack.storage2;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.crypto.Codec;
import com.xiaomi.onetrack.util.IoUtils;
import com.xiaomi.onetrack.util.OneTrackLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PerEventFileCache {
    private static final String logTag = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    private static final String cacheDirName = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    /**
     * A pattern formatted with the event name to give the file name; writeRecord, readRecords and
     * deleteFile all apply it so they address the same file.
     */
    private static String fileNameFormat = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    /**
     * Used as the JSON field names under which writeRecord stores the key and the value of each
     * record.
     */
    public static final String keyField = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    public static final String valueField = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    /**
     * Stays null if the constructor failed to start the thread, in which case flush and append
     * silently drop every request.
     */
    private Handler handler;
    /**
     * Volatile so that the double-checked locking in initInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile PerEventFileCache instance;
    private static String threadName = mimo_1011.s.s.s_2.d(new byte[]{}, "");

    /**
     * Any Throwable while starting the looper thread is logged rather than thrown, so the
     * singleton still gets created, only without a handler.
     */
    private PerEventFileCache() {
        try {
            HandlerThread thread = new HandlerThread(threadName);
            thread.start();
            this.handler = new Handler(thread.getLooper());
        } catch (Throwable e) {
            StringBuilder sb = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            OneTrackLogger.error(mimo_1011.s.s.s_2.d(new byte[]{}, ""), sb.append(e.getMessage()).toString());
        }
    }

    /**
     * A static bridge that gives code outside this class a way to reach the private writeRecord.
     */
    public static void appendTo(PerEventFileCache cache, String eventName, String key, String value) {
        cache.writeRecord(eventName, key, value);
    }

    public static void initInstance() {
        if (instance == null) {
            synchronized (PerEventFileCache.class) {
                if (instance == null) {
                    instance = new PerEventFileCache();
                }
            }
        }
    }

    /**
     * Needs AppContext to already hold a context, and the path is rebuilt on every call rather
     * than stored.
     */
    private static String getCacheDir() {
        return new StringBuilder(AppContext.getContext().getFilesDir().getAbsolutePath()).append(File.separator).append(cacheDirName).toString();
    }

    public static PerEventFileCache getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    /**
     * A null or empty event name is ignored; otherwise the flush runs later on the handler thread,
     * not on the caller's.
     */
    public synchronized void flush(String eventName) {
        if (this.handler != null && !TextUtils.isEmpty(eventName)) {
            this.handler.post(new FlushTask(this, eventName));
        }
    }

    /**
     * Only the file name and the key must be non-empty, so a null or empty value is still queued.
     */
    public void append(String fileName, String key, String value) {
        if (this.handler != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(key)) {
            this.handler.post(new AppendTask(this, fileName, key, value));
        }
    }

    private synchronized void writeRecord(String eventName, String key, String value) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        byte[] data;
        try {
            // The parent directories and an empty file are created when they are missing, and an
            // existing file is appended to.
            File file = new File(getCacheDir(), String.format(fileNameFormat, eventName));
            if (file.exists()) {
            } else if (file.getParentFile().exists()) {
                file.createNewFile();
            } else {
                new File(file.getParentFile().getAbsolutePath()).mkdirs();
                file.createNewFile();
            }
            JSONObject record = new JSONObject();
            record.put(keyField, key);
            record.put(valueField, value);
            // The record is serialized to JSON, encrypted, then encoded to text so that it fits on
            // one line; readRecords reverses these steps line by line.
            data = EventStore.encrypt(record.toString());
            // The second argument opens the file in append mode, so earlier records are kept.
            fileWriter = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(Codec.encode(data));
            bufferedWriter.newLine();
        } catch (Throwable e) {
            StringBuilder sb = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            OneTrackLogger.error(logTag, sb.append(e.getMessage()).toString());
        } finally {
            // The buffered writer is closed first so its buffered text reaches the file before the
            // underlying writer is closed.
            IoUtils.closeQuietly(bufferedWriter);
            IoUtils.closeQuietly(fileWriter);
        }
    }

    /**
     * Scans the cache directory for the first regular file whose name matches the formatted name,
     * ignoring case, deletes it and stops. A missing directory or a missing match does nothing.
     */
    public synchronized void deleteFile(String eventName) {
        try {
            File file = new File(getCacheDir());
            if (file.exists() && file.isDirectory()) {
                String format = String.format(fileNameFormat, eventName);
                File[] files = file.listFiles();
                int i = 0;
                while (i < files.length) {
                    if (files[i].isFile() && files[i].getName().equalsIgnoreCase(format)) {
                        files[i].delete();
                        return;
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            OneTrackLogger.error(logTag, stringBuilder.append(e.toString()).toString());
        }
    }

    /**
     * Returns null when the file does not exist and an empty list when the file has no lines.
     */
    public static synchronized List<JSONObject> readRecords(String eventName) {
        List<JSONObject> arrayList = null;
        FileReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            File file = new File(getCacheDir(), String.format(fileNameFormat, eventName));
            if (!file.exists()) {
                return null;
            }
            arrayList = new ArrayList<>();
            reader = new FileReader(file);
            bufferedReader = new BufferedReader(reader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // One record per line; a line that fails to decode or decrypt ends the loop, so
                // later lines are never read.
                arrayList.add(new JSONObject(EventStore.decrypt(Codec.decode(readLine))));
            }
        } catch (Exception e) {
            // records read before the failure are still returned
            StringBuilder stringBuilder = new StringBuilder(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            OneTrackLogger.error(logTag, stringBuilder.append(e.toString()).toString());
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bufferedReader);
            IoUtils.closeQuietly(reader);
        }
        return arrayList;
    }
}

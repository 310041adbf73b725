package com.torbedor.iReader.cartoon.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the record of a comic's unfinished batch downloads on the device (chapter id and the url
 * its head is fetched from), so the downloads can be taken up again after the app restarts.
 * The record of a comic lives in its folder; it is read on demand and dropped from memory when the
 * reader lets go of the comic.
 */
public class CartoonDownloadHelper {

    private static final String TAG = "CartoonDownloadHelper";
    private static final String RECORD_FILE = "download_tasks";

    private static volatile CartoonDownloadHelper instance;

    /** bookId -> (paintId -> head url), for the comics read so far. */
    private final Map<String, LinkedHashMap<Integer, String>> records = new LinkedHashMap<>();

    private CartoonDownloadHelper() {
    }

    public static CartoonDownloadHelper getInstance() {
        if (instance == null) {
            synchronized (CartoonDownloadHelper.class) {
                if (instance == null) {
                    instance = new CartoonDownloadHelper();
                }
            }
        }
        return instance;
    }

    private static String recordPath(String bookId) {
        return PATH.getCartoonDir(bookId) + RECORD_FILE;
    }

    /** Reads the comic's record into memory, once. */
    public synchronized void prepare(String bookId) {
        if (TextUtils.isEmpty(bookId) || records.containsKey(bookId)) {
            return;
        }
        LinkedHashMap<Integer, String> tasks = new LinkedHashMap<>();
        String json = FILE.isExist(recordPath(bookId)) ? FILE.read(recordPath(bookId)) : null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    tasks.put(Integer.parseInt(key), object.optString(key));
                }
            } catch (JSONException | NumberFormatException e) {
                LOG.E(TAG, "bad download record of " + bookId, e);
            }
        }
        records.put(bookId, tasks);
    }

    /** The chapter list of the comic is loaded: its record is wanted next. */
    public void finishLoad(String bookId) {
        prepare(bookId);
    }

    /** A chapter was queued for download. */
    public synchronized void onTaskAdded(String bookId, int paintId, String url) {
        prepare(bookId);
        LinkedHashMap<Integer, String> tasks = records.get(bookId);
        if (tasks != null) {
            tasks.put(paintId, url == null ? "" : url);
            save(bookId);
        }
    }

    /**
     * The url of a recorded, unfinished chapter download (non-empty only while the chapter is
     * recorded).
     */
    public synchronized String getSavePath(String bookId, int paintId) {
        prepare(bookId);
        LinkedHashMap<Integer, String> tasks = records.get(bookId);
        return tasks == null ? null : tasks.get(paintId);
    }

    /** The recorded chapters of the comic and their urls. */
    public synchronized Map<Integer, String> getRecords(String bookId) {
        prepare(bookId);
        LinkedHashMap<Integer, String> tasks = records.get(bookId);
        return tasks == null ? new LinkedHashMap<Integer, String>() : new LinkedHashMap<>(tasks);
    }

    /** Books that have a record on the device. */
    public synchronized List<String> listRecordedBooks() {
        List<String> books = new ArrayList<>();
        File[] dirs = new File(PATH.getCartoonDir("")).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory() && new File(dir, RECORD_FILE).exists()) {
                    books.add(dir.getName());
                }
            }
        }
        return books;
    }

    /** A chapter finished, was cancelled or was deleted: it leaves the record. */
    public synchronized void removePage(String bookId, int paintId) {
        prepare(bookId);
        LinkedHashMap<Integer, String> tasks = records.get(bookId);
        if (tasks != null && tasks.remove(paintId) != null) {
            save(bookId);
        }
    }

    /** Drops the comic's record file once nothing is left in it. */
    public synchronized void deleteBook(String bookId) {
        prepare(bookId);
        LinkedHashMap<Integer, String> tasks = records.get(bookId);
        if (tasks == null || tasks.isEmpty()) {
            records.remove(bookId);
            FILE.delete(recordPath(bookId));
        }
    }

    /** The comic was deleted: its record goes with it. */
    public synchronized void deleteCartoonData(String bookId) {
        records.remove(bookId);
        FILE.delete(recordPath(bookId));
    }

    /** The reader let go of the comic: its record is dropped from memory (the file stays). */
    public synchronized void cancelBook(String bookId) {
        records.remove(bookId);
    }

    private void save(String bookId) {
        LinkedHashMap<Integer, String> tasks = records.get(bookId);
        if (tasks == null || tasks.isEmpty()) {
            FILE.delete(recordPath(bookId));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<Integer, String> entry : tasks.entrySet()) {
                object.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (JSONException e) {
            LOG.E(TAG, "cannot write download record of " + bookId, e);
            return;
        }
        FILE.createDirWithFile(recordPath(bookId));
        FILE.writeFile(object.toString().getBytes(), recordPath(bookId));
    }
}

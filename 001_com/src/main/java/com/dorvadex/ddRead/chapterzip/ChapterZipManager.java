/*
 * Queues chapter archive downloads keyed by their save path and runs them one at a time, in the
 * order they were added. startDownload adds a task and starts it only when the queue was empty
 * before. Entries leave the queue through cancelTask, or through removeTask called from
 * ChapterZipTask's finish and cancel callbacks. After each removal, startNext starts whichever
 * task is now first in the map. Every mutating method is synchronized on the singleton, so the map
 * is only changed while holding that lock.
 */
package com.dorvadex.ddRead.chapterzip;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ChapterZipManager {

    private static ChapterZipManager instance;

    /**
     * Keys are the archive save paths, and the map's insertion order is the queue order, so
     * startNext always picks the oldest remaining entry.
     */
    private LinkedHashMap<String, ChapterZipTask> tasks = new LinkedHashMap<>();

    private ChapterZipManager() { }

    public static ChapterZipManager getInstance() {
        if (instance == null) {
            synchronized (ChapterZipManager.class) {
                instance = new ChapterZipManager();
            }
        }

        return instance;
    }

    public synchronized void startDownload(int chapterId, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // For chapterId 42 this gives the chapter directory followed by "42.z". A second request
        // for the same chapter finds that key and is ignored.
        String savePath = PATH.getChapDir() + chapterId + ".z";
        if (tasks.containsKey(savePath)) {
            return;
        }

        ChapterZipTask task = new ChapterZipTask();
        task.init(url, savePath, 0, true);
        tasks.put(savePath, task);
        // Only a task that is alone in the queue starts here. Any other task waits until a removal
        // leads to startNext.
        if (tasks.size() == 1) {
            task.start();
        }
    }

    public synchronized void cancelTask(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (tasks.containsKey(filePath)) {
            tasks.get(filePath).cancel();
        }

        // The key is removed, and startNext called, even when no task was queued under that path.
        tasks.remove(filePath);
        startNext();
    }

    /**
     * Unlike cancelTask, this neither cancels the task nor advances the queue. ChapterZipTask's
     * callbacks call startNext themselves afterwards.
     */
    public synchronized void removeTask(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (tasks.containsKey(filePath)) {
            tasks.remove(filePath);
        }
    }

    /**
     * Deletes the archive on disk first, then restarts the queued task for that chapter if one
     * exists. A chapterId of 0 is rejected.
     */
    public synchronized void redownload(int chapterId) {
        if (0 == chapterId) {
            return;
        }

        String filePath = PATH.getChapDir() + chapterId + ".z";
        FILE.delete(filePath);

        if (!tasks.containsKey(filePath)) {
            return;
        }

        tasks.get(filePath).start();
    }

    /**
     * Calls start on the first entry whatever that task's current state is.
     */
    public synchronized void startNext() {
        if (tasks.isEmpty()) {
            return;
        }

        Set<Map.Entry<String, ChapterZipTask>> entrySet = tasks.entrySet();
        Iterator<Map.Entry<String, ChapterZipTask>> it = entrySet.iterator();
        if (!it.hasNext()) {
            return;
        }

        Map.Entry<String, ChapterZipTask> entry = it.next();
        ChapterZipTask task = entry.getValue();
        task.start();
    }
}

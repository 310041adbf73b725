/*
 * Keeps one process-wide registry of pending cartoon header downloads keyed by target file path,
 * plus a cache of parsed headers keyed by the same path. addTask registers a task and attaches the
 * shared listener, setCurrentKey starts it, and resumeTask or resumeMatchingTask hand it a fetched
 * URL. Every outcome reported to the listener removes the task again. On success the header file
 * is decoded by loadHead and broadcast through APP.sendMessage, while failures and cancellations
 * are broadcast only for special priorities.
 */
package com.torbedor.iReader.cartoon.download;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHeadLoader;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.core.ebk3.BookCacheManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CartoonHeadManager {

    private static CartoonHeadManager instance;
    /**
     * Target path to task; addTask keeps a path to at most one task.
     */
    private ConcurrentHashMap<String, HeadDownloadTask> tasks;
    /**
     * Parsed headers by file path, filled only by loadHead.
     */
    private ConcurrentHashMap<String, CartoonPaintHead> headCache;
    /**
     * Book id to the chapter id last stored by recordChapter; read by canDownload.
     */
    private LinkedHashMap<String, Integer> recordedIds;
    /**
     * Chapter ids for which HeadDownloadTask skips its existing-file check; an id is removed when
     * its HTTP download begins.
     */
    public Set<Integer> pendingIds = new HashSet<>();
    private String currentKey;

    /**
     * Lazily creates the single instance, checking again under the class lock so that concurrent
     * first calls build only one.
     */
    public static CartoonHeadManager getInstance() {
        if (instance == null) {
            synchronized (CartoonHeadManager.class) {
                if (instance == null) {
                    instance = new CartoonHeadManager();
                }
            }
        }

        return instance;
    }

    private CartoonHeadManager() {
        tasks = new ConcurrentHashMap<>();
        headCache = new ConcurrentHashMap<>();
        recordedIds = new LinkedHashMap<>();
    }

    // event codes: 1 = downloaded, 2 = failed, 3 = cancelled
    private HeadCallback taskListener = new HeadCallback() {
        @Override
        public void onEvent(int what, final CartoonHeadLoader.HeadTask item) {
            switch (what) {

                // Cancelling a special-priority task clears the cartoon screen flag and delivers a
                // header-less result on the main thread after 400 ms.
                case 3:

                    if (CartoonUtil.isSpecialType(item.priority)) {
                        final CartoonHeadResult result = new CartoonHeadResult(item.priority, item, null);

                        ActivityCartoon.setCartoonScreenFlag(false);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                APP.sendMessage(910018, result);
                            }
                        }, 400);
                    }
                    break;
                case 2:
                    if (CartoonUtil.isSpecialType(item.priority)) {
                        APP.sendMessage(910018, new CartoonHeadResult(item.priority, item, null));
                    }
                    break;

                // The header is parsed from the freshly downloaded file; it may be null if
                // decoding fails, since loadHead then deletes the file.
                case 1:

                    CartoonPaintHead cartoonPaintHead = loadHead(item.cacheKey);
                    sendHeadResult(item.priority, item, cartoonPaintHead);
                    break;
            }
            // Runs for every event code, so a finished, failed or cancelled task does not stay
            // registered.
            removeTask(item.cacheKey);
        }
    };

    private void removeTask(String key) {
        synchronized (tasks) {
            tasks.remove(key);
        }
    }

    /**
     * A task whose target path is already registered is ignored, so the first task for a path
     * keeps its place and only it receives the listener.
     */
    public void addTask(HeadDownloadTask task) {
        String key = task.getTargetPath();
        synchronized (tasks) {
            if (!tasks.containsKey(key)) {
                LOG.I("LOG", " AddHead:" + task.item.chapId);
                task.setListener(taskListener);
                tasks.put(key, task);
            }
        }
    }

    /**
     * Returns true when no chapter is recorded for the book (value 0) or the book cache count plus
     * the recorded value exceeds total. Example: recorded 5, cache count 3, total 7 gives 8 > 7,
     * so true; with total 9 it is false.
     */
    public boolean canDownload(String bookId, int total) {
        int curCount = 0;
        if (recordedIds.containsKey(bookId)) {
            curCount = recordedIds.get(bookId);
        }

        int totalCount = BookCacheManager.getInstance().getCount();

        if (totalCount + curCount > total || curCount == 0) {
            return true;
        }

        return false;
    }

    public void cancelAll() {
        synchronized (tasks) {
            for (Map.Entry<String, HeadDownloadTask> entry : tasks.entrySet()) {
                // Each cancel reports event 3, whose listener removes the entry from this map
                // during the loop; ConcurrentHashMap iteration tolerates such removal.
                entry.getValue().cancel();
            }
        }
        synchronized (tasks) {
            headCache.clear();
        }
    }

    public void cancelTask(String key) {
        synchronized (tasks) {
            HeadDownloadTask task = tasks.remove(key);
            if (task != null) {
                task.cancel();
            }
        }
    }

    public void cancelCurrentTask() {
        if (!StringUtil.isEmpty(currentKey)) {
            cancelTask(currentKey);
        }

    }

    public void clearHeadCache() {
        synchronized (headCache) {
            headCache.clear();
        }
    }

    public CartoonPaintHead getCachedHead(String path) {
        if (StringUtil.isEmptyNull(path)) return null;
        synchronized (headCache) {
            return headCache.get(path);
        }
    }

    /**
     * Unlike cancelTask, the task is only unregistered and its waiter released as not allowed;
     * neither the download nor the listener is touched here.
     */
    public void stopTask(String key) {
        HeadDownloadTask task = tasks.remove(key);
        if (task != null) {
            task.notifyWaiter(false);
        }
    }

    /**
     * Resumes the first registered task matching book and chapter, gives it the URL and returns
     * its path, or null if none match; the task stays registered until its listener event removes
     * it.
     */
    public String resumeMatchingTask(String url, String bookId, int chap, boolean error) {
        synchronized (tasks) {
            for (Map.Entry<String, HeadDownloadTask> entry : tasks.entrySet()) {
                HeadDownloadTask item = entry.getValue();
                if (item.item.bookId.equals(bookId) && chap == item.item.chapId) {
                    item.setUrl(url);
                    item.resume(error);
                    return item.item.cacheKey;
                }
            }
        }
        return null;
    }

    /**
     * The task is removed before resuming, so the listener's later removal finds nothing.
     */
    public void resumeTask(String url, String key, boolean error) {
        synchronized (tasks) {
            HeadDownloadTask item = tasks.remove(key);
            if (item != null) {
                item.setUrl(url);
                item.resume(error);
            }
        }
    }

    public CartoonPaintHead loadHead(String path) {
        if (StringUtil.isEmptyNull(path)) return null;
        synchronized (headCache) {
            CartoonPaintHead head = headCache.get(path);
            // A cache miss with no file on disk returns null without decoding.
            if (head == null && FILE.isExist(path)) {
                try {
                    head = CartoonUtil.parseHeader2(cartcore.decodeHeader(path));
                    // A null parse result is turned into an exception so it takes the same path as
                    // a decode error: the file is deleted and null is returned.
                    if (head == null) {
                        throw new NullPointerException();
                    }
                    headCache.put(path, head);
                } catch (Exception e) {
                    FILE.delete(path);
                    LOG.I("CartoonHeadManager", "onParserCartoonHead()-->parse error");
                }
            }

            return head;
        }
    }

    //通知信息
    public void sendHeadResult(int priority, CartoonHeadLoader.HeadTask item, CartoonPaintHead head) {
        CartoonHeadResult result = new CartoonHeadResult(priority, item, head);
        APP.sendMessage(910017, result);
    }

    /**
     * Stores the task's chapter id against its book id, replacing any earlier value for that book;
     * unknown keys are ignored.
     */
    public void recordChapter(String key) {
        synchronized (tasks) {
            HeadDownloadTask task = tasks.get(key);
            if (task != null) {
                recordedIds.put(task.item.bookId, task.item.chapId);
            }
        }
    }

    /**
     * The key is stored even when no task is registered for it, and a registered task is started
     * again each time its key is passed here.
     */
    public void setCurrentKey(String configChapterId) {
        synchronized (tasks) {
            currentKey = configChapterId;
            boolean contains = tasks.containsKey(configChapterId);

            if (contains) {
                HeadDownloadTask task = tasks.get(configChapterId);
                if (task != null) {
                    task.start();
                }
            }
        }
    }
}

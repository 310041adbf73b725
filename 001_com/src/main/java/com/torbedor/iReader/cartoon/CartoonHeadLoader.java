/*
 * Queues requests for the page-header data of cartoon chapters and resolves them one at a time on
 * a single background thread. addHeadTask feeds addTask, which records each task in pendingTasks
 * by cache key and puts it on a priority queue. The worker takes the top task and does one of
 * three things: it parses the header from the local epub file, it replies from the head cache of
 * CartoonHeadManager, or it hands a HeadDownloadTask to that manager and blocks on the shared gate
 * until the download signals it. The worker removes each task's key from pendingTasks once it is
 * handled, so the same key can be queued again. quit ends the loop by setting stopped, waking any
 * gate wait and queueing an empty task to wake take().
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.download.CartoonDownloadTask;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.download.HeadDownloadTask;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 下载漫画章节信息
 */
public class CartoonHeadLoader {

    /**
     * Holds tasks that are queued or in progress, keyed by cache key. The lock on this map also
     * guards the check-then-add in addTask, so one key enters the queue only once.
     */
    private final ConcurrentHashMap<String, HeadTask> pendingTasks = new ConcurrentHashMap<String, HeadTask>();
    /**
     * Ordered by HeadTask.compareTo, so tasks with a special priority come out first and, within
     * equal priority, the most recently updated task comes first.
     */
    private final PriorityBlockingQueue<HeadTask> taskQueue = new PriorityBlockingQueue<HeadTask>();
    private final HeadWorker worker = new HeadWorker();
    /**
     * Static, so every loader instance shares one gate. The worker resets it before each task and
     * waits on it while a download runs.
     */
    private final static CartoonDownloadTask.DownloadGate downloadLock = new CartoonDownloadTask.DownloadGate();
    private boolean stopped;

    CartoonHeadLoader() {
        worker.start();
    }

    protected void addHeadTask(String epubPath, String epubUrl, String bookId, int paintId, int readType, int priority) {
        // The epub URL becomes the task's cache key, which dedupes repeated requests for the same
        // chapter file.
        addTask(new HeadTask(bookId, paintId, readType, epubPath, priority, epubUrl));
    }

    private void addTask(HeadTask task) {
        synchronized (pendingTasks) {
            if (pendingTasks.containsKey(task.cacheKey)) {
                HeadTask old = pendingTasks.get(task.cacheKey);
                // A duplicate only lifts the queued task to a special priority and refreshes its
                // timestamp. A plain priority never overwrites the existing one.
                if (task.priority != old.priority && CartoonUtil.isSpecialType(task.priority)) {
                    old.priority = task.priority;
                    old.updateTime();
                }
                return;
            }

            if (!tryPutPending(task)) return;

            taskQueue.add(task);
        }
    }

    private boolean tryPutPending(HeadTask task) {
        synchronized (pendingTasks) {
            if (pendingTasks.containsKey(task.cacheKey)) return false;
            LOG.I("LOG", "PaintId:" + task.chapId + " Path:" + task.cacheKey);
            pendingTasks.put(task.cacheKey, task);
            return true;
        }
    }

    private void removePending(String cachePath) {
        synchronized (pendingTasks) {
            if (pendingTasks.containsKey(cachePath))
                pendingTasks.remove(cachePath);
        }
    }

    private void clearPending() {
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
    }

    public static class HeadTask implements Comparable<HeadTask> {
        public String bookId;
        public int chapId;
        public String cacheKey;
        public String epubPath;
        public int readType;
        public int priority;
        public String drmKey;
        private long lastUpdateTime;

        public HeadTask(String bookId, int chapId, int readType, String epubPath, int priority, String cacheKey) {
            this.bookId = bookId;
            this.chapId = chapId;
            this.readType = readType;
            this.epubPath = epubPath;
            // An empty book id, as in the task built by quit(), skips Integer.parseInt. A
            // non-numeric id would throw NumberFormatException here.
            this.drmKey = StringUtil.isEmpty(bookId) ? "" : DrmPathUtil.getDrmKey(Integer.parseInt(bookId), chapId);
            this.priority = priority;
            this.cacheKey = cacheKey;
            updateTime();
        }

        private void updateTime() {
            this.lastUpdateTime = System.currentTimeMillis();
        }

        /**
         * Returns 1 when only the other task has a special priority, -1 when only this one does,
         * and on equal priority orders the newer task first; other cases compare equal.
         */
        @Override
        public int compareTo(HeadTask another) {
            if (another.priority != this.priority) {
                return Boolean.compare(CartoonUtil.isSpecialType(another.priority), CartoonUtil.isSpecialType(this.priority));
            } else {
                return Long.compare(another.lastUpdateTime, this.lastUpdateTime);
            }
        }
    }

    private class HeadWorker extends Thread {
        private HeadWorker() {
            super("---Cartoon HeadWork Thread");
        }

        @Override
        public void run() {
            HeadTask task = null;
            while (!stopped) {
                try {
                    task = taskQueue.take();
                    // Resetting before each task is handled keeps a finished flag left by an
                    // earlier download from letting the next wait fall through.
                    downloadLock.reset();
                    if (task == null) continue;
                    // the empty task queued by quit() only wakes the worker
                    if (StringUtil.isEmpty(task.bookId) && task.chapId == 0) {
                        if (stopped) return;
                        continue;
                    }
                    PATH.getCartoonPaintHeadPath(task.bookId, String.valueOf(task.chapId));
                    // A chapter id still listed in the manager's pending set forces the download
                    // path, even when a local file or a cached head exists.
                    boolean taskPending = CartoonHeadManager.getInstance().pendingIds.contains(task.chapId);
                    if (FILE.isExist(task.epubPath) && !taskPending) {
                        loadHead(task);
                    } else {
                        String url = buildChapFeeUrl(task.bookId, task.chapId);
                        url = URL.appendURLParam(url);
                        HeadDownloadTask downloadTask = new HeadDownloadTask(url, task);

                        CartoonPaintHead head = CartoonHeadManager.getInstance().loadHead(task.cacheKey);
                        if (head != null && !taskPending) {
                            CartoonHeadManager.getInstance().sendHeadResult(task.priority, task, head);
                        } else {
                            // The download task signals this gate when it is done. Waiting only
                            // while finished is false avoids blocking forever if the download
                            // completed before the wait.
                            downloadTask.setWaitState(downloadLock);
                            CartoonHeadManager.getInstance().addTask(downloadTask);
                            CartoonHeadManager.getInstance().setCurrentKey(task.cacheKey);
                            synchronized (downloadLock) {
                                if (!downloadLock.finished) {
                                    downloadLock.wait();
                                }
                            }
                        }
                    }
                    if (stopped) return;
                } catch (InterruptedException e) {
                    if (stopped) return;
                } finally {
                    if (task != null) {
                        // Runs for every outcome, including an interrupt, so a key is never left
                        // in pendingTasks after its task is taken.
                        removePending(task.cacheKey);
                    }
                }
            }
            if (task != null) {
                removePending(task.cacheKey);
            }
        }

        private void loadHead(HeadTask task) {
            byte data[] = cartcore.getEpubHeader(task.epubPath);
            // A null byte array yields a null head, which is still posted in the result.
            CartoonPaintHead head = data == null ? null : CartoonUtil.parseHeader2(new String(data, java.nio.charset.StandardCharsets.UTF_8));
            APP.sendMessage(910012, new CartoonHeadResult(task.priority, task, head));
        }
    }

    private String buildChapFeeUrl(String bookId, int chapid) {
        // For book "12" and chapter 5 this yields URL_CHAP_FEE + "12&cp=5&rt=3", followed by the
        // subscription pay query.
        StringBuilder param = new StringBuilder();
        param.append(URL.URL_CHAP_FEE).append(bookId);
        param.append("&cp=").append(chapid);
        param.append("&rt=").append(3);
        param.append(SubscribeManager.getInstance().buildPayQuery());
        return param.toString();
    }

    public void quit() {
        // Set first, so the worker sees it and returns once it is woken by notifyAll or by the
        // empty task below.
        stopped = true;
        try {
            synchronized (downloadLock) {
                downloadLock.notifyAll();
            }
        } catch (Exception e) {
        }
        addTask(new HeadTask("", 0, 0, "", -1, ""));
        // Clearing after the empty task is queued drops all keys, so later addTask calls with old
        // keys are queued again.
        clearPending();
    }
}

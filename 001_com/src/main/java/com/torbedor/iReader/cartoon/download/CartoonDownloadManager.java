package com.torbedor.iReader.cartoon.download;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The batch download of whole comic chapters. Each comic has one PaintTaskQueue; every change of a
 * queue goes to it as a TaskEvent on one worker thread, so the queues change in order. One chapter
 * downloads at a time per comic.
 * <p>
 * Taskers report here; the screens hear of it through messages: 910003 a chapter finished,
 * 910004 it failed, 910005 progress, 910006 state changed, 910007 cancelled, each with a
 * CartoonDownloadResult carrying the chapter's DOWNLOAD_INFO.
 */
public class CartoonDownloadManager {

    /** A chapter is downloading now. */
    public static volatile boolean isRunning;
    /** The unfinished downloads recorded on the device were queued again (see load). */
    public static volatile boolean sIsLoaded;

    /**
     * volatile for the double-checked getInstance.
     */
    private static volatile CartoonDownloadManager instance;

    private final LinkedHashMap<String, PaintTaskQueue> queues = new LinkedHashMap<>();
    /**
     * One thread, so events run in the order they were dispatched, and a later event always sees
     * the queue the earlier ones left.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CartoonDownloadManager() {
    }

    public static CartoonDownloadManager getInstance() {
        if (instance == null) {
            synchronized (CartoonDownloadManager.class) {
                if (instance == null) {
                    instance = new CartoonDownloadManager();
                }
            }
        }
        return instance;
    }

    // ---- queueing ----

    private PaintTaskQueue queueOf(String bookId, boolean create) {
        // Guarded because the screens read the queues from other threads while the worker adds to
        // them.
        synchronized (queues) {
            PaintTaskQueue queue = queues.get(bookId);
            if (queue == null && create) {
                queue = new PaintTaskQueue(bookId);
                queues.put(bookId, queue);
            }
            return queue;
        }
    }

    private void dispatch(final String bookId, final int type, final int id, final int mode, final Object data) {
        if (bookId == null || bookId.length() == 0) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Only add events create a queue; any other event for a comic without a queue is
                // dropped.
                PaintTaskQueue queue = queueOf(bookId, type == PaintTaskQueue.TaskEvent.TYPE_ADD
                        || type == PaintTaskQueue.TaskEvent.TYPE_ADD_AND_START);
                if (queue == null) {
                    return;
                }
                PaintTaskQueue.TaskEvent event = new PaintTaskQueue.TaskEvent();
                event.type = type;
                event.id = id;
                event.mode = mode;
                event.data = data;
                queue.markStarted();
                queue.handleEvent(event);
                // Worked out again after every event, so isRunning follows the queues.
                updateRunning();
            }
        });
    }

    /** Runs the job on the download worker, after the queue changes asked for before it. */
    public void postTask(Runnable job) {
        worker.execute(job);
    }

    /**
     * Queues the unfinished downloads recorded on the device again (paused), once, then runs
     * onLoaded on the main thread.
     */
    public void load(final Runnable onLoaded) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the single worker, so two calls to load cannot both queue the record.
                // The second sees sIsLoaded.
                if (!sIsLoaded) {
                    CartoonDownloadHelper helper = CartoonDownloadHelper.getInstance();
                    for (String bookId : helper.listRecordedBooks()) {
                        helper.prepare(bookId);
                        ArrayList<CartoonPaintTasker> taskers = new ArrayList<>();
                        for (Map.Entry<Integer, String> entry : helper.getRecords(bookId).entrySet()) {
                            // Recorded chapters have no title, and their head is fetched from the
                            // recorded url.
                            taskers.add(createPaintTasker(bookId, entry.getKey(), "", entry.getValue()));
                        }
                        if (!taskers.isEmpty()) {
                            PaintTaskQueue queue = queueOf(bookId, true);
                            PaintTaskQueue.TaskEvent event = new PaintTaskQueue.TaskEvent();
                            event.type = PaintTaskQueue.TaskEvent.TYPE_ADD;
                            // Mode 2 queues them paused, so restoring the record starts no
                            // download until reloadTasks or toggleTask.
                            event.mode = 2;
                            event.data = taskers;
                            // Handled straight away rather than through dispatch, since this
                            // already runs on the worker.
                            queue.handleEvent(event);
                        }
                    }
                    sIsLoaded = true;
                }
                if (onLoaded != null) {
                    // onLoaded runs even when the record was loaded before.
                    mainHandler.post(onLoaded);
                }
            }
        });
    }

    /** Starts again what is waiting or paused, e.g. when the network is back. */
    public void reloadTasks() {
        for (String bookId : bookIds()) {
            dispatch(bookId, PaintTaskQueue.TaskEvent.TYPE_SCHEDULE, 0, 0, null);
        }
    }

    /** A tasker fetching the chapter from a known url. */
    public CartoonPaintTasker createTasker(String bookId, int paintId, String title, String url) {
        return new CartoonPaintTasker(bookId, paintId, url);
    }

    /** A tasker that fetches the chapter's head first; name is the head's url. */
    public CartoonPaintTasker createPaintTasker(String bookId, int paintId, String title, String name) {
        return new CartoonPaintTasker(bookId, paintId, title, name);
    }

    /** Queues the chapters and starts the first. */
    public void addTasks(String bookId, ArrayList<CartoonPaintTasker> taskers) {
        dispatch(bookId, PaintTaskQueue.TaskEvent.TYPE_ADD_AND_START, 0, 0, taskers);
    }

    /** Queues the chapters in the given state (3 waiting, 2 paused), then starts what waits. */
    public void addPaintTaskers(String bookId, ArrayList<CartoonPaintTasker> taskers, int mode) {
        // Both events go to the worker in this order, so the start sees the chapters just added.
        dispatch(bookId, PaintTaskQueue.TaskEvent.TYPE_ADD, 0, mode, taskers);
        dispatch(bookId, PaintTaskQueue.TaskEvent.TYPE_START_WAITING, 0, 0, null);
    }

    /** Pauses a running or waiting chapter, or starts (or queues) a paused one. */
    public void toggleTask(String bookId, int paintId) {
        dispatch(bookId, PaintTaskQueue.TaskEvent.TYPE_UPDATE, paintId, 0, null);
    }

    /** Pauses every chapter of every comic. */
    public void pauseAll() {
        for (String bookId : bookIds()) {
            dispatch(bookId, PaintTaskQueue.TaskEvent.TYPE_PAUSE_ALL, 0, 0, null);
        }
    }

    /** Cancels one chapter's download. */
    public void cancelTask(String bookId, int paintId) {
        dispatch(bookId, PaintTaskQueue.TaskEvent.TYPE_CANCEL, paintId, 0, null);
        // The record entry goes at once on the caller's thread, before the worker runs the cancel.
        CartoonDownloadHelper.getInstance().removePage(bookId, paintId);
    }

    /** Cancels every download of the comic and forgets its queue (the comic was deleted). */
    public void cancelDownload(final String bookId) {
        dispatch(bookId, PaintTaskQueue.TaskEvent.TYPE_CANCEL_ALL, 0, 0, null);
        // Queued after the cancel event on the same worker, so the queue is forgotten only once
        // its tasks are cancelled.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (queues) {
                    queues.remove(bookId);
                }
                updateRunning();
            }
        });
    }

    // ---- state for the screens ----

    private List<String> bookIds() {
        synchronized (queues) {
            return new ArrayList<>(queues.keySet());
        }
    }

    /** Every unfinished chapter download, in chapter order per comic. */
    public ArrayList<CartoonPaintTasker> getTaskList() {
        ArrayList<CartoonPaintTasker> all = new ArrayList<>();
        for (String bookId : bookIds()) {
            PaintTaskQueue queue = queueOf(bookId, false);
            if (queue != null) {
                // Locked on the queue's tasks because the worker changes them while the screens
                // read.
                synchronized (queue.tasks) {
                    all.addAll(queue.getUnfinishedTasks());
                }
            }
        }
        return all;
    }

    public boolean isInDownloadQueue(String bookId, int paintId) {
        PaintTaskQueue queue = queueOf(bookId, false);
        if (queue == null) {
            return false;
        }
        synchronized (queue.tasks) {
            return queue.containsTask(paintId);
        }
    }

    /** Chapters of the comic still to be downloaded. */
    public int getDownloadingCount(String bookId) {
        PaintTaskQueue queue = queueOf(bookId, false);
        if (queue == null) {
            return 0;
        }
        synchronized (queue.tasks) {
            return queue.countUnfinished();
        }
    }

    public DOWNLOAD_INFO getDownloadInfo(String bookId, int paintId) {
        PaintTaskQueue queue = queueOf(bookId, false);
        if (queue == null) {
            return null;
        }
        synchronized (queue.tasks) {
            return queue.getDownloadInfo(paintId);
        }
    }

    private void updateRunning() {
        boolean running = false;
        for (String bookId : bookIds()) {
            PaintTaskQueue queue = queueOf(bookId, false);
            if (queue != null) {
                synchronized (queue.tasks) {
                    running |= queue.countDownloading() > 0;
                }
            }
        }
        isRunning = running;
    }

    // ---- results handed back by the screens ----

    /** A chapter finished (message 910003): the next waiting one may start. */
    public void onDownloadSuccess(CartoonDownloadResult result) {
        if (result != null) {
            // A chapter ending either way starts the next waiting one, so a failure does not stall
            // the comic's queue.
            dispatch(result.mCartoonId, PaintTaskQueue.TaskEvent.TYPE_START_WAITING, 0, 0, null);
        }
    }

    /** A chapter failed (message 910004): the next waiting one may start. */
    public void onDownloadFail(CartoonDownloadResult result) {
        if (result != null) {
            dispatch(result.mCartoonId, PaintTaskQueue.TaskEvent.TYPE_START_WAITING, 0, 0, null);
        }
    }

    /** The fee answer for a chapter head: go on with the url, or give the head up. */
    public void onFeeResult(String url, String headPath, boolean success) {
        CartoonHeadManager.getInstance().resumeTask(url, headPath, success);
    }

    /** The chapter must be ordered first; its head stays recorded for the comic. */
    public void onNeedOrder(String headPath) {
        CartoonHeadManager.getInstance().recordChapter(headPath);
    }

    // ---- reports of the taskers ----

    private void send(int what, String bookId, int paintId, DOWNLOAD_INFO info) {
        // Page id 0: these results are about whole chapters.
        CartoonDownloadResult result = new CartoonDownloadResult(bookId, paintId, 0);
        result.mDOWNLOAD_INFO = info;
        APP.sendMessage(what, result);
    }

    void onTaskFinished(CartoonPaintTasker tasker) {
        // The record entry goes before the queue entry, so a restart never queues a finished
        // chapter again.
        CartoonDownloadHelper.getInstance().removePage(tasker.bookId, tasker.paintId);
        dispatch(tasker.bookId, PaintTaskQueue.TaskEvent.TYPE_REMOVE, tasker.paintId, 0, null);
        send(910003, tasker.bookId, tasker.paintId, tasker.getDownloadInfo());
    }

    void onTaskFailed(CartoonPaintTasker tasker) {
        DOWNLOAD_INFO info = tasker.getDownloadInfo();
        if (info != null) {
            // -1 tells the screens the chapter failed.
            info.downloadStatus = -1;
        }
        // Cleared at once for the screens; the next updateRunning sets it from the queues again.
        isRunning = false;
        send(910004, tasker.bookId, tasker.paintId, info);
    }

    void onTaskProgress(CartoonPaintTasker tasker) {
        send(910005, tasker.bookId, tasker.paintId, tasker.getDownloadInfo());
    }

    void onTaskChanged(CartoonPaintTasker tasker) {
        DOWNLOAD_INFO info = tasker.getDownloadInfo();
        if (info != null && info.downloadStatus == 1) {
            // Status 1 is taken as a chapter now downloading.
            isRunning = true;
        }
        send(910006, tasker.bookId, tasker.paintId, info);
    }

    void onTaskCanceled(String bookId, int paintId) {
        CartoonDownloadHelper.getInstance().removePage(bookId, paintId);
        dispatch(bookId, PaintTaskQueue.TaskEvent.TYPE_REMOVE, paintId, 0, null);
        send(910007, bookId, paintId, null);
    }
}

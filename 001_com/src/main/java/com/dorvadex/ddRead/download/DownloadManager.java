/*
 * Coordinates download tasks as one TaskQueue per string key, such as a book id or a url, kept in
 * an insertion-ordered map behind a lazily created singleton. Public operations build a
 * TaskRequest with an opType code and send it through dispatch, which creates the queue on demand
 * and enqueues the request; the queues do the work, and progress is reported through app messages
 * and DownloadNotifier. Requests with opType 2, 7 or 17 are held back on any net type other than 3
 * until the user accepts the network prompt, after which the static mobileAllowed flag lets them
 * through. Most methods lock this instance and then the map.
 */
package com.dorvadex.ddRead.download;

import com.dorvadex.ddRead.R;
import com.dorvadex.ddRead.download2.DownloadInfo2;
import com.dorvadex.ddRead.i11Iii1I.Dispatcher;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cartoon.CartoonBookUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Set to true when the user accepts the prompt; once true, gated requests skip the network
     * check.
     */
    public static boolean mobileAllowed = false; // 用户有没有确认过（允许）非wifi网络下使用下载
    /**
     * Insertion order matters because onDownloadDone looks only at the first entry; the map is
     * also the lock that guards every queue lookup and change.
     */
    private final LinkedHashMap<String, TaskQueue> queues = new LinkedHashMap<>();


    private DownloadManager() {
    }

    /**
     * The four notify methods post message codes 910003 to 910006 for start, progress, paused and
     * finished, each carrying a DownloadEvent built from the task's book id, paint id and download
     * info.
     */
    protected void notifyStart(final PaintTask task) {
        APP.sendMessage(910003, new DownloadEvent(task.bookId, task.paintId, task.getDownloadInfo()));
    }

    protected void notifyProgress(final PaintTask task) {
        APP.sendMessage(910004, new DownloadEvent(task.bookId, task.paintId, task.getDownloadInfo()));
    }

    protected void notifyPaused(final PaintTask task) {
        APP.sendMessage(910005, new DownloadEvent(task.bookId, task.paintId, task.getDownloadInfo()));
    }


    protected void notifyFinished(final PaintTask task) {
        APP.sendMessage(910006, new DownloadEvent(task.bookId, task.paintId, task.getDownloadInfo()));
    }

    /**
     * Returns early for a null or empty key or a null or empty list, so no queue is created for
     * them; otherwise it sends opType 1 with the list and mode.
     */
    private void enqueueTasks(String key, ArrayList<PaintTask> list, final int mode) {
        int c = 0;
        if (key == null || key.equals("")) return;
        if (list != null)
            c = list.size();
        if (c == 0) return;
        TaskQueue.TaskRequest req = new TaskQueue.TaskRequest();
        req.opType = 1;
        req.list = list;
        req.mode = mode;
        dispatch(key, req);
    }

    /**
     * Creates the single instance on first use and checks again under the class lock, so two
     * racing threads do not both construct one.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private void dispatch(final String key, final TaskQueue.TaskRequest req) {
        if (req == null) return;
        int action = req.opType;
        // 这些操作在非wifi网络下需要用户先确认
        if ((action == 2
                || action == 7
                || action == 17) && !mobileAllowed) {
            int pair = Device.getNetType();
            // With net type -1 a failure toast is shown, but because -1 is not 3 the request is
            // still deferred behind the prompt.
            if (pair == -1) {
                APP.showToast(R.string.reminder_update_fail);
            }
            // The deferral calls dispatch again with the same key and request from the confirm
            // callback; by then mobileAllowed is true, so the second pass skips this block and
            // enqueues.
            if (pair != 3) {
                postWithNetworkConfirm(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(key, req);
                    }
                });
                return;
            }
        }

        // Any request, including a cancel or an update, creates a queue for a key seen for the
        // first time.
        synchronized (queues) {
            if (!queues.containsKey(key)) {
                TaskQueue queue = new TaskQueue(key);
                queues.put(key, queue);
            }
            TaskQueue queue = queues.get(key);
            if (queue != null)
                queue.enqueue(req);
        }
    }


    /**
     * Acts only when key names the first queue in insertion order: with queues A then B, a call
     * for B does nothing. On a match it dispatches an opType 4 update carrying total, then posts
     * progress and done notifications through Dispatcher.
     */
    public synchronized void onDownloadDone(final String key, final int total) {
        synchronized (queues) {
            // 只检查第一个队列
            Iterator<Map.Entry<String, TaskQueue>> it = this.queues.entrySet().iterator();
            if (it.hasNext()) {
                TaskQueue queue = it.next().getValue();
                if (queue != null && queue.getKey() != null && queue.getKey().equals(key)) {
                    updateProgress(key, total);
                    Dispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadNotifier.shared().notifyProgress(key, total);
                            DownloadNotifier.shared().notifyDone(key);
                        }
                    });
                }
            }
        }
    }

    // 下载相关的所有都需要入队列
    public synchronized void addTasks(String key, ArrayList<PaintTask> list, int mode) {
        enqueueTasks(key, list, mode);
    }

    public synchronized PaintTask createTask(String bookId, int paintId, String filePath) {
        return new PaintTask(bookId, paintId, filePath);
    }


    /**
     * Cancel uses opType 5, which is not gated, so it reaches the queue on any network.
     */
    public synchronized void cancelTask(String taskKey) {
        TaskQueue.TaskRequest cancelReq = new TaskQueue.TaskRequest();
        cancelReq.opType = 5;
        dispatch(taskKey, cancelReq);
    }

    public synchronized PaintTask createTaskWithTag(String bookId, int paintId, String address, String filePath) {
        return new PaintTask(bookId, paintId, address, filePath);
    }

    public synchronized void updateProgress(String key, int total) {
        TaskQueue.TaskRequest updateTag = new TaskQueue.TaskRequest();
        updateTag.opType = 4;
        updateTag.value = total;
        dispatch(key, updateTag);
    }

    /**
     * opType 7 is one of the gated codes, so on an unconfirmed network this request waits behind
     * the prompt.
     */
    public synchronized void markFailed(String key, int total) {
        TaskQueue.TaskRequest updateTag = new TaskQueue.TaskRequest();
        updateTag.opType = 7;
        updateTag.value = total;
        dispatch(key, updateTag);
    }

    /**
     * Sends a pause request (opType 2) to every queue that has a task list. Each request passes
     * the network gate on its own, so before consent one prompt may be posted per queue.
     */
    public synchronized void pauseAll() {
        synchronized (queues) {
            for (Map.Entry<String, TaskQueue> per : queues.entrySet()) {
                TaskQueue queue = per.getValue();
                if (queue != null && queue.getTasks() != null)
                    pauseTask(queue.getKey());
            }
        }
    }

    /**
     * Returns null for a null or empty id or an id with no queue; otherwise it asks that queue for
     * the paint's info.
     */
    public synchronized DownloadInfo2 getTaskInfo(String bookId, int paintId) {
        if (bookId == null || bookId.equals("")) {
            return null;
        }
        if (queues.containsKey(bookId)) {
            return queues.get(bookId).getInfo(paintId);
        }
        return null;
    }

    /**
     * Returns the list the queue gives from getTasks, or null when no queue exists for the id.
     */
    public synchronized ArrayList<PaintTask> getTasks(String bookId) {
        synchronized (queues) {
            ArrayList<PaintTask> list = null;
            if (!queues.containsKey(bookId)) return null;
            TaskQueue queue = queues.get(bookId);
            if (queue != null)
                list = queue.getTasks();
            return list;
        }
    }


    /**
     * Merges the task lists of all queues into a new list and sorts it by chapter order outside
     * the map lock.
     */
    public synchronized ArrayList<PaintTask> getAllTasks() {
        ArrayList<PaintTask> all = new ArrayList<>();
        synchronized (queues) {
            for (Map.Entry<String, TaskQueue> item : this.queues.entrySet()) {
                TaskQueue queue = item.getValue();
                if (queue != null && queue.getTasks() != null)
                    all.addAll(queue.getTasks());
            }
        }
        CartoonBookUtil.sortByChapterOrder(all);
        return all;
    }

    /**
     * 分组统计
     */
    public synchronized int getCount(String bookId) {
        synchronized (queues) {
            if (queues.containsKey(bookId)) {
                return queues.get(bookId).getCount();
            }
        }
        return 0;
    }

    /**
     * 统计总量
     */
    public synchronized int getTotalSize() {
        // Adds getBytesTotal and getBytesDone of every queue that has a task list into one int;
        // queues with a null task list add nothing.
        int size = 0;
        synchronized (queues) {
            for (Map.Entry<String, TaskQueue> item : this.queues.entrySet()) {
                TaskQueue queue = item.getValue();
                if (queue != null && queue.getTasks() != null) {
                    size += queue.getBytesTotal();
                    size += queue.getBytesDone();
                }
            }
        }
        return size;
    }

    /**
     * 停止当前的所有下载任务
     */
    public synchronized void stopAll() {
        // Each queue with tasks is cancelled, released and given a posted paused notification.
        // cancelTask re-enters monitors this thread already holds and finds an existing key, so
        // the map is not changed mid-loop. Every entry is then removed through the iterator,
        // leaving the map empty.
        synchronized (queues) {
            Iterator<Map.Entry<String, TaskQueue>> it = this.queues.entrySet().iterator();
            while (it.hasNext()) {
                TaskQueue queue = it.next().getValue();
                if (queue != null && queue.getTasks() != null) {
                    final String key = queue.getKey();
                    cancelTask(key);
                    queue.release();
                    Dispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadNotifier.shared().notifyPaused(key);
                        }
                    });
                }
                it.remove();
            }
        }
    }

    /**
     * False when no queue exists for the key; otherwise the queue decides by paint id.
     */
    public synchronized boolean canRun(String key, int paintId) {
        synchronized (queues) {
            if (!queues.containsKey(key)) return false;
            TaskQueue queue = queues.get(key);
            return (queue != null && queue.canRun(paintId));
        }
    }

    public synchronized void resumeTask(String key) {
        TaskQueue.TaskRequest updateTag = new TaskQueue.TaskRequest();
        updateTag.opType = 3;
        dispatch(key, updateTag);
    }

    /**
     * Locks only the map, not this instance; the dialog listeners call it when the prompt is
     * refused or dismissed. opType 3 is not gated, so resumes go straight to the queues.
     */
    public void resumeAll() {
        synchronized (queues) {
            for (Map.Entry<String, TaskQueue> per : queues.entrySet()) {
                TaskQueue queue = per.getValue();
                if (queue != null && queue.getTasks() != null)
                    resumeTask(queue.getKey());
            }
        }
    }


    public synchronized void pauseTask(String key) {
        TaskQueue.TaskRequest pause = new TaskQueue.TaskRequest();
        pause.opType = 2;
        dispatch(key, pause);
    }

    /**
     * Returns after a toast on net type -1. On net type 3, or once mobileAllowed is set, it pauses
     * every queue directly; otherwise it first posts the prompt and pauses only from its confirm
     * callback.
     */
    public void checkNetworkAndPause() {
        int pair = Device.getNetType();
        if (pair == -1) {
            APP.showToast(R.string.reminder_update_fail);
            return;
        }
        if (pair == 3) {
            pauseAll();
            return;
        }
        if (!mobileAllowed) {
            postWithNetworkConfirm(new Runnable() {
                @Override
                public void run() {
                    pauseAll();
                }
            });
            return;
        }
        pauseAll();
    }

    /**
     * Sends the new list as opType 8, which is not gated.
     */
    public synchronized void updateTaskList(String key, ArrayList<PaintTask> list) {
        TaskQueue.TaskRequest cancelReq = new TaskQueue.TaskRequest();
        cancelReq.opType = 8;
        cancelReq.list = list;
        dispatch(key, cancelReq);
    }

    /**
     * Restore uses the gated opType 17, keyed here by the url; an empty url is ignored.
     */
    public synchronized void restoreTaskByUrl(String url) {
        if (StringUtil.isEmpty(url)) return;
        TaskQueue.TaskRequest cancelReq = new TaskQueue.TaskRequest();
        cancelReq.opType = 17;
        dispatch(url, cancelReq);
    }

    /**
     * Sends the same restore request, keyed by the event's book id.
     */
    public synchronized void restoreTaskEvent(DownloadEvent event) {
        if (event == null)
            return;
        TaskQueue.TaskRequest cancelReq = new TaskQueue.TaskRequest();
        cancelReq.opType = 17;
        dispatch(event.bookId, cancelReq);
    }

    /**
     * opType 9 passes the event's paint id in value to that book's queue.
     */
    public synchronized void setTaskPriority(DownloadEvent event) {
        if (event == null) return;
        TaskQueue.TaskRequest cancelReq = new TaskQueue.TaskRequest();
        cancelReq.opType = 9;
        cancelReq.value = event.paintId;
        dispatch(event.bookId, cancelReq);
    }

    /**
     * Removes and releases the queue at once, without going through dispatch or the network gate;
     * unknown ids are ignored.
     */
    public synchronized void removeQueue(String bookId) {
        synchronized (queues) {
            TaskQueue queue = queues.remove(bookId);
            if (queue != null)
                queue.release();
        }

    }

    /**
     * The flag array is shared by the result and dismiss listeners of this one prompt, and the
     * task is posted to the application handler so the dialog is built on that handler's thread.
     */
    public void postWithNetworkConfirm(final Runnable onConfirmed) {
        final boolean[] confirmed = {false};
        IreaderApplication.getInstance().getHandler().post(new ConfirmNetworkTask(this, confirmed, onConfirmed));
    }


    /**
     * Starts only an existing queue that has a task list; unknown keys are ignored and no queue is
     * created.
     */
    public synchronized void startQueue(String key) {
        synchronized (queues) {
            if (!queues.containsKey(key)) return;
            TaskQueue queue = queues.get(key);
            if (queue != null && queue.getTasks() != null)
                queue.start();
        }
    }

}

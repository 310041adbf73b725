/*
 * Keeps the paint download tasks of one book in a TreeMap keyed by paint id, and applies
 * TaskEvents to them under a lock on that map. handleEvent routes each event type to one private
 * operation, which changes task states through the tasker's start2, pause2, markWaiting and
 * cancel2. Every scheduling path allows one running download: it subtracts countDownloading from a
 * limit of 1 and starts a task only when the result is positive, otherwise pausing or marking
 * tasks waiting. Because the map is ordered by id, the loops that start tasks begin from the
 * lowest paint id.
 */
package com.torbedor.iReader.cartoon.download;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 任务Queue,
 * 接收任务Event并做相应的处理
 * 下载状态：1 下载中，2 暂停，3 等待，4 完成
 */
class PaintTaskQueue {

    /**
     * Keyed by paint id, so iteration runs in ascending id order. The map is also the lock object
     * for every method that changes it.
     */
    protected final TreeMap<Integer, CartoonPaintTasker> tasks = new TreeMap<>();

    protected boolean started;

    private String bookId;

    protected PaintTaskQueue(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Skips paints whose file already exists and ids already queued, so a duplicate add keeps the
     * existing tasker. Type 3 marks a new task waiting and type 2 pauses it; any other type leaves
     * its state unchanged before the task is registered with CartoonDownloadHelper.
     */
    private void addTasks(ArrayList<CartoonPaintTasker> taskers, int type) {
        synchronized (tasks) {
            // A null list is treated as empty.
            int count = taskers == null ? 0 : taskers.size();
            for (int i = 0; i < count; i++) {
                CartoonPaintTasker tasker = taskers.get(i);
                String epubPath = PATH.getPaintPath(bookId, String.valueOf(tasker.paintId));
                if (FILE.isExist(epubPath)) {
                    continue;
                }

                int taskId = tasker.paintId;
                if (tasks.containsKey(taskId)) {
                    continue;
                }

                switch (type) {
                    case 3:
                        tasker.markWaiting();
                        break;
                    case 2:
                        tasker.pause2();
                        break;
                }
                CartoonDownloadHelper.getInstance().onTaskAdded(tasker.bookId, tasker.paintId, tasker.taskName);
                tasks.put(taskId, tasker);
            }

        }
    }

    /**
     * Removes each entry through the iterator while walking the map and cancels its head task by
     * key. The tasker itself is cancelled only if it has not finished (status 4), so completed
     * downloads are left alone.
     */
    private void cancelAll() {
        synchronized (tasks) {
            Iterator<Map.Entry<Integer, CartoonPaintTasker>> iterator = tasks.entrySet().iterator();
            while (iterator.hasNext()) {
                CartoonPaintTasker tasker = iterator.next().getValue();
                iterator.remove();
                String taskKey = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(tasker.paintId));
                CartoonHeadManager.getInstance().cancelTask(taskKey);
                DOWNLOAD_INFO info = tasker.getDownloadInfo();
                if (info.downloadStatus != 4) {
                    tasker.cancel2();
                }
            }
        }
    }

    /**
     * The head task is cancelled by key even when the id is not in the map.
     */
    private void cancelTask(int index) {
        synchronized (tasks) {
            String taskKey = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(index));
            CartoonHeadManager.getInstance().cancelTask(taskKey);
            if (tasks.containsKey(index)) {
                CartoonPaintTasker tasker = tasks.remove(index);
                if (tasker != null) {
                    tasker.cancel2();
                }
            }
        }
    }

    /**
     * A running task (1) is paused, then a waiting task is started if a slot is free. A waiting
     * task (3), or one with a status outside 1 to 4, starts if a slot is free and is paused
     * otherwise. A paused task (2) starts if a slot is free and goes back to waiting otherwise. A
     * finished task (4) is left alone. For example, with one other task running the slot count is
     * 1 - 1 = 0, so a paused task becomes waiting.
     */
    private void updateTask(int taskId) {
        synchronized (tasks) {
            int maxTaskCount = 1;
            int starteds = countDownloading();
            int count = maxTaskCount - starteds;
            if (tasks.containsKey(taskId)) {
                CartoonPaintTasker tasker = tasks.get(taskId);
                if (tasker == null) {
                    return;
                }

                DOWNLOAD_INFO info = tasker.getDownloadInfo();
                switch (info.downloadStatus) {
                    case 1:
                        tasker.pause2();
                        // startWaiting recomputes the free slots from countDownloading before
                        // starting anything.
                        startWaiting();
                        break;
                    case 3:
                        if (count > 0) {
                            tasker.start2();
                        } else {
                            tasker.pause2();
                        }
                        break;
                    case 2:
                        if (count > 0) {
                            tasker.start2();
                        } else {
                            tasker.markWaiting();
                        }
                        break;
                    case 4:
                        break;
                    default:
                        if (count > 0) {
                            tasker.start2();
                        } else {
                            tasker.pause2();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Pauses every unfinished task. Tasks without download info are skipped.
     */
    private void pauseAll() {
        synchronized (tasks) {
            for (Map.Entry<Integer, CartoonPaintTasker> entry : tasks.entrySet()) {
                CartoonPaintTasker tasker = entry.getValue();
                DOWNLOAD_INFO info = tasker.getDownloadInfo();
                if (info != null && info.downloadStatus != 4) {
                    tasker.pause2();
                }
            }
        }
    }

    /**
     * Drops the entry without cancelling its tasker. handleEvent follows this with startWaiting.
     */
    private void removeTask(int index) {
        synchronized (tasks) {
            if (tasks.containsKey(index)) {
                tasks.remove(index);
            }
        }
    }

    /**
     * Finished and running tasks are skipped. For each remaining task the free slot count is
     * recomputed from countDownloading, so a task started earlier in the loop counts against later
     * ones once its status reads 1; those later tasks are marked waiting.
     */
    private void scheduleAll() {
        synchronized (tasks) {
            for (Map.Entry<Integer, CartoonPaintTasker> entry : tasks.entrySet()) {
                CartoonPaintTasker tasker = entry.getValue();
                DOWNLOAD_INFO info = tasker.getDownloadInfo();
                if (info.downloadStatus == 4 || info.downloadStatus == 1) {
                    continue;
                }

                int maxTaskCount = 1;
                int starteds = countDownloading();
                int count = maxTaskCount - starteds;

                if (count > 0) {
                    tasker.start2();
                } else {
                    tasker.markWaiting();
                }
            }

        }
    }

    /**
     * Starts at most count waiting (3) tasks in ascending id order, where count is 1 minus the
     * running tasks. With no network (getNetType returns -1), nothing is started; every unfinished
     * task it reaches is paused instead, and the loop walks the whole map because started never
     * grows.
     */
    private void startWaiting() {
        LOG.I("Tasker", "---startWaiting----");
        synchronized (tasks) {
            // 计算可起任务数
            int maxTaskCount = 1;
            int starteds = countDownloading();
            int count = maxTaskCount - starteds;
            // Returns early when a task is already running, for example 1 - 1 = 0.
            if (count <= 0) {
                return;
            }
            int started = 0;
            for (Map.Entry<Integer, CartoonPaintTasker> entry : tasks.entrySet()) {
                if (started >= count) {
                    break;
                }

                CartoonPaintTasker tasker = entry.getValue();
                Context context = APP.getAppContext();
                int netType = DeviceInfor.getNetType(context);
                DOWNLOAD_INFO info = tasker.getDownloadInfo();
                if (info == null) {
                    continue;
                }
                if (netType == -1 && info.downloadStatus != 4) {
                    tasker.pause2();
                } else if (info.downloadStatus == 3) {
                    ++started;
                    tasker.start2();
                }
            }
        }
    }

    /**
     * Runs one event under the map lock. The helpers lock the same map again, which Java's
     * reentrant monitors allow.
     */
    protected void handleEvent(TaskEvent event) {
        synchronized (tasks) {
            switch (event.type) {
                case TaskEvent.TYPE_ADD:
                    // event.data must hold an ArrayList of taskers, and the cast is unchecked.
                    // event.mode picks the initial state as in addTasks.
                    ArrayList<CartoonPaintTasker> taskers = (ArrayList<CartoonPaintTasker>) event.data;
                    addTasks(taskers, event.mode);
                    break;
                case TaskEvent.TYPE_START_WAITING:
                    startWaiting();
                    break;
                case TaskEvent.TYPE_SCHEDULE:
                    scheduleAll();
                    break;
                case TaskEvent.TYPE_PAUSE_ALL:
                    pauseAll();
                    break;
                case TaskEvent.TYPE_CANCEL_ALL:
                    cancelAll();
                    break;
                case TaskEvent.TYPE_CANCEL:
                    cancelTask(event.id);
                    break;
                case TaskEvent.TYPE_UPDATE:
                    updateTask(event.id);
                    break;
                case TaskEvent.TYPE_REMOVE:
                    removeTask(event.id);
                    startWaiting();
                    break;
                // Adds the list as waiting tasks, then starts the lowest waiting one if no task is
                // running. A null or empty list still triggers startWaiting.
                case TaskEvent.TYPE_ADD_AND_START:
                    ArrayList<CartoonPaintTasker> list = (ArrayList<CartoonPaintTasker>) event.data;
                    if (list != null && list.size() > 0) {
                        addTasks(list, 3);
                    }
                    startWaiting();
                    break;
            }
        }
    }

    protected void markStarted() {
        started = true;
    }

    public String getBookId() {
        return bookId;
    }


    protected DOWNLOAD_INFO getDownloadInfo(int id) {
        CartoonPaintTasker tasker = tasks.get(id);
        return tasker == null ? null : tasker.getDownloadInfo();
    }

    /**
     * Counts tasks whose status is not 4. Like the other counters, it dereferences each tasker's
     * download info.
     */
    protected int countUnfinished() {
        int res = 0;
        for (Map.Entry<Integer, CartoonPaintTasker> entry : tasks.entrySet()) {
            CartoonPaintTasker tasker = entry.getValue();
            if (tasker.getDownloadInfo().downloadStatus != 4) {
                ++res;
            }
        }
        return res;
    }

    /**
     * Number of tasks with status 1, which the scheduling code subtracts from the limit of 1.
     */
    protected int countDownloading() {
        int res = 0;
        for (Map.Entry<Integer, CartoonPaintTasker> entry : tasks.entrySet()) {
            CartoonPaintTasker tasker = entry.getValue();
            if (tasker.getDownloadInfo().downloadStatus == 1) {
                ++res;
            }
        }
        return res;
    }

    /**
     * Collects unfinished tasks and orders them with CartoonUtil.sortTaskers. Lists with fewer
     * than two entries are returned as collected.
     */
    protected ArrayList<CartoonPaintTasker> getUnfinishedTasks() {
        ArrayList<CartoonPaintTasker> paints = new ArrayList<>();
        for (Map.Entry<Integer, CartoonPaintTasker> entry : tasks.entrySet()) {
            CartoonPaintTasker sheet = entry.getValue();
            if (sheet.getDownloadInfo().downloadStatus != 4) {
                paints.add(sheet);
            }
        }
        if (paints.size() < 2) {
            return paints;
        }
        CartoonUtil.sortTaskers(paints);
        return paints;
    }

    /**
     * Copies all taskers into a new list sorted by ascending paint id, the same order the map
     * iterates in.
     */
    protected ArrayList<CartoonPaintTasker> getSortedTasks() {
        ArrayList<CartoonPaintTasker> all = new ArrayList<>(tasks.values());
        if (all.size() < 2) {
            return all;
        }
        Collections.sort(all, new Comparator<CartoonPaintTasker>() {
            @Override
            public int compare(CartoonPaintTasker lhs, CartoonPaintTasker rhs) {
                return lhs.paintId > rhs.paintId ? 1 : -1;
            }
        });
        return all;
    }

    /**
     * Number of tasks with status 3.
     */
    protected int countWaiting() {
        int res = 0;
        for (Map.Entry<Integer, CartoonPaintTasker> entry : tasks.entrySet()) {
            CartoonPaintTasker tasker = entry.getValue();
            if (tasker.getDownloadInfo().downloadStatus == 3) {
                ++res;
            }
        }
        return res;
    }

    protected boolean containsTask(int id) {
        return tasks.containsKey(id);
    }

    /**
     * Finds the lowest-id waiting task and starts it only if no task is running. The loop stops at
     * the first waiting task either way, so later waiting tasks are never considered.
     */
    public void startFirstWaiting() {
        synchronized (tasks) {
            for (Map.Entry<Integer, CartoonPaintTasker> entry : tasks.entrySet()) {
                CartoonPaintTasker tasker = entry.getValue();
                DOWNLOAD_INFO info = tasker.getDownloadInfo();
                if (info.downloadStatus != 3) {
                    continue;
                }
                int maxTaskCount = 1;
                int starteds = countDownloading();
                int count = maxTaskCount - starteds;
                if (count > 0) {
                    tasker.start2();
                }
                break;
            }
        }
    }

    /**
     * Message consumed by handleEvent. type selects the operation, id names the paint for
     * single-task types, mode gives the initial state for TYPE_ADD, and data carries the tasker
     * list for both add types.
     */
    protected static class TaskEvent {
        protected static final int TYPE_ADD = 1;

        protected int type;

        protected int id;

        protected int mode;

        public Object data;

        protected static final int TYPE_SCHEDULE = 2;

        protected static final int TYPE_PAUSE_ALL = 3;
        protected static final int TYPE_CANCEL = 4;
        protected static final int TYPE_CANCEL_ALL = 5;
        protected static final int TYPE_UPDATE = 7;
        protected static final int TYPE_REMOVE = 9;
        protected static final int TYPE_START_WAITING = 17;
        protected static final int TYPE_ADD_AND_START = 8;
    }
}

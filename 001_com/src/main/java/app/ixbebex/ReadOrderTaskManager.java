/*
 * Schedules ReadOrderTask objects as one front task plus background tasks, identified by
 * getTaskKey. Public calls make quick checks on the calling thread and post the real work through
 * IreaderApplication.runOnMainThread, so the two task maps and frontTask are changed from the main
 * thread everywhere except removeTask. A task is started with markRunning or resume after the
 * manager attaches an observer that drops the task from its bookkeeping when the task next
 * notifies. Starting a front task pauses running background tasks with markDone, and when the
 * front task notifies, background tasks in the paused or idle state are started again.
 */
package app.ixbebex;

import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubDownloadManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;

import app.task2.AbstractTask;
import app.task2.TaskObservable;
import app.task2.TaskObserver;

public final class ReadOrderTaskManager {

    private ReadOrderTaskManager() {
    }

    /**
     * Holder is initialized on the first getInstance call, so the JVM's class-initialization rules
     * create the single instance lazily and once.
     */
    private static class Holder {
        private static final ReadOrderTaskManager INSTANCE = new ReadOrderTaskManager();
    }

    public static ReadOrderTaskManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Upper bound that setMaxBackgroundTasks clamps to.
     */
    private static final int MAX_TASK_COUNT = 5;//最大后台任务数
    private ReadOrderTask frontTask;
    /**
     * Every registered background task by key, whether started or not.
     */
    private ArrayMap<String, ReadOrderTask> backgroundTasks = new ArrayMap<>();
    /**
     * Keys that startBackgroundTaskInternal has started; a key here is never started again by that
     * method until it is removed.
     */
    private ArrayMap<String, ReadOrderTask> executedBackgroundTasks = new ArrayMap<>();
    /**
     * Stays between 1 and MAX_TASK_COUNT, because setMaxBackgroundTasks ignores values of 0 or
     * less and clamps larger ones.
     */
    private int maxBackgroundTasks = 1;//默认一个后台任务
    private SerializedEpubDownloadManager helper;

    /**
     * Compares keys, not objects, so a different instance carrying the front task's key counts as
     * front; a null task or key throws, so public callers check first.
     */
    private boolean isFrontTask(ReadOrderTask task) {
        if (task == null || task.getTaskKey() == null) {
            throw new RuntimeException("ReadOrderTask or key can not be null");
        }
        String key = task.getTaskKey();
        ReadOrderTask readOrderTask = this.frontTask;
        if (readOrderTask != null && key.equals(readOrderTask.getTaskKey())) {
            return true;
        }
        return false;
    }

    private void pauseAllBackgroundTasks() {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pauseAllBackgroundTasksInternal();
            }
        });
    }

    /**
     * Two passes are used because markDone can reach the cleanup observer added in
     * startBackgroundTaskInternal (FeeTask.markDone notifies when a request is in flight), and
     * that observer removes the entry from backgroundTasks, which would change the map while
     * values() is being walked.
     */
    private void pauseAllBackgroundTasksInternal() {
        if (backgroundTasks != null) {
            LOG.D("SERIALIZEDEPUB","pauseAllBackgroundTaskInternal");
            ArrayList<ReadOrderTask> pendingPauseTasks = null;
            for (ReadOrderTask task : backgroundTasks.values()) {
                // state 1: running
                if (task != null &&
                        1 == task.getState()) {
                    if (pendingPauseTasks == null) {
                        pendingPauseTasks = new ArrayList<ReadOrderTask>();
                    }
                    pendingPauseTasks.add(task);
                }
            }

            if (pendingPauseTasks != null) {
                for (ReadOrderTask task : pendingPauseTasks) {
                    task.markDone();
                }
            }
        }
    }

    private void resumeAllBackgroundTasks() {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                resumeAllBackgroundTasksInternal();
            }
        });
    }

    /**
     * Tasks in state 2 or 0 are restarted in Runnables posted to the main Looper, so resume and
     * markRunning run after this loop has ended and their notifications cannot remove entries
     * mid-walk; tasks in state 3 are collected and removed from both maps after the loop.
     */
    private void resumeAllBackgroundTasksInternal() {
        ArrayList<ReadOrderTask> pendingResumeTasks = null;
        for (ReadOrderTask task : backgroundTasks.values()) {
            LOG.D("SERIALIZEDEPUB","resumeAllBackgroundTaskInternal");
            if (task == null) {
                continue;
            }
            final ReadOrderTask target = task;
            // states: 2 paused, 0 idle, 3 canceled
            if (task.getState() == 2) {
                LOG.E("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal PAUSED::" + task.getTaskKey());
                final Handler mhandle = new Handler(Looper.getMainLooper());
                mhandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh cleanup observer is attached before resume so that even a
                        // synchronous notification removes the task; it deletes all of the task's
                        // observers before dropping the key from both maps.
                        target.addObserverAtEnd(new TaskObserver() {
                            @Override
                            public void update(TaskObservable observable2, boolean paramBoolean, Object data1) {
                                ReadOrderTask cur = (ReadOrderTask) observable2;
                                cur.deleteObservers();
                                executedBackgroundTasks.remove(cur.getTaskKey());
                                backgroundTasks.remove(cur.getTaskKey());
                            }
                        });
                        target.resume();
                    }
                });
            } else if (task.getState() == 0) {
                LOG.D("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal IDLE::" + task.getTaskKey());
                final Handler mhandle = new Handler(Looper.getMainLooper());
                mhandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Attached before markRunning for the same reason, since markRunning can
                        // notify at once, as FeeTask does when there is no network.
                        target.addObserverAtEnd(new TaskObserver() {
                            @Override
                            public void update(TaskObservable observable2, boolean paramBoolean, Object data1) {
                                ReadOrderTask cur = (ReadOrderTask) observable2;
                                cur.deleteObservers();
                                executedBackgroundTasks.remove(cur.getTaskKey());
                                backgroundTasks.remove(cur.getTaskKey());
                            }
                        });
                        target.markRunning();
                    }
                });
            } else if (task.getState() == 3) {
                if (pendingResumeTasks == null) {
                    pendingResumeTasks = new ArrayList<ReadOrderTask>();
                }
                pendingResumeTasks.add(task);
            }
        }

        if (pendingResumeTasks != null) {
            for (ReadOrderTask cancelledTask : pendingResumeTasks) {
                LOG.E("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal CANCELED::" + cancelledTask.getTaskKey());
                cancelledTask.deleteObservers();
                executedBackgroundTasks.remove(cancelledTask.getTaskKey());
                backgroundTasks.remove(cancelledTask.getTaskKey());
            }

        }
    }

    private void setFrontTaskInner(final ReadOrderTask task) {
        // A key already started in the background is cancelled there. The cancel runs at once,
        // before the new front task is set.
        if (this.executedBackgroundTasks.containsKey(task.getTaskKey())) {
            //已经在后台执行 取消后台取前台执行
            LOG.E("SERIALIZEDEPUB", "setFrontTaskInner mHasExcuteBackgroundReadOrderTasks containsKey::" + task.getTaskKey());
            cancelTaskInternal(task.getTaskKey());
        } else if (backgroundTasks.containsKey(task.getTaskKey())) {
            LOG.E("SERIALIZEDEPUB", "setFrontTaskInner mBackgroundReadOrderTasks containsKey::" + task.getTaskKey());
            // A key that was only registered, not started, is simply taken out of the background
            // map without being cancelled.
            backgroundTasks.remove(task.getTaskKey());
        }
        if (frontTask != null) {
            LOG.E("SERIALIZEDEPUB", "setFrontTaskInner mfrontReadOrderTask != null ");
            // Observers are deleted before markCancelled, so nothing the old task sends while
            // being cancelled reaches its callers or the observer that would clear frontTask and
            // resume background tasks.
            frontTask.deleteObservers();
            frontTask.markCancelled();
            frontTask = null;
        }
        frontTask = task;
        frontTask.addObserverAtEnd(new TaskObserver() {
            @Override
            public void update(TaskObservable o, boolean arg0, Object arg1) {
                // The identity check ignores a task that has since been replaced as front; any
                // notification, success, failure or cancel, empties the front slot and restarts
                // paused or idle background tasks.
                if (null != frontTask && frontTask == o) {
                    frontTask.deleteObservers();
                    frontTask = null;
                    resumeAllBackgroundTasks();
                }
            }
        });
    }

    // 开始执行一个后台任务
    private void startBackgroundTask(final String key) {
        if (StringUtil.isEmptyNull(key)) {
            return;
        }
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                startBackgroundTaskInternal(key);
            }
        });
    }

    private void startBackgroundTaskInternal(final String key) {
        // Refused while the front task is in state 1, so background work does not start during a
        // running front task; also refused for a key already started, not registered, or whose
        // task is already running.
        if (frontTask != null && frontTask.getState() == 1
                || StringUtil.isEmptyNull(key)) {
            LOG.E("SERIALIZEDEPUB", "startBackgroundTaskInternal fail");
            return;
        }
        if (executedBackgroundTasks.containsKey(key)) {
            return;
        }
        final ReadOrderTask task = backgroundTasks.get(key);
        if (task == null || task.getState() == 1) {
            LOG.E("SERIALIZEDEPUB", "startBackgroundTaskInternal fail");
            return;
        }
        // The key is recorded and the cleanup observer attached before markRunning, because
        // markRunning can notify synchronously and the observer must already be there to remove
        // the task from both maps.
        executedBackgroundTasks.put(key, task);
        task.addObserverAtEnd(new TaskObserver() {
            @Override
            public void update(TaskObservable arg0, boolean arg1, Object arg2) {
                if (task != null && task == arg0) {
                    task.deleteObservers();
                    executedBackgroundTasks.remove(key);
                    backgroundTasks.remove(key);
                }
            }
        });
        LOG.D("SERIALIZEDEPUB","startBackgroundTaskInternal");
        task.markRunning();
    }

    // 开始执行一个前台任务
    public void startFrontTask(ReadOrderTask task) {
        if (task == null || StringUtil.isEmptyNull(task.getTaskKey())) {
            return;
        }
        // setFrontTask goes through runOnMainThread before postStartFrontTask does; if the key is
        // already front, setFrontTask returns early and the existing front object is the one
        // started.
        setFrontTask(task);
        postStartFrontTask(null);
    }

    public void startFrontTaskWithCallback(ReadOrderTask task, TaskObserver observer2) {
        // Same as startFrontTask, except that observer2 is attached when startFrontTaskInternal
        // starts the task from state 2 or 0; in states 3 and 1 it is never attached, and rejected
        // input is logged to APM.
        if (task == null || StringUtil.isEmptyNull(task.getTaskKey())) {
            if (null == task) {
                LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "startFrontTask task==null");
            } else {
                LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "startFrontTask STR.isEmptyNull(task.getKey())");
            }
            return;
        }
        setFrontTask(task);
        postStartFrontTask(observer2);
    }

    private void startFrontTaskInternal(final TaskObserver observer2) {
        // Acts on whatever task is front when this runs: paused or idle tasks first pause running
        // background tasks and then run, a cancelled one is dropped with the progress dialog
        // hidden, and a running one is left as it is.
        if (frontTask != null) {
            // states: 2 paused, 0 idle, 3 canceled, 1 running
            if (frontTask.getState() == 2) {
                LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal PAUSED ");
                pauseAllBackgroundTasks();
                if (observer2 != null) {
                    frontTask.addObserver(observer2);
                }
                frontTask.resume();
            } else if (frontTask.getState() == 0) {
                LOG.D("SERIALIZEDEPUB", "startFrontTaskInternal IDLE ");
                pauseAllBackgroundTasks();
                if (observer2 != null) {
                    frontTask.addObserver(observer2);
                }
                frontTask.markRunning();
            } else if (frontTask.getState() == 3) {
                LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal CANCELED ");
                APP.hideProgressDialog();
                frontTask.deleteObservers();
                frontTask = null;
            } else if (frontTask.getState() == 1) {
                LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal RUNNING:: " + frontTask.getTaskKey());
            }
        } else {
            LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal mfrontReadOrderTask == null ");
        }
    }

    public void postStartFrontTask(final TaskObserver observer2) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                startFrontTaskInternal(observer2);
            }
        });
    }

    //添加后台任务
    public void addAndStartBackgroundTask(ReadOrderTask task) {
        if (task == null || StringUtil.isEmptyNull(task.getTaskKey())) {
            return;
        }
        // The add and the start are requested in this order; if the key was already registered,
        // the add is skipped and the start acts on the task already stored under that key, not on
        // this object.
        addBackgroundTask(task);
        startBackgroundTask(task.getTaskKey());
    }

    public void addBackgroundTask(final ReadOrderTask task) {
        if (task == null || StringUtil.isEmptyNull(task.getTaskKey())) {
            return;
        }
        // This check reads backgroundTasks from the calling thread; addBackgroundTaskInternal
        // checks again on the main thread, against started keys as well.
        if (hasBackgroundTask(task)) {
            return;
        }
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                addBackgroundTaskInternal(task);
            }
        });
    }

    private boolean hasBackgroundTask(ReadOrderTask task) {
        if (task == null || task.getTaskKey() == null) {
            throw new RuntimeException("ReadOrderTask or key can not be null");
        }
        String key = task.getTaskKey();
        return backgroundTasks.containsKey(key);
    }

    private void addBackgroundTaskInternal(ReadOrderTask task) {

        if (null == task || null == task.getTaskKey()) {
            return;
        }
        // When the front task has the same key, markDone is called on the given task and frontTask
        // is cleared, so the key goes on only as a background entry.
        if (null != frontTask && frontTask.getTaskKey().equals(task.getTaskKey())) {
            // 前台任务与后台任务相同
            LOG.E("SERIALIZEDEPUB", "addBackgroundTaskInternal equals frontReadOrderTask");
            task.markDone();
            frontTask = null;
        }
        // A key already registered or started keeps its first task object, and the new one is
        // ignored.
        if (!backgroundTasks.containsKey(task.getTaskKey())
                && !executedBackgroundTasks.containsKey(task.getTaskKey())) {
            LOG.D("SERIALIZEDEPUB", "addBackgroundTaskInternal");
            backgroundTasks.put(task.getTaskKey(), task);
        }
    }

    public void setFrontTask(final ReadOrderTask task) {
        if (task == null || StringUtil.isEmptyNull(task.getTaskKey())) {
            return;
        }
        // Repeating a call with the current front key does not replace the front task, so a front
        // request in flight is not cancelled by it.
        if (isFrontTask(task)) {
            LOG.D("SERIALIZEDEPUB", "setFrontTask  hasFrontTask::" + task.getTaskKey());
            return;
        }
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setFrontTaskInner(task);
            }
        });
    }

    /**
     * @param max 限制后台任务
     */
    protected void setMaxBackgroundTasks(int max) {
        // Example: 0 or -3 leaves the value unchanged, 3 sets 3, and 8 is clamped to 5.
        if (max <= 0) {
            return;
        }
        this.maxBackgroundTasks = max;
        if (max > MAX_TASK_COUNT) {
            this.maxBackgroundTasks = MAX_TASK_COUNT;
        }

    }

    // 取消一个前台
    public void cancelFrontTask() {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cancelFrontTaskInternal();
            }
        });
    }

    private void cancelFrontTaskInternal() {
        // Tasks already in state 3 are skipped, so this path cancels and announces a task at most
        // once.
        if (frontTask != null && frontTask.getState() != 3) {
            LOG.D("SERIALIZEDEPUB","cancelFrontTaskInternal");
            frontTask.markCancelled();
            // markCancelled can notify observers, and the front observer from setFrontTaskInner
            // then sets frontTask to null, hence the second check.
            if (frontTask != null) {
                frontTask.setChanged();
                // Observers receive the key with cancel appended, so key abc gives abccancel.
                frontTask.notifyObserversWith(frontTask.getTaskKey() + "cancel");
            }
            APP.sendEmptyMessage(920004);
        } else {
            LOG.E("SERIALIZEDEPUB", "cancelFrontTaskInternal  fail");
        }
    }

    // 根据key取消任务
    public void cancelTask(final String key) {
        if (StringUtil.isEmptyNull(key)) {
            return;
        }
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cancelTaskInternal(key);
            }
        });
    }

    private void cancelTaskInternal(String key) {
        if (StringUtil.isEmptyNull(key)) {
            return;
        }
        // A front match goes through cancelFrontTask and so through runOnMainThread again.
        if (frontTask != null && frontTask.getTaskKey().equals(key)) {
            LOG.D("SERIALIZEDEPUB", "cancelTaskInternal cancelFrontTask");
            cancelFrontTask();
        } else if (backgroundTasks != null && backgroundTasks.containsKey(key)) {
            ReadOrderTask task = backgroundTasks.get(key);
            // Observers are deleted before markCancelled so the cleanup observer does not run, and
            // both maps are cleared here instead; tasks already in state 3 stay registered until
            // resumeAllBackgroundTasksInternal drops them.
            if (task != null && task.getState() != 3) {
                LOG.D("SERIALIZEDEPUB", "cancelTaskInternal cancelBackgroundTask");
                task.deleteObservers();
                task.markCancelled();
                backgroundTasks.remove(key);
                executedBackgroundTasks.remove(key);
            }
        }
    }

    // 取消任务
    public void autoCancelAllBackgroundTasks(final int bookId) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Matching uses getBookId, so for FeeTask a URL without a parseable bid gives 0,
                // and bookId 0 cancels every such task; matches are collected first because the
                // cancel loop removes entries from backgroundTasks.
                if (backgroundTasks != null && backgroundTasks.size() > 0) {
                    ArrayList<ReadOrderTask> cancelPendingBackgroundTasks = null;
                    for (ReadOrderTask task : backgroundTasks.values()) {
                        if (task.getBookId() == bookId) {
                            if (cancelPendingBackgroundTasks == null) {
                                cancelPendingBackgroundTasks = new ArrayList<ReadOrderTask>();
                            }
                            cancelPendingBackgroundTasks.add(task);
                        }
                    }
                    if (cancelPendingBackgroundTasks != null) {
                        for (ReadOrderTask task : cancelPendingBackgroundTasks) {
                            LOG.D("SERIALIZEDEPUB", "cancelAllBackgroundTask CANCELED::" + task.getTaskKey());
                            task.deleteObservers();
                            task.markCancelled();
                            executedBackgroundTasks.remove(task.getTaskKey());
                            backgroundTasks.remove(task.getTaskKey());
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread, unlike the other mutators, and only forgets the task: it is not
     * cancelled or paused, and all of its observers, the callers' included, are removed.
     */
    public void removeTask(ReadOrderTask task) {
        if (task == null || StringUtil.isEmptyNull(task.getTaskKey())) {
            return;
        }
        task.deleteObservers();
        executedBackgroundTasks.remove(task.getTaskKey());
        backgroundTasks.remove(task.getTaskKey());
    }

    public int getMaxBackgroundTasks() {
        return maxBackgroundTasks;
    }

    public SerializedEpubDownloadManager getHelper() {
        // Created on the first call and reused afterwards.
        if (helper == null) {
            helper = new SerializedEpubDownloadManager();
        }
        return helper;
    }

    public ReadOrderTask getTask(String key) {
        if (StringUtil.isEmptyNull(key)) {
            return null;
        }
        // When the front slot and the background map hold the same key, the front task is
        // returned.
        if (frontTask != null && frontTask.getTaskKey().equals(key)) {
            return frontTask;
        }
        if (backgroundTasks != null) {
            return backgroundTasks.get(key);
        }
        return null;
    }

    public boolean hasTask(String key) {
        if (StringUtil.isEmptyNull(key)) {
            return false;
        }
        if (frontTask != null && frontTask.getTaskKey().equals(key)) {
            return true;
        }
        if (backgroundTasks != null && backgroundTasks.containsKey(key)) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for a null or empty key, or for a key that is neither front nor registered in the
     * background map.
     */
    public int getTaskState(String key) {
        AbstractTask task = getTask(key);
        if (task != null) {
            return task.getState();
        }
        return -1;
    }

}

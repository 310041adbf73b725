/*
 * Keeps one foreground download task and any number of background tasks, all keyed by getKey(), in
 * a single shared instance. Most public calls check their input and then hand the real work to the
 * application's post. The *Internal methods that read and change frontTask and the two maps
 * therefore run as later steps, not on the caller's stack. setFrontTask installs a foreground task
 * and runStartFrontTask starts it after pausing running background tasks; when the foreground task
 * notifies, its observer clears it and resumes paused or idle background tasks. The status codes
 * used throughout are 0 idle, 1 running, 2 paused and 3 canceled, as the inline comments mark
 * them.
 */
package com.dorvadex.ddRead.order;

import android.os.Handler;
import android.os.Looper;
import androidx.collection.ArrayMap;

import com.dorvadex.ddRead.task.ObservableTask;
import com.dorvadex.ddRead.task.TaskCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;
import java.util.Iterator;

/*******************************************************************************
 * 类名称：ReadOrderTaskManager
 * 描述：独立模块-任务分发管理
 *      管理多个后台任务 + 1个前台任务
 ******************************************************************************/
public final class ReadOrderTaskManager {

    /**
     * Upper bound for setThreadCount; larger requests are clamped to this value.
     */
    private final static int MAX_THREAD_COUNT = 5;
    /**
     * Download thread count, starting at 1. It changes only through setThreadCount, which keeps it
     * between 1 and MAX_THREAD_COUNT, and is read back through getThreadCount.
     */
    private int threadCount = 1;
    /**
     * setFrontTaskInternal replaces it and cancels the previous one. It is set back to null by its
     * own observer, by the canceled branch of startFrontTaskInternal, or when the same key is
     * queued as a background task.
     */
    private DispatchTask frontTask; // 前台进度第一优先级的任务，一个时刻只允许一个任务在执行
    /**
     * Queued background tasks by key. A started task stays here too, so a running background task
     * sits in both maps.
     */
    private ArrayMap<String, DispatchTask> backgroundTasks = new ArrayMap<>(); // 后台任务，可多个任务同时执行
    /**
     * Filled only by startBackgroundTaskInternal with tasks taken from backgroundTasks; its key
     * check there stops the same key from being started twice.
     */
    private ArrayMap<String, DispatchTask> runningBackgroundTasks = new ArrayMap<>(); // 正在执行的任务
    private SerializedEpubHelper serializedEpubHelper;

    /*****************************************************************************
     * 外观模式
     ****************************************************************************/
    private ReadOrderTaskManager() {
    }

    /**
     * Holder idiom: the instance is built when this nested class is first loaded, which the JVM
     * does once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final ReadOrderTaskManager INSTANCE = new ReadOrderTaskManager();
    }

    public static ReadOrderTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /*****************************************************************************
     * 外部调用,添加后台下载任务任务
     ****************************************************************************/
    public void addBackgroundTask(final DispatchTask readOrderTask) {
        // The empty-key test comes first, so hasBackgroundTask never sees a null key and throws.
        // The duplicate check reads only backgroundTasks, and it does so on the caller's side
        // before posting.
        if (readOrderTask == null
                || STR.isEmpty(readOrderTask.getKey())
                || hasBackgroundTask(readOrderTask)) {
            return;
        }
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                addBackgroundTaskInternal(readOrderTask);
            }
        });
    }

    private void addBackgroundTaskInternal(DispatchTask readOrderTask) {
        if (readOrderTask == null
                || readOrderTask.getKey() == null) {
            return;
        }
        // Queuing the current front key pauses the passed task and empties the front slot without
        // canceling or detaching the old front task. Its observer does not run, so background
        // tasks are not resumed here.
        if (frontTask != null && frontTask.getKey().equals(readOrderTask.getKey())) {
            LOG.E("SERIALIZEDEPUB", "addBackgroundTaskInternal equals frontReadOrderTask");
            readOrderTask.pause(); // 自动暂停任务
            frontTask = null;
        }
        // Checked again because the pre-check only covered backgroundTasks. For a key that is
        // already queued or running, the existing task object is kept and the new one is dropped.
        if (!backgroundTasks.containsKey(readOrderTask.getKey())
                && !runningBackgroundTasks.containsKey(readOrderTask.getKey())) {
            LOG.D("SERIALIZEDEPUB", "addBackgroundTaskInternal");
            backgroundTasks.put(readOrderTask.getKey(), readOrderTask); //添加任务到列表
        }
    }

    /*****************************************************************************
     * 外部调用，启动前台正在下载任务
     ****************************************************************************/
    public void runStartFrontTask(final TaskCallback callback) {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startFrontTaskInternal(callback);
            }
        });
    }

    /**
     * Acts on whatever frontTask holds when this posted step runs; startFrontTask relies on
     * setFrontTask having posted its install first.
     */
    private void startFrontTaskInternal(TaskCallback callback) {
        if (frontTask == null) {
            LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal mfrontReadOrderTask == null ");
            return;
        }
        // For paused or idle tasks, background work is paused and the callback attached before
        // resume or start, so the callback is in place before the task can report. An already
        // running task gets no callback.
        if (frontTask.getStatus() == 2) { // 已暂停
            LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal PAUSED ");
            pauseAllBackgroundTasks(); //暂停当前所有后台任务
            if (callback != null) {
                frontTask.addCallback(callback);// notify会让cancelTask 任务。所以这里绑定不关联任务的callback
            }
            frontTask.resume(); // 启动前台任务
        } else if (frontTask.getStatus() == 0) { // 未启动
            LOG.D("SERIALIZEDEPUB", "startFrontTaskInternal IDLE ");
            pauseAllBackgroundTasks(); //暂停当前所有后台任务
            if (callback != null) {
                frontTask.addCallback(callback);// notify会让cancelTask 任务。所以这里绑定不关联任务的callback
            }
            frontTask.start(); // 启动前台任务
        } else if (frontTask.getStatus() == 3) { // 已取消
            LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal CANCELED ");
            // A canceled front task is discarded: the dialog is hidden, observers are removed and
            // the slot is emptied, but background tasks are not resumed on this path.
            APP.hideProgressDialog();
            frontTask.deleteObservers();// 删除多线程任务
            frontTask = null;
        } else if (frontTask.getStatus() == 1) { // 正在执行
            LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal RUNNING:: " + frontTask.getKey());
        }
    }

    /**
     * The pause is posted as a separate step rather than done inline in startFrontTaskInternal.
     */
    private void pauseAllBackgroundTasks() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pauseAllBackgroundTasksInternal();
            }
        });
    }

    private void pauseAllBackgroundTasksInternal() {
        if (backgroundTasks == null) {
            return;
        }
        LOG.D("SERIALIZEDEPUB", "pauseAllBackgroundTaskInternal");
        // Running tasks are gathered first and paused after the loop, so any map change a pause()
        // call sets off cannot disturb this iterator. Idle and paused tasks are left as they are.
        Iterator<DispatchTask> iterator = backgroundTasks.values().iterator();
        ArrayList<DispatchTask> pauseTasks = null;
        while (iterator.hasNext()) {
            DispatchTask readOrderTask = iterator.next();
            if (readOrderTask == null) {
                continue;
            }
            if (readOrderTask.getStatus() == 1) { // 正在执行
                if (pauseTasks == null) {
                    pauseTasks = new ArrayList<>();
                }
                pauseTasks.add(readOrderTask);
            }
        }
        if (pauseTasks != null) {
            for (DispatchTask exitackgroundTask : pauseTasks) {
                exitackgroundTask.pause();
            }
        }
    }

    /*****************************************************************************
     * 外部调用,插队高优先级任务
     ****************************************************************************/
    public void setFrontTask(final DispatchTask task) {
        if (task == null || STR.isEmpty(task.getKey())) {
            return;
        }
        // isFrontTask throws on a null key, which the check above has already ruled out. Asking
        // again for the current front key returns here, but startFrontTask still posts a start,
        // which resumes that task if it is paused.
        if (isFrontTask(task)) {           //相同任务不用重复执行
            LOG.D("SERIALIZEDEPUB", "setFrontTask  hasFrontTask::" + task.getKey());
            return;
        }
        IreaderApplication.getInstance().post(new Runnable() {//主要是为了保证不同时间有先后问题
            @Override
            public void run() {
                setFrontTaskInternal(task);
            }
        });
    }

    private void setFrontTaskInternal(DispatchTask readOrderTask) {
        // A running background task with the same key is canceled and removed from both maps
        // through cancelTaskInternal. A queued, unstarted one is only removed, so the key does not
        // stay in both the front slot and the background maps.
        if (runningBackgroundTasks.containsKey(readOrderTask.getKey())) {
            LOG.E("SERIALIZEDEPUB", "setFrontTaskInner mHasExcuteBackgroundReadOrderTasks containsKey::" + readOrderTask.getKey());
            cancelTaskInternal(readOrderTask.getKey());// 不管在什么状态都删除
        } else if (backgroundTasks.containsKey(readOrderTask.getKey())) {
            LOG.E("SERIALIZEDEPUB", "setFrontTaskInner mBackgroundReadOrderTasks containsKey::" + readOrderTask.getKey());
            backgroundTasks.remove(readOrderTask.getKey());
        }
        if (frontTask != null) {
            LOG.E("SERIALIZEDEPUB", "setFrontTaskInner mfrontReadOrderTask != null ");
            // The previous front task is detached before cancel(), so its observer cannot clear
            // the slot and resume background tasks in the middle of the swap.
            frontTask.deleteObservers(); // 不管在什么状态都删除
            frontTask.cancel();
            frontTask = null;
        }
        frontTask = readOrderTask;
        frontTask.addObserver(new TaskCallback() {
            @Override
            public void update(ObservableTask oTask, boolean isStop, Object obj) {
                // Runs on any update from the task, whatever isStop says. The identity check lets
                // only the current front task clear the slot and trigger resumeAllBackgroundTasks.
                if (frontTask != null && frontTask == oTask) {
                    frontTask.deleteObservers();// 不管在什么状态都删除
                    frontTask = null;
                    resumeAllBackgroundTasks(); //重启所有的后台任务
                }
            }
        });
    }

    /*****************************************************************************
     * 重启任务
     ****************************************************************************/
    private void resumeAllBackgroundTasks() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                resumeAllBackgroundTasksInternal();
            }
        });
    }

    /**
     * Running tasks (status 1) are left alone. Paused ones are resumed and idle ones started on
     * the main looper, and canceled ones are purged from both maps after the loop.
     */
    private void resumeAllBackgroundTasksInternal() {
        ArrayList<DispatchTask> canceledTask = null;
        Iterator<DispatchTask> iterator = backgroundTasks.values().iterator();
        while (iterator.hasNext()) {
            final DispatchTask task = iterator.next();
            LOG.D("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal");
            if (task != null) {
                final int taskStatus = task.getStatus();
                if (taskStatus == 2) { //重启暂停的任务
                    LOG.E("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal PAUSED::" + task.getKey());
                    // Observer registration and resume happen later on the main thread, so the
                    // status read above may be stale by then. These tasks are not put into
                    // runningBackgroundTasks; their observer drops them from both maps on any
                    // update.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            //保证这里是UI 线程
                            task.addObserver(new TaskCallback() {
                                @Override
                                public void update(ObservableTask o, boolean isStop, Object obj) {
                                    DispatchTask rTask = (DispatchTask) o;
                                    rTask.deleteObservers();//不管什么状态都删除任务
                                    runningBackgroundTasks.remove(rTask.getKey());
                                    backgroundTasks.remove(rTask.getKey());
                                }
                            });
                            task.resume(); // 启动后台任务的线程
                        }
                    });
                } else if (taskStatus == 0) { //重启未启动的任务
                    LOG.D("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal IDLE::" + task.getKey());
                    // Same as the paused branch, but calls start() for a task that never ran.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            //保证这里是UI 线程
                            task.addObserver(new TaskCallback() {
                                @Override
                                public void update(ObservableTask o, boolean isStop, Object obj) {
                                    DispatchTask rTask = (DispatchTask) o;
                                    rTask.deleteObservers();//不管什么状态都删除任务
                                    runningBackgroundTasks.remove(rTask.getKey());
                                    backgroundTasks.remove(rTask.getKey());
                                }
                            });
                            task.start(); // 启动后台任务的线程
                        }
                    });
                } else if (taskStatus == 3) { // 已取消的任务
                    if (canceledTask == null) {
                        canceledTask = new ArrayList<>();
                    }
                    canceledTask.add(task);
                }
            }
        }
        // Canceled entries are removed only after iteration ends, because removing them inside the
        // loop would disturb the values() iterator.
        if (canceledTask != null) {
            for (DispatchTask readOrderTask : canceledTask) {
                LOG.E("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal CANCELED::" + readOrderTask.getKey());
                readOrderTask.deleteObservers();
                runningBackgroundTasks.remove(readOrderTask.getKey());
                backgroundTasks.remove(readOrderTask.getKey());
            }
        }
    }

    /*****************************************************************************
     * 启动后台下载任务
     ****************************************************************************/
    private void startBackgroundTask(final String key) {
        if (STR.isEmpty(key)) {
            return;
        }
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startBackgroundTaskInternal(key);
            }
        });

    }

    private void startBackgroundTaskInternal(final String key) {

        // No background task starts while the front task is running (status 1), and a request
        // refused here is not retried. A key already in runningBackgroundTasks is ignored.
        if ((frontTask != null && frontTask.getStatus() == 1) || STR.isEmpty(key)) {
            LOG.E("SERIALIZEDEPUB", "startBackgroundTaskInternal fail");
            return;
        }
        if (runningBackgroundTasks.containsKey(key)) { //重复添加该任务
            return;
        }
        // The task is looked up by key, so it must already be queued; addAndStartBackgroundTask
        // posts its add before this step.
        final DispatchTask task = backgroundTasks.get(key);
        if (task == null || task.getStatus() == 1) {
            LOG.E("SERIALIZEDEPUB", "startBackgroundTaskInternal fail");
            return;
        }
        // The task is marked as running before start(), so a second start request for the key
        // returns early. Its observer removes it from both maps on the first update.
        runningBackgroundTasks.put(key, task); // 放到正在执行任务列表
        task.addObserver(new TaskCallback() {
            @Override
            public void update(ObservableTask o, boolean isStop, Object obj) {
                if (task != null && task == o) {
                    task.deleteObservers();//不管什么状态都删除任务
                    runningBackgroundTasks.remove(key);
                    backgroundTasks.remove(key);
                }
            }
        });
        LOG.D("SERIALIZEDEPUB", "startBackgroundTaskInternal");
        task.start();
    }

    /*****************************************************************************
     * 以下为对后台任务的管理方法
     ****************************************************************************/
    public void addAndStartBackgroundTask(final DispatchTask task) {
        if (task == null || STR.isEmpty(task.getKey())) {
            return;
        }
        // Both calls post, the add first and then the start. If the key is already queued, the add
        // is skipped and the start acts on the task already stored under that key.
        addBackgroundTask(task);
        startBackgroundTask(task.getKey());
    }

    /****************
     * 取消前台下载任务
     ****************/
    public void cancelFrontTask() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                cancelFrontTaskInternal();
            }
        });
    }

    private void cancelFrontTaskInternal() {
        // Nothing happens if there is no front task or it is already canceled.
        if (frontTask == null || frontTask.getStatus() == 3) {
            LOG.E("SERIALIZEDEPUB", "cancelFrontTaskInternal  fail");
            return;
        }
        LOG.D("SERIALIZEDEPUB", "cancelFrontTaskInternal");
        frontTask.cancel();
        // After cancel(), observers are told explicitly with the key plus "cancel", so the
        // observer set in setFrontTaskInternal clears the slot and resumes background tasks.
        // frontTask is tested again, so the notify is skipped if the slot was emptied during
        // cancel().
        if (frontTask != null) {
            frontTask.setChanged();
            frontTask.notifyObservers(frontTask.getKey() + "cancel");
        }
        // Message 920004 is sent through APP after each cancel that gets this far.
        APP.sendEmptyMessage(920004);
    }

    /****************
     * 取消后台下载任务
     ****************/
    public void cancelTask(final String key) {
        if (STR.isEmpty(key)) {
            return;
        }
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                cancelTaskInternal(key);
            }
        });
    }

    private void cancelTaskInternal(String key) {
        if (!STR.isEmpty(key)) {
            // A front-task key goes through cancelFrontTask, which posts again, so the front
            // cancel happens in a later step.
            if (frontTask != null && frontTask.getKey().equals(key)) { //取消前台正在下载的任务
                LOG.D("SERIALIZEDEPUB", "cancelTaskInternal cancelFrontTask");
                cancelFrontTask();
            } else if (backgroundTasks != null && backgroundTasks.containsKey(key)) { //取消后台正在下载的任务
                DispatchTask readOrderTask = backgroundTasks.get(key);
                // An entry that is already canceled is left in the maps here;
                // resumeAllBackgroundTasksInternal purges such entries later.
                if (readOrderTask == null || readOrderTask.getStatus() == 3) {
                    return;
                }
                LOG.D("SERIALIZEDEPUB", "cancelTaskInternal cancelBackgroundTask");
                // Observers are removed before cancel(), so the task's own removal observer does
                // not fire; the maps are cleared directly instead.
                readOrderTask.deleteObservers();
                readOrderTask.cancel();
                backgroundTasks.remove(key);
                runningBackgroundTasks.remove(key);
            }
        }
    }

    /****************
     * 取消所有指定类型的后台下载任务
     ****************/
    public void cancelBackgroundTasks(final int taskStatus) {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (backgroundTasks == null || backgroundTasks.size() <= 0) {
                    return;
                }
                Iterator<DispatchTask> iterator = backgroundTasks.values().iterator();
                ArrayList<DispatchTask> cancelTasks = null;
                while (iterator.hasNext()) {
                    DispatchTask readOrderTask = iterator.next();
                    // Matches on getTaskType(), not getStatus(), comparing each queued task's type
                    // to the argument. Only background tasks are affected, never frontTask.
                    if (readOrderTask.getTaskType() == taskStatus) {
                        if (cancelTasks == null) {
                            cancelTasks = new ArrayList<>();
                        }
                        cancelTasks.add(readOrderTask);
                    }
                }
                // Matching tasks are collected first and only then detached, canceled and removed
                // from both maps, so the iterator is not disturbed.
                if (cancelTasks != null) {
                    for (DispatchTask cancelTask : cancelTasks) {
                        LOG.D("SERIALIZEDEPUB", "cancelAllBackgroundTask CANCELED::" + cancelTask.getKey());
                        cancelTask.deleteObservers();
                        cancelTask.cancel();
                        runningBackgroundTasks.remove(cancelTask.getKey());
                        backgroundTasks.remove(cancelTask.getKey());
                    }
                }
            }
        });
    }

    /*****************************************************************************
     * 以下为对外提供信息的方法
     ****************************************************************************/

    /*****************************************************************************
     * 获取当前队列中此任务的状态
     ****************************************************************************/
    public int getTaskState(String key) {
        // Returns the task's status code, or -1 when the key matches neither the front task nor a
        // queued background task; an empty key also gives -1.
        DispatchTask readOrderTask = getTask(key);
        if (readOrderTask != null) {
            return readOrderTask.getStatus();
        }
        return -1;
    }

    public DispatchTask getTask(String key) {
        if (STR.isEmpty(key)) {
            return null;
        }
        // The front task wins when its key also appears in backgroundTasks. These reads run on the
        // caller's thread without posting, so they reflect only the steps already run.
        if (frontTask != null && frontTask.getKey().equals(key)) {
            return frontTask;
        } else if (backgroundTasks != null) {
            return backgroundTasks.get(key);
        }
        return null;
    }

    public boolean hasTask(String key) {
        if (STR.isEmpty(key)) {
            return false;
        }
        // Same lookup order as getTask: the front key first, then backgroundTasks.
        if (frontTask != null && frontTask.getKey().equals(key)) {
            return true;
        } else if (backgroundTasks != null) {
            return backgroundTasks.containsKey(key);
        }
        return false;
    }

    /*****************************************************************************
     * 以下为外部对分发一些辅助调用，比如大量删除任务，如果在循环中删除，可能会
     * 导致数据错乱
     ****************************************************************************/
    public void removeTask(final DispatchTask readOrderTask) {
        if (readOrderTask == null || STR.isEmpty(readOrderTask.getKey())) {
            return;
        }
        // Unlike the other mutators, this runs at once on the caller's thread without posting. It
        // neither cancels the task nor touches frontTask; it only detaches observers and drops the
        // key from both maps.
        readOrderTask.deleteObservers();
        runningBackgroundTasks.remove(readOrderTask.getKey());
        backgroundTasks.remove(readOrderTask.getKey());
    }

    private boolean isFrontTask(DispatchTask readOrderTask) {
        // Throws instead of returning false for a null task or key; callers check the key before
        // calling.
        if (readOrderTask == null || readOrderTask.getKey() == null) {
            throw new RuntimeException("ReadOrderTask or key can not be null");
        }
        String key = readOrderTask.getKey();
        return frontTask != null && key.equals(frontTask.getKey());
    }

    private boolean hasBackgroundTask(DispatchTask readOrderTask) {
        // Looks only at backgroundTasks, not runningBackgroundTasks, and throws on a null task or
        // key.
        if (readOrderTask == null || readOrderTask.getKey() == null) {
            throw new RuntimeException("ReadOrderTask or key can not be null");
        }
        String key = readOrderTask.getKey();
        return backgroundTasks.containsKey(key);
    }

    /**
     * 设置下载线程数量
     */
    protected void setThreadCount(int count) {
        // Zero or negative counts are ignored and larger ones clamped: 8 becomes 5, while 3 stays
        // 3.
        if (count <= 0) {
            return;
        }
        threadCount = count;
        if (threadCount > MAX_THREAD_COUNT) {
            threadCount = MAX_THREAD_COUNT;
        }
    }

    public int getThreadCount() {
        return threadCount;
    }

    public SerializedEpubHelper getSerializedEpubHelper() {
        // Created on the first call and reused afterwards.
        if (serializedEpubHelper == null) {
            serializedEpubHelper = new SerializedEpubHelper();
        }
        return serializedEpubHelper;
    }

    /*****************************************************************************
     * 以下为开放出去的方法
     ****************************************************************************/
    public void startFrontTask(final DispatchTask task) {
        if (task == null || STR.isEmpty(task.getKey())) {
            return;
        }
        // setFrontTask posts the install before runStartFrontTask posts the start, so the start
        // step sees the new front task. A null callback means nothing extra is attached.
        setFrontTask(task);
        runStartFrontTask(null);
    }

    public void startFrontTaskWithCallback(final DispatchTask task, TaskCallback callback) {
        if (task == null || STR.isEmpty(task.getKey())) {
            // An invalid task is reported through PluginRely, with a message saying whether the
            // task or its key was missing, and then ignored.
            if (task == null) {
                PluginRely.reportCustomErr("开书：startFrontTask task==null", "keyEvent");
            } else {
                PluginRely.reportCustomErr("开书：startFrontTask STR.isEmptyNull(task.getKey())", "keyEvent");
            }
            return;
        }
        setFrontTask(task);
        // The callback is attached only if the front task is idle or paused when the start step
        // runs.
        runStartFrontTask(callback);
    }

}

/*
 * Keeps a queue of audio chapter downloads, keyed by each chapter's target file path, and runs one
 * task at a time. Single-chapter requests go through feeWithCheckNetwork and feeCallback, and
 * multi-chapter requests go through multiFeeWithCheckNetwork and batchCallback. Both ask a
 * DownloadLogic processor for the chapter media before turning the reply into a waiting
 * DownloadTask. startNextTask then picks the first waiting task in insertion order, and
 * taskListener feeds completion, progress, errors and file size back into the map, the
 * DownloadTaskDao rows and the registered observers. taskMap is both the shared state and the
 * lock. Its integer download statuses follow the mapping in getDownloadStatus: 1 run, 3 wait, 0 or
 * 2 stop, -1 error, 4 finish, -2 default, 8 fee loading.
 */
package com.torbedor.iReader.core.download.logic;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;

import audio.fee.AudioDownloadInfo;
import callback.ActionCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BatchDownloaderManager
{
    private static final String TAG = "BatchDownloaderManager";

    /**
     * Compared with Device.getNetType(): the invalid value aborts every network-checked entry
     * point with a toast, and only the Wi-Fi value skips the choice between posting to the main
     * handler and calling directly.
     */
    public static final int NET_TYPE_INVALID = -1;
    public static final int NET_TYPE_WIFI = 3;
    /**
     * While false, non-Wi-Fi requests are posted to the main handler and run later rather than on
     * the calling thread.
     */
    static boolean postToMainThread = false;

    /**
     * Insertion-ordered, so the earliest waiting task is the one startNextTask picks; every read
     * and write of it is guarded by synchronizing on this map.
     */
    private final Map<String, DownloadTask> taskMap;
    /**
     * Plain HashSet iterated without a lock, so observers should be added and removed on the same
     * thread that fires notifications.
     */
    private Set<PluginRely.OnDownloadStateChangedListener> downloadObservers;
    private Set<BatchDownloaderManager.EnqueueObserver> enqueueObservers;
    /**
     * Book and chapter names recorded by feeWithCheckNetwork under the chapter file path, so
     * feeCallback can rebuild a task that is not yet in taskMap.
     */
    private Map<String, Pair<String, String>> taskNames;
    /**
     * Chapters waiting for the batch reply in batchCallback; cleared after every reply except a
     * successful one with a null payload.
     */
    private List<ChapterBean> pendingChapters;

    /**
     * The task startNextTask last chose; it blocks further starts only while its status is 1.
     */
    private DownloadTask runningTask;

    /**
     * Receives the single-chapter processor reply; the reply's retryCount is passed wherever the
     * task key builder expects the type, and its first chapter id, or 0 without a list, picks the
     * task.
     */
    private ActionCallback<AudioDownloadInfo> feeCallback = new ActionCallback<AudioDownloadInfo>()
    {
        @Override
        public void onActionFailed(AudioDownloadInfo data)
        {
            onTaskError(data.bookId, data.chapterIds != null ? data.chapterIds.get(0) : 0, data.retryCount, data.error);
        }

        @Override
        public void onActionSuccess(AudioDownloadInfo data)
        {
            // Any exception here is logged and swallowed, so a bad reply leaves the task in its
            // previous state.
            try
            {
                int chapterId = data.chapterIds != null ? data.chapterIds.get(0) : 0;
                String path = buildTaskKey(data.bookId, chapterId, data.retryCount);
                synchronized (taskMap)
                {
                    DownloadTask task = taskMap.get(path);
                    // Without a known task and without chapter ids there is nothing to rebuild,
                    // which also guarantees chapterIds is non-null when the task is rebuilt below.
                    if (task == null && data.chapterIds == null)
                    {
                        return;
                    }
                    // A task not yet queued is rebuilt from the names saved by feeWithCheckNetwork
                    // and enqueued without override, carrying the media URL and token from the
                    // reply.
                    if (task == null && taskNames.get(path) != null)
                    {
                        task = new DownloadTask(data.bookId, taskNames.get(path).first, data.chapterIds.get(0), taskNames.get(path).second, data.retryCount);
                        task.mDownloadInfo.downloadStatus = 3;//下载信息.下载状态 = 等待
                        task.mStatus = DownloadStatus.WAIT;
                        task.mMediaUrl = data.mediaUrl;
                        task.mMediaToken = data.token;
                        enqueueTask(task, false);
                    }
                    if (task == null)
                    {
                        return;
                    }
                    // Status 3 plus a media URL lets startNextTask start the real download instead
                    // of asking the processor again.
                    task.mDownloadInfo.downloadStatus = 3;
                    task.mStatus = DownloadStatus.WAIT;
                    task.mMediaUrl = data.mediaUrl;
                    task.mMediaToken = data.token;
                    notifyWaiting(task);
                    DownloadTaskDao.getInstance().update(task);
                    // The running task is restarted directly because startNextTask would return
                    // early if its status were still 1; otherwise the queue chooses the next
                    // waiting task.
                    if (task == runningTask)
                    {
                        task.start(taskListener);
                    }
                    else
                    {
                        startNextTask();
                    }
                }
            }
            catch (Exception e)
            {
                LOG.E(TAG, "onActionSuccess " + e.getMessage());
            }
        }

        // A cancelled payment marks the task as fee-loading (status 8) through onFeeCancelled and
        // lets the queue move on.
        @Override
        public void onActionCancel(AudioDownloadInfo data)
        {
            int taskId = data.chapterIds != null ? data.chapterIds.get(0) : 0;
            onFeeCancelled(data.bookId, taskId, data.retryCount);
        }
    };

    /**
     * Receives the batch processor reply for the chapters stored in pendingChapters by
     * multiFeeWithCheckNetwork.
     */
    private ActionCallback<AudioDownloadInfo> batchCallback = new ActionCallback<AudioDownloadInfo>()
    {
        @Override
        public void onActionFailed(AudioDownloadInfo data)
        {
            LOG.E(TAG, "onActionFailed");
            // Errors are reported under the fixed type 27, with the first returned chapter id, or
            // 0.
            onTaskError(data.bookId, data.chapterIds != null ? data.chapterIds.get(0) : 0, 27, data.error);
            pendingChapters.clear();
        }

        @Override
        public void onActionSuccess(AudioDownloadInfo data)
        {
            // Both broadcasts go out on every successful reply, even when no chapters are pending.
            sendQueryAssetBroadcast();
            sendAddBookshelfBroadcast();

            if (pendingChapters.isEmpty())
            {
                return;
            }

            if (data == null)
            {
                return;
            }

            if (data.chapterIds == null)
            {
                pendingChapters.clear();
                return;
            }

            List<DownloadTask> list = new ArrayList<>();
            // For example, with pending chapters 1, 2 and 3 and returned ids [1, 3], chapters 1
            // and 3 get canDownload, and each becomes a task only if its mCheckStatus is also 1. A
            // chapter already flagged canDownload keeps that flag even if it is not returned.
            for (ChapterBean chapter: pendingChapters)
            {
                // 标记返回的可下载章节
                for (Integer tmpCpt: data.chapterIds)
                {
                    int cpt = tmpCpt;
                    if (chapter.mChapterId == cpt)
                    {
                        chapter.canDownload = true;
                        break;
                    }
                }

                if (chapter.canDownload && chapter.mCheckStatus == 1)
                {
                    // The reply's retryCount is used as the task type, both in the constructor and
                    // again on the type field.
                    DownloadTask dtask = new DownloadTask(
                            chapter.mBookId, chapter.mBookName, chapter.mChapterId, chapter.mChapterName, data.retryCount);
                    dtask.type = data.retryCount;
                    list.add(dtask);
                }
            }
            // 提示信息
            if (null != data && !list.isEmpty())
            {
                // The toast wording depends on whether the book is set to auto-order in
                // SubscribeManager.
                if (SubscribeManager.isAutoOrder(data.bookId))
                {
                    PluginRely.showToast(R.string.response_download_fee_sync_added);
                }
                else
                {
                    PluginRely.showToast(R.string.response_download_task_added);
                }
            }

            pendingChapters.clear();

            // The built list goes through the same network check and enqueueTasks path as a
            // user-started batch; an empty list reaches enqueueTasks and triggers
            // onEnqueueSkipped.
            startDownloadListWithCheckNetwork(list);
        }

        @Override
        public void onActionCancel(AudioDownloadInfo data)
        {
            cancelFeeChapters(data.bookId, data.chapterIds, data.retryCount);
            pendingChapters.clear();
        }
    };

    /**
     * Bridges DownloadTask callbacks into the manager: onTaskAdded leads to removeCompletedTask,
     * onTaskRemoved to onTaskProgress, onTaskError to the manager's error handling, and
     * onTaskFinished to updateFileSize.
     */
    private DownloadCallback taskListener = new DownloadCallback()
    {

        @Override
        public void onTaskAdded(DownloadTask task)
        {
            removeCompletedTask(task);
        }

        @Override
        public void onTaskRemoved(DownloadTask task)
        {
            onTaskProgress(task);
        }

        @Override
        public void onTaskError(int bookId, int taskId, int type, Exception e)
        {
            BatchDownloaderManager.this.onTaskError(bookId, taskId, type, e);
        }

        @Override
        public void onTaskFinished(DownloadTask task)
        {
            updateFileSize(task);
        }
    };

    /**
     * Private so that instance() is the only way to get the shared manager.
     */
    private BatchDownloaderManager()
    {
        taskMap = new LinkedHashMap<String, DownloadTask>();
        downloadObservers = new HashSet<>();
        enqueueObservers = new HashSet<>();
        taskNames = new LinkedHashMap<>();
        pendingChapters = new ArrayList<>();
    }

    /**
     * Drops the task from the map and its DAO row, refreshes album info for the book, records the
     * book with the processor if it has no entry for this type, then moves the queue on.
     */
    private void removeCompletedTask(DownloadTask task)
    {
        synchronized (taskMap)
        {
            // The map is keyed by mMediaFilePath, the same value buildTaskKey produces from book,
            // chapter and type.
            taskMap.remove(task.mMediaFilePath);
        }
        // 更新有声专辑信息
        VoiceDownloadManager.getInstance().getFileManager(task.type).updateAlbumInfoAsync(String.valueOf(task.mBookId), new CompletionCallback()
        {

            @Override
            public void onComplete()
            {
                Set<PluginRely.OnDownloadStateChangedListener> observers = downloadObservers;
                for (PluginRely.OnDownloadStateChangedListener observer : observers)
                {
                    observer.onCompleted(task.mBookId, task.mChapterId);
                }
            }

            @Override
            public void onSuccess()
            {
                Set<PluginRely.OnDownloadStateChangedListener> observers = downloadObservers;
                for (PluginRely.OnDownloadStateChangedListener observer : observers)
                {
                    observer.onCompleted(task.mBookId, task.mChapterId);
                }

            }
        });
        // The album update is asynchronous, so observers may hear onCompleted after the row is
        // deleted and the next task has started.
        DownloadTaskDao.getInstance().delete(task);
        // Without a processor the book record step is skipped, but the queue still advances.
        if (task.getProcessor() != null)
        {
            if (!task.getProcessor().hasBook(task.mBookId, task.type))
            {
                task.getProcessor().insertBook(task.mBookId, task.mBookName, task.type, "");
            }
        }

        DownloadTaskDao.getInstance().delete(task);
        // 执行下一个
        startNextTask();
    }

    /**
     * Saves the task state and reports progress to every observer as DOWNLOAD_INFO.createProgress
     * of total and current size scaled by 100 and cast to int; tasks without download info are not
     * reported.
     */
    private void onTaskProgress(DownloadTask task)
    {
        DownloadTaskDao.getInstance().update(task);
        Set<PluginRely.OnDownloadStateChangedListener> observers = downloadObservers;
        for (PluginRely.OnDownloadStateChangedListener observer : observers)
        {
            DOWNLOAD_INFO info = task.mDownloadInfo;
            if (info != null)
            {
                observer.onProgressChanged(task.mBookId, task.mChapterId, (int) (DOWNLOAD_INFO.createProgress(info.fileTotalSize, info.fileCurrSize) * 100.0));
            }
        }
    }

    /**
     * With all set, the caller is stopping every task, so advancing the queue after each one is
     * skipped.
     */
    private void notifyStopped(DownloadTask task, boolean all)
    {
        Set<PluginRely.OnDownloadStateChangedListener> observers = downloadObservers;
        for (PluginRely.OnDownloadStateChangedListener observer : observers)
        {
            observer.onStop(task.mBookId, task.mChapterId);
        }

        if (!all)
        {
            startNextTask();
        }
    }

    private void notifyWaiting(DownloadTask task)
    {
        Set<PluginRely.OnDownloadStateChangedListener> observers = downloadObservers;
        for (PluginRely.OnDownloadStateChangedListener observer : observers)
        {
            observer.onWait(task.mBookId, task.mChapterId);
        }
    }

    /**
     * Marks the task as fee-loading (status 8) so startNextTask, which only picks status 3, passes
     * over it until it is enqueued again without override.
     */
    private void onFeeCancelled(int bookId, int chapterId, int type)
    {
        try
        {
            synchronized (taskMap)
            {
                String path = buildTaskKey(bookId, chapterId, type);
                DownloadTask task = taskMap.get(path);
                if (task != null)
                {
                    task.mDownloadInfo.downloadStatus = 8;
                    DownloadTaskDao.getInstance().update(task);
                }
            }

            // Observers are told even when no task matched the key, and the whole step is guarded
            // so a failure only gets logged.
            Set<PluginRely.OnDownloadStateChangedListener> observers = downloadObservers;
            for (PluginRely.OnDownloadStateChangedListener observer : observers)
            {
                observer.onCancelFee(bookId, chapterId);
            }
            startNextTask();
        }
        catch (Exception e)
        {
            LOG.E(TAG, "onFeeCancel " + e.getMessage());
        }
    }

    /**
     * Applies the same fee-loading mark as onFeeCancelled to each chapter of a batch reply.
     */
    private void cancelFeeChapters(int bookId, List<Integer> chapterIds, int type)
    {
        // A null id list returns before the queue is advanced.
        if (chapterIds == null)
        {
            return;
        }
        try
        {
            for (Integer chapterId: chapterIds)
            {
                int cpt = chapterId;
                String path = buildTaskKey(bookId, cpt, type);

                synchronized (taskMap)
                {
                    DownloadTask task = taskMap.get(path);
                    if (task != null)
                    {
                        task.mDownloadInfo.downloadStatus = 8;
                        DownloadTaskDao.getInstance().update(task);
                    }
                }

                Set<PluginRely.OnDownloadStateChangedListener> observers = downloadObservers;
                for (PluginRely.OnDownloadStateChangedListener observer : observers)
                {
                    observer.onCancelFee(bookId, cpt);
                }
            }
        }
        catch (Exception e)
        {
            LOG.E(TAG, "onFeeCancel " + e.getMessage());
        }
        // Runs once after all chapters, even if the loop failed part way and logged.
        startNextTask();
    }


    /**
     * Copies the total size once, and only while the stored size is still 0, so getDownloadPercent
     * and getDownloadProgress have a denominator.
     */
    private void updateFileSize(DownloadTask task)
    {
        synchronized (taskMap)
        {
            DownloadTask tk = taskMap.get(task.mMediaFilePath);
            if (tk != null && tk.mFileSize == 0)
            {
                tk.mFileSize = task.mDownloadInfo.fileTotalSize;
                DownloadTaskDao.getInstance().update(tk);
            }
        }
    }

    /**
     * Marks the matching task as error (status -1), tells observers, and advances the queue so one
     * failure does not stall the rest.
     */
    private void onTaskError(int bookId, int taskId, int type, Exception error)
    {
        synchronized (taskMap)
        {
            String path = buildTaskKey(bookId, taskId, type);
            DownloadTask task = taskMap.get(path);
            if (task != null)
            {
                task.mDownloadInfo.downloadStatus = -1;
                DownloadTaskDao.getInstance().update(task);
            }
        }

        Set<PluginRely.OnDownloadStateChangedListener> observers = downloadObservers;
        for (PluginRely.OnDownloadStateChangedListener observer : observers)
        {
            observer.onError(bookId, taskId, error);
        }
        startNextTask();
    }

    private void sendAddBookshelfBroadcast()
    {
        Intent intent = new Intent("action_batch_download_add_bookshelf");
        ActionManager.sendBroadcast(intent);
    }

    private void sendQueryAssetBroadcast()
    {
        Intent intent = new Intent("action_batch_download_query_asset");
        ActionManager.sendBroadcast(intent);
    }

    /**
     * Observers get onLoadTasker for each task that is about to be queued by enqueueTasks or
     * restartAllTasks.
     */
    private void notifyLoading(int bookId, int taskId, int type)
    {
        Set<PluginRely.OnDownloadStateChangedListener> observers = downloadObservers;
        for (PluginRely.OnDownloadStateChangedListener observer : observers)
        {
            observer.onLoadTasker(bookId, taskId);
        }

    }

    private void notifyStarted(DownloadTask task)
    {
        if (task == null)
        {
            return;
        }
        Set<PluginRely.OnDownloadStateChangedListener> observers = downloadObservers;
        for (PluginRely.OnDownloadStateChangedListener observer : observers)
        {
            observer.onStart(task.mBookId, task.mChapterId);
        }
    }

    /**
     * Returns true when a task with the same file path was already queued. A new task is stored
     * with status 3. An existing one is reset to 3 only when override is false and it is not
     * fee-loading (status 8); with override true its status is left unchanged.
     */
    private boolean enqueueTask(DownloadTask task, boolean override)
    {
        boolean exists = false;
        synchronized (taskMap)
        {
            if (!taskMap.containsKey(task.mMediaFilePath))
            {
                task.mDownloadInfo.downloadStatus = 3;
                taskMap.put(task.mMediaFilePath, task);
            }
            else
            {
                if (!override && taskMap.get(task.mMediaFilePath).mDownloadInfo.downloadStatus != 8)
                {
                    taskMap.get(task.mMediaFilePath).mDownloadInfo.downloadStatus = 3;
                }
                exists = true;
            }
        }
        // Observers hear onWait for the passed task even when the stored task kept a different
        // status.
        notifyWaiting(task);
        return exists;
    }

    /**
     * Returns the type of the first task in insertion order with this book and chapter, or -1 when
     * none matches.
     */
    private int findTaskType(int bookId, int taskId)
    {
        synchronized (taskMap)
        {
            for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet())
            {
                DownloadTask task = entry.getValue();
                if (task.mBookId == bookId && task.mChapterId == taskId)
                {
                    return task.type;
                }
            }
        }
        return -1;
    }

    /**
     * Re-queues every task in the map and then starts the next one; all is passed as enqueueTask's
     * override. With false, a stopped task (status 2) becomes waiting again, while fee-loading
     * ones (8) stay as they are.
     */
    private void restartAllTasks(boolean all)
    {
        if (Device.getNetType() == NET_TYPE_INVALID)
        {
            APP.showToast(R.string.reminder_update_fail);
            return;
        }
        synchronized (taskMap)
        {
            for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet())
            {
                DownloadTask task = entry.getValue();
                // Storage is checked before each task; when none is left the method returns before
                // startNextTask, so tasks already handled stay waiting without being started.
                long avail = StorageUtil.getAvailableSize(StorageUtil.getStorageDir());
                if (avail <= 0)
                {
                    APP.showToast(R.string.no_storage);
                    return;
                }
                notifyLoading(task.mBookId, task.mChapterId, task.type);
                enqueueTask(task, all);
            }
        }
        startNextTask();
    }

    /**
     * Defers the runnable to the application's main handler; it runs after this method returns,
     * not inside it.
     */
    private void postToHandler(Runnable r)
    {
        final boolean postSuccResult[] = new boolean[] { false };
        IreaderApplication.getInstance().getMainHandler()
                .post(new PostRunnable(postSuccResult, r));
    }

    /**
     * Sets the shared flag to true just before running the wrapped runnable.
     */
    private class PostRunnable implements Runnable
    {
        private boolean[] mPostSuccResult;

        private Runnable runnable;

        public PostRunnable(boolean[] postSuccessResult, Runnable r)
        {
            mPostSuccResult = postSuccessResult;
            runnable = r;
        }

        @Override
        public void run()
        {
            mPostSuccResult[0] = true;
            runnable.run();
        }
    }

    /**
     * @brief enqueueTasks
     * @note 批量下载任务入队，并开启连续下载状态
     * @param addList
     */
    private void enqueueTasks(List<DownloadTask> addList)
    {
        // Casts addList to ArrayList for the DAO insert, so callers must pass an ArrayList, as
        // every caller in this class does.
        if (addList == null)
        {
            return;
        }
        // Becomes true once at least one task was newly added rather than already present.
        boolean exist = false;
        for (DownloadTask task : addList)
        {
            // When storage runs out, the loop stops at that task: tasks already put in the map
            // stay there, but the DAO insert, startNextTask and observer callbacks are skipped.
            long avail = StorageUtil.getAvailableSize(StorageUtil.getStorageDir());
            if (avail <= 0)
            {
                APP.showToast(R.string.no_storage);
                return;
            }
            notifyLoading(task.mBookId, task.mChapterId, task.type);
            if (!enqueueTask(task, false))
            {
                exist = true;
            }
        }
        DownloadTaskDao.getInstance().insert((ArrayList<DownloadTask>) addList);
        startNextTask();
        // If nothing new was queued, observers get onEnqueueSkipped. Otherwise the default toast
        // appears only when no enqueue observer is registered.
        if (addList.isEmpty() || !exist)
        {
            for (BatchDownloaderManager.EnqueueObserver observer : enqueueObservers)
            {
                observer.onEnqueueSkipped(addList);
            }
        }
        else
        {
            if (enqueueObservers.isEmpty())
            {
                PluginRely.showToast(R.string.response_download_task_added);
            }
            else
            {
                for (BatchDownloaderManager.EnqueueObserver observer : enqueueObservers)
                {
                    observer.onEnqueueSuccess(addList);
                }
            }
        }

    }

    /**
     * Picks the one task to run and starts it; every path that finishes, fails, stops or cancels a
     * task calls this to keep the queue moving.
     */
    private void startNextTask()
    {
        synchronized (taskMap)
        {
            // 第一个任务在执行，直接返回
            if (runningTask != null && runningTask.mDownloadInfo.downloadStatus == 1)
            {
                return;
            }

            // runningTask is cleared and chosen under the lock, so concurrent callers are
            // serialized here.
            runningTask = null;
            // Insertion order decides priority: the first entry with status 3 wins, and tasks in
            // any other status are skipped.
            for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet())
            {
                DownloadTask task = entry.getValue();
                if (task != null && task.mDownloadInfo.downloadStatus == 3)
                {
                    runningTask = task;
                    break;
                }
            }

            if (runningTask == null)
            {
                return;
            }

            // A task that already has a media URL downloads directly; otherwise the processor is
            // asked to fetch the chapter, with mode 6 for batch tasks and 5 for single ones, and
            // the reply comes back through feeCallback.
            if (!TextUtils.isEmpty(runningTask.mMediaUrl)) {
                runningTask.start(taskListener);
            }
            else {
                runningTask.getProcessor().downloadChapter(false, runningTask.mChapterId, "down", runningTask.isBatchTask ? 6 : 5,
                                                           feeCallback);
            }

            // Observers hear onStart as soon as the request is issued, before any data arrives.
            notifyStarted(runningTask);
        }
    }

    /**
     * Double-checked locking; it relies on sInstance being volatile so that a fully built manager
     * is published to other threads.
     */
    public static BatchDownloaderManager instance()
    {
        if (sInstance == null)
        {
            synchronized (BatchDownloaderManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new BatchDownloaderManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Derives the map key from the path manager for the type, so the same book and chapter under
     * another type is a separate task. Any failure returns an empty string, so callers look up
     * that key instead of throwing.
     */
    private String buildTaskKey(int bookId, int chapterId, int type)
    {
        try
        {
            return VoiceDownloadManager.getInstance().getPathManager(type).getChapterFilePath(String.valueOf(bookId), chapterId);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Runs the file managers' migrate step for types 26 and 27, then the manager-wide task
     * migration, before init reads the DAO.
     */
    private void initDownloaders()
    {
        VoiceDownloadManager.getInstance().getFileManager(26).migrate();
        VoiceDownloadManager.getInstance().getFileManager(27).migrate();
        VoiceDownloadManager.getInstance().migrateDownloadTasks();
    }

    /**
     * Cleared by exit, after which instance() builds a fresh, empty manager that needs init again
     * to reload saved tasks.
     */
    private static volatile BatchDownloaderManager sInstance;

    /**
     * Passed to updateAlbumInfoAsync; removeCompletedTask sends observers onCompleted from either
     * method.
     */
    public interface CompletionCallback
    {
        void onComplete();

        void onSuccess();
    }

    public void addDownloadObserver(PluginRely.OnDownloadStateChangedListener observer)
    {
        downloadObservers.add(observer);
    }

    public void addTaskEnqueuObserver(EnqueueObserver observer)
    {
        enqueueObservers.add(observer);
    }

    /**
     * Observers receive a copy of the tasks before the map is cleared, so the list they get stays
     * intact afterwards.
     */
    public void clearAllRunningTasks()
    {
        for (BatchDownloaderManager.EnqueueObserver observer : enqueueObservers)
        {
            observer.onAllTasksCleared(new ArrayList<>(taskMap.values()));
        }

        // Each task is paused before its asset files are deleted, and the DAO is emptied last.
        synchronized (taskMap)
        {
            for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet())
            {
                DownloadTask download = entry.getValue();
                download.pause();
                VoiceDownloadManager.getInstance().getFileManager(download.type).deleteAssetFiles(String.valueOf(download.mBookId), download.mChapterId);
            }
            taskMap.clear();
        }
        DownloadTaskDao.getInstance().clearAll();
    }

    /**
     * Pauses and forgets one task, deletes its files and DAO row, then advances the queue before
     * observers hear onTaskCleared.
     */
    public void clearRunningTask(DownloadTask task)
    {
        synchronized (taskMap)
        {
            if (taskMap.containsKey(task.mMediaFilePath))
            {
                taskMap.get(task.mMediaFilePath).pause();
                taskMap.remove(task.mMediaFilePath);
            }
        }

        VoiceDownloadManager.getInstance().getFileManager(task.type).deleteAssetFiles(String.valueOf(task.mBookId), task.mChapterId);
        DownloadTaskDao.getInstance().delete(task);
        // 执行下一个
        startNextTask();
        for (BatchDownloaderManager.EnqueueObserver observer : enqueueObservers)
        {
            observer.onTaskCleared(task.mBookId, task.mChapterId);
        }
    }

    /**
     * Only drops the static reference; the old manager's tasks and observers are not touched.
     */
    public void exit()
    {
        sInstance = null;
    }

    /**
     * Stores the names under the task's file path before the network check, so feeCallback can
     * rebuild the task later even if it is never enqueued here.
     */
    public void feeWithCheckNetwork(final DownloadTask task)
    {
        taskNames.put(task.mMediaFilePath, new Pair<String, String>(task.mBookName, task.mChapterName));
        int network = Device.getNetType();
        if (network == NET_TYPE_INVALID)
        {
            APP.showToast(R.string.reminder_update_fail);
            return;
        }

        // Every branch makes the same processor request with mode 5; only the thread it runs on
        // differs.
        if (network != NET_TYPE_WIFI)
        {
            if (!postToMainThread)
            {
                postToHandler(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        task.getProcessor().downloadChapter(false, task.mChapterId, "down", 5, feeCallback);
                    }
                });
            }
            else
            {
                task.getProcessor().downloadChapter(false, task.mChapterId, "down", 5, feeCallback);
            }
        }
        else
        {
            task.getProcessor().downloadChapter(false, task.mChapterId, "down", 5, feeCallback);
        }
    }

    /**
     * @brief getDownloadPercent
     * @note 获取章节下载百分比
     * @param bookId
     * @param taskId
     */
    @Deprecated
    public float getDownloadPercent(int bookId, int taskId)
    {
        // Returns a whole-number percentage as a float: for example, 512 bytes in the .tmp file
        // out of an mFileSize of 2048 gives 25. It returns 0 when the task is unknown or its size
        // is not yet recorded.
        int type = findTaskType(bookId, taskId);
        if (type == -1)
        {
            return 0;
        }
        String path = VoiceDownloadManager.getInstance().getPathManager(type).getChapterFilePath(String.valueOf(bookId), taskId);
        synchronized (taskMap)
        {
            if (taskMap.get(path) == null)
            {
                return 0;
            }
            long total = taskMap.get(path).mFileSize;
            // Partial data sits next to the final path with a .tmp suffix; File.length gives 0
            // when that file is missing.
            long current = new File(path + ".tmp").length();
            if (total == 0)
            {
                return 0;
            }
            return (int) (current * 100 / total);
        }
    }

    /**
     * Formats the bytes downloaded so far and the total through Util.fileSizeToM as
     * "current/total", or returns an empty string when the task or its size is unknown.
     */
    @Deprecated
    public String getDownloadProgress(int bookId, int taskId)
    {
        int type = findTaskType(bookId, taskId);
        if (type == -1)
        {
            return "";
        }
        String path = VoiceDownloadManager.getInstance().getPathManager(type).getChapterFilePath(String.valueOf(bookId), taskId);
        synchronized (taskMap)
        {
            if (taskMap.get(path) == null)
            {
                return "";
            }
            long total = taskMap.get(path).mFileSize;
            long current = new File(path + ".tmp").length();
            if (total == 0)
            {
                return "";
            }
            return Util.fileSizeToM(current) + "/" + Util.fileSizeToM(total);
        }
    }

    /**
     * A finished file on disk wins over any queued task state. Status values not in the list
     * below, including a path with no task, give DEFAULT.
     */
    public synchronized DownloadStatus getDownloadStatus(int bookId, int taskId, int type)
    {
        String path = VoiceDownloadManager.getInstance().getPathManager(type).getChapterFilePath(String.valueOf(bookId), taskId);
        if (FILE.isExist(path))
        {
            return DownloadStatus.FINISH;
        }

        synchronized (taskMap)
        {
            DownloadTask task = taskMap.get(path);
            if (task != null)
            {
                int status = task.mDownloadInfo.downloadStatus;
                if (status == 1)
                {
                    return DownloadStatus.RUN;
                }
                else if (status == 3)
                {
                    return DownloadStatus.WAIT;
                }
                else if (status == 2 || status == 0)
                {
                    return DownloadStatus.STOP;
                }
                else if (status == -1)
                {
                    return DownloadStatus.ERROR;
                }
                else if (status == 4)
                {
                    return DownloadStatus.FINISH;
                }
                else if (status == -2)
                {
                    return DownloadStatus.DEFAULT;
                }
                else if (status == 8)
                {
                    return DownloadStatus.LOADING_FEE;
                }
            }
        }

        return DownloadStatus.DEFAULT;
    }

    /**
     * @brief getDownloadTask
     * @param bookId
     * @param taskId
     * @return
     */
    public DownloadTask getDownloadTask(int bookId, int taskId, int type)
    {
        // Linear scan matching book, chapter and type; null when none matches.
        synchronized (taskMap)
        {
            for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet())
            {
                if (entry.getValue().mBookId == bookId && entry.getValue().mChapterId == taskId && entry.getValue().type == type)
                {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Counts every task still held in the map, whatever its status. It locks the manager itself,
     * not taskMap.
     */
    public synchronized int getNoneFinishTaskCount()
    {
        return taskMap.size();
    }

    /**
     * Loads saved tasks into the map after migration. A task saved as running (status 1) is turned
     * back into waiting (3) so startNextTask can pick it, and it is remembered as runningTask.
     */
    public void init()
    {
        try
        {
            initDownloaders();

            List<DownloadTask> dbtasks = DownloadTaskDao.getInstance().queryAll();
            if (dbtasks != null)
            {
                for (DownloadTask task : dbtasks)
                {
                    synchronized (taskMap)
                    {
                        taskMap.put(task.mMediaFilePath, task);
                    }
                    if (task.mDownloadInfo.downloadStatus == 1)
                    {
                        task.mDownloadInfo.downloadStatus = 3;
                        runningTask = task;
                    }
                }
            }

            // Restarting waits 5 seconds on the main handler, and restartStopped is true, so
            // restarted tasks keep the status they were saved with.
            if (!taskMap.isEmpty() && !isNoRunningTasks())
            {
                IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        restartDownloadListWithCheckNetwork(true);
                    }
                }, 5 * 1000);
            }
        }
        catch (Exception e)
        {
            LOG.E(TAG, "init Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the file manager is reported as not downloaded.
     */
    public boolean isDownloaded(int bookId, int bookType, int type)
    {
        try
        {
            return VoiceDownloadManager.getInstance().getFileManager(type).isDownloaded(bookId, bookType);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false as soon as any task is running (1), waiting (3) or in status -2; an empty map
     * counts as idle.
     */
    public boolean isNoRunningTasks()
    {
        synchronized (taskMap)
        {
            if (taskMap.isEmpty())
            {
                return true;
            }
            for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet())
            {
                int status = entry.getValue().mDownloadInfo.downloadStatus;
                if (status == 1 || status == 3
                        || status == -2)
                {
                    return false;
                }
            }
        }
        return true;
    }

    public synchronized boolean isTaskExist(int bookId, int bookType, int type)
    {
        // bookType is passed in the chapter-id position of the path builder.
        String path = VoiceDownloadManager.getInstance().getPathManager(type).getChapterFilePath(String.valueOf(bookId), bookType);
        return taskMap.containsKey(path);
    }

    /**
     * Appends the items to pendingChapters before the request, so batchCallback can match the
     * chapters the reply returns; nothing is added when the network is invalid.
     */
    public void multiFeeWithCheckNetwork(final DownloadLogic processor, final ArrayList<Integer> chapters, List<ChapterBean> items)
    {
        int network = Device.getNetType();
        if (network == NET_TYPE_INVALID)
        {
            APP.showToast(R.string.reminder_update_fail);
            return;
        }

        pendingChapters.addAll(items);
        if (network != NET_TYPE_WIFI)
        {
            if (!postToMainThread)
            {
                postToHandler(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        processor.downloadChapters(true, chapters, "", 5, batchCallback);
                    }
                });
            }
            else
            {
                processor.downloadChapters(true, chapters, "", 5, batchCallback);
            }
        }
        else
        {
            processor.downloadChapters(true, chapters, "", 5, batchCallback);
        }
    }

    public void removeDownloadObserver(PluginRely.OnDownloadStateChangedListener observer)
    {
        downloadObservers.remove(observer);
    }

    public void removeTaskEnqueuObserver(EnqueueObserver observer)
    {
        enqueueObservers.remove(observer);
    }

    /**
     * restartStopped is passed on to restartAllTasks on every network path.
     */
    public void restartDownloadListWithCheckNetwork(final boolean restartStopped)
    {
        // An empty map returns before the network check, so no toast is shown.
        if (getNoneFinishTaskCount() == 0)
        {
            return;
        }
        int network = Device.getNetType();
        if (network == NET_TYPE_INVALID)
        {
            APP.showToast(R.string.reminder_update_fail);
            return;
        }

        // As in the other entry points, only non-Wi-Fi requests can be posted to the main handler.
        if (network != NET_TYPE_WIFI)
        {
            if (!postToMainThread)
            {
                postToHandler(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        restartAllTasks(restartStopped);
                    }
                });
            }
            else
            {
                restartAllTasks(restartStopped);
            }
        }
        else
        {
            restartAllTasks(restartStopped);
        }

    }

    /**
     * Builds a single non-batch task and sends it through the list path, so it is queued directly
     * without a fee request; its media URL is whatever the DownloadTask constructor sets.
     */
    public void restartDownloadWithCheckNetwork(int bookId, String bookName, int taskId, String taskName, int type)
    {
        DownloadTask task = new DownloadTask(bookId, bookName, taskId, taskName, type);
        task.isBatchTask = false;
        List<DownloadTask> list = new ArrayList<>(1);
        list.add(task);
        startDownloadListWithCheckNetwork(list);
    }

    /**
     * Checks the network before queuing; on any valid network the list ends in enqueueTasks.
     */
    public void startDownloadListWithCheckNetwork(final List<DownloadTask> addList)
    {
        int network = Device.getNetType();
        if (network == NET_TYPE_INVALID)
        {
            APP.showToast(R.string.reminder_update_fail);
            return;
        }

        if (network != NET_TYPE_WIFI)
        {
            if (!postToMainThread)
            {
                postToHandler(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        enqueueTasks(addList);
                    }
                });
            }
            else
            {
                enqueueTasks(addList);
            }
        }
        else
        {
            enqueueTasks(addList);
        }
    }

    /**
     * Unlike restartDownloadWithCheckNetwork, this goes through the fee request first, and the
     * task is queued only when feeCallback's success reply arrives.
     */
    public void startDownloadWithCheckNetwork(int bookId, String bookName, int taskId, String taskName, int type)
    {
        DownloadTask task = new DownloadTask(bookId, bookName, taskId, taskName, type);
        task.isBatchTask = false;
        feeWithCheckNetwork(task);
    }

    /**
     * Clears runningTask, pauses every task without advancing the queue, then sets every DAO row
     * to status 2, which getDownloadStatus reports as STOP.
     */
    public void stopAllDownloads()
    {
        runningTask = null;
        synchronized (taskMap)
        {
            for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet())
            {
                DownloadTask task = entry.getValue();
                task.pause();
                notifyStopped(task, true);
            }
        }

        //修改全部暂停
        DownloadTaskDao.getInstance().updateAllStatus(2);
    }

    /**
     * Does nothing when no task has this book, chapter and type.
     */
    public void stopDownload(int bookId, int taskId, int type)
    {
        String path = VoiceDownloadManager.getInstance().getPathManager(type).getChapterFilePath(String.valueOf(bookId), taskId);
        synchronized (taskMap)
        {
            DownloadTask task = taskMap.get(path);
            if (task == null)
            {
                return;
            }
            task.pause();
            DownloadTaskDao.getInstance().update(task);
            // Java monitors are reentrant, so the startNextTask reached through notifyStopped can
            // take the taskMap lock again while it is held here.
            notifyStopped(task, false);
        }
        startNextTask();
    }

    /**
     * Lets a screen take over the feedback after enqueueTasks; with none registered, a default
     * toast is shown instead.
     */
    public interface EnqueueObserver
    {
        public void onEnqueueSuccess(List<DownloadTask> tasks);

        public void onEnqueueSkipped(List<DownloadTask> tasks);

        public void onTaskCleared(int bookId, int chapterId);

        public void onAllTasksCleared(ArrayList<DownloadTask> taskList);
    }

    /**
     * Reloads saved tasks only when the map is empty, then returns the internal map itself, not a
     * copy, so callers see and affect the live queue.
     */
    public synchronized Map<String, DownloadTask> getDownloadTask()
    {
        try
        {
            if (taskMap.isEmpty())
            {

                List<DownloadTask> dbTasks = DownloadTaskDao.getInstance().queryAll();
                if (dbTasks != null)
                {
                    synchronized (taskMap)
                    {
                        for (DownloadTask task : dbTasks)
                        {
                            taskMap.put(task.mMediaFilePath, task);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            LOG.E(TAG, "加载下载列表失败 " + e.getMessage());
        }
        return taskMap;
    }
}

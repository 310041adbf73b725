/*
 * Drives ad APK downloads through one process-wide instance. startDownloadTask works down a fixed
 * order: it launches the app if the package is installed, installs an APK already at the target
 * path, re-enqueues or pauses a task that TaskManager already holds for the URL, and otherwise may
 * show a confirmation dialog or build, enqueue and register a new DownloadTask. Each task carries
 * two tags: its own id maps to a DownloadRecord holding the ad info and its notifier/listener, and
 * key 100000 holds a TaskAction flag. Cancel and update find tasks by URL; when none exists they
 * only emit a cancel event and clear the given notification id.
 */
package com.galtedor.adsdk.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.galtedor.adsdk.AdDialogActivity;
import com.galtedor.adsdk.base.AdDownloadInfo;
import com.galtedor.adsdk.base.DownloadInfo2;
import com.galtedor.adsdk.comm.ApkInstaller;
import com.galtedor.adsdk.comm.AdDialogPolicy;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.comm.executor.ExecutorHub;
import com.galtedor.okdownload.DownloadEngine;
import com.galtedor.okdownload.DownloadStatusHolder;
import com.galtedor.okdownload.DownloadTask;
import com.galtedor.okdownload.core.config.DownloadConfig;

import java.io.File;

public class DownloadManager {

    /**
     * Set once by setContext and null until then; notifications, file paths and activity starts
     * all dereference it, so setContext must run before any other call.
     */
    private Context appContext;

    /**
     * Main-looper handler: a message with what == 1 shows msg.obj as a short toast, and other
     * messages are ignored. It also serves as the main-thread queue for postToMainThread and
     * deleteApkFileAsync.
     */
    private Handler toastHandler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (msg.what == 1) {
                            try {
                                // msg.obj must be a String; a ClassCastException is caught and
                                // printed like any other failure.
                                String content = (String) msg.obj;
                                Toast.makeText(appContext, content, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
            };

    /**
     * Task ids double as notification ids, because the notifier is set up with task.getId(), so
     * this clears a task's notification.
     */
    public void removeNotification(int taskId) {
        try {
            LogUtil.info("MhDownload", "----removeNotification---id---" + taskId);
            NotificationManager notificationManager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null builder does nothing; posting again with the same id replaces the shown notification.
     */
    private void showNotification(int notificationId, NotificationCompat.Builder builder) {

        if (builder != null) {
            try {
                NotificationManager notificationManager =
                        (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, builder.build());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Values stored under tag key 100000. This class writes only PAUSE and DELETE and reads only
     * DELETE, in isTaskDeleted.
     */
    enum TaskAction {
        NULL,
        DOWNLOADING, PAUSE, DELETE
    }

    /**
     * Writes the PAUSE flag before enqueuing with the record's listener, so key 100000 no longer
     * holds DELETE and isTaskDeleted turns false for the restarted task. Callers pass isOnlyWIfi
     * as taskExist, so the trace event fires only when that flag is false and the ad's extra info
     * has tracking enabled.
     */
    private void prepareTask(
            DownloadTask task,
            DownloadRecord wrapper,
            DownloadInfo2 adInfo,
            String downloadUrl,
            String pkgName,
            boolean taskExist) {
        if (task != null) {
            pauseTask(task);
            // wrapper must be non-null here; the record is attached under the task id before the
            // first prepareTask call.
            task.enqueue(wrapper.getListener());
        }
        if (!taskExist) {
            try {
                AdDownloadInfo extra = adInfo.getExtraInfo();
                if (extra != null) {
                    boolean trace = extra.isTrackingEnabled();
                    if (trace) {
                        DownloadEventDispatcher.getInstance()
                                .notifyDownloadTrace(
                                        downloadUrl, pkgName, extra.identity, extra);
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Cancels the engine task without touching the TaskAction tag; callers set PAUSE or DELETE
     * themselves.
     */
    private void stopTask(DownloadTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * The file reference is read on the calling thread, then the delete goes to the main thread
     * and from there to the work executor. It therefore runs after main-thread work already
     * queued, and never on the main thread. The result of delete() is ignored.
     */
    private void deleteApkFileAsync(DownloadTask task) {
        try {
            final File apkFile = task.getFile();
            toastHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            ExecutorHub.getWorkExecutor()
                                    .execute(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (apkFile != null) apkFile.delete();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the DownloadRecord stored under the task's own id; returns null when the tag is
     * missing or has another type.
     */
    private DownloadInfo2 getAdInfo(DownloadTask task) {
        Object wrapper = task.getTag(task.getId());
        DownloadInfo2 adInfo = null;
        if (wrapper instanceof DownloadRecord) {
            DownloadRecord wrapper1 = (DownloadRecord) wrapper;
            adInfo = wrapper1.getAdInfo();
        }
        return adInfo;
    }


    /**
     * Null when the task has no record; otherwise the record's listener, which is also the
     * notifier that builds progress notifications.
     */
    private DownloadNotifier getNotificationHelper(DownloadTask task) {
        DownloadRecord taskWrapper = getTaskWrapper(task);
        DownloadNotifier taskNotification = null;
        if (taskWrapper != null) {
            taskNotification = taskWrapper.getListener();
        }
        return taskNotification;
    }

    private DownloadRecord getTaskWrapper(DownloadTask task) {
        Object wrapper = task.getTag(task.getId());
        DownloadRecord taskWrapper = null;
        if (wrapper instanceof DownloadRecord) {
            taskWrapper = (DownloadRecord) wrapper;
        }
        return taskWrapper;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Caps the engine at two parallel downloads; it runs once, when the instance is created.
     */
    private DownloadManager() {
        DownloadConfig.setMaxParallelCount(2);
    }

    /**
     * Only the first non-null context is kept, so later calls are no-ops and the install manager
     * is initialised once. An exception from init is swallowed after appContext has already been
     * set.
     */
    public void setContext(Context context) {
        try {
            if (context != null && this.appContext == null) {
                this.appContext = context.getApplicationContext();
                DownloadInstallManager.getInstance().init(this.appContext);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Returned by startDownloadTask: ERROR for null info, INSTALLED when the package is present,
     * DOWNLOAD_FINISH when an existing APK was installed, DOWNLOAD_TASK_HAD when a task already
     * exists, NO_ELIGIBLE when the dialog was shown or an exception occurred, NEW_TASK when a task
     * was created.
     */
    public enum DownloadResult {
        ERROR,
        NO_ELIGIBLE,
        INSTALLED,
        DOWNLOAD_FINISH,
        DOWNLOAD_TASK_HAD,
        NEW_TASK
    }

    /**
     * True only after deleteTask and until a later pause or prepareTask overwrites key 100000.
     */
    public boolean isTaskDeleted(DownloadTask task) {
        return task != null && TaskAction.DELETE == task.getTag(100000);
    }

    /**
     * Same PAUSE flag as pauseTask; neither method stops the download, which stopTask does.
     */
    public void suspendTask(DownloadTask task) {
        task.addTag(100000, TaskAction.PAUSE);
    }

    public void deleteTask(DownloadTask task) {
        task.addTag(100000, TaskAction.DELETE);
    }

    public void pauseTask(DownloadTask task) {
        task.addTag(100000, TaskAction.PAUSE);
    }

    /**
     * Always drops the task from TaskManager; the url-to-package record with its type is written
     * only when pkgName is non-empty.
     */
    public void persistTaskInfo(DownloadTask task, String pkgName, int type) {

        if (task != null) {
            TaskManager.getInstance().removeTask(task);
            if (!TextUtils.isEmpty(pkgName)) {
                DownloadInstallManager.getInstance()
                        .addFinished(task.getUrl(), pkgName, type);
            }
        }
    }

    public void postToMainThread(Runnable runnable) {

        try {
            toastHandler.post(runnable);
        } catch (Exception ignored) {

        }
    }


    /**
     * -1 means no known notification id, so when no task exists for the URL nothing happens at
     * all.
     */
    public void cancelDownload(String downloadUrl) {
        int notificationId = -1;
        cancelDownloadTask(downloadUrl, notificationId);
    }

    /**
     * Follows one of three paths depending on the status holder's view of the task. If TaskManager
     * has no task, it emits a cancel event and clears notificationId unless that id is -1.
     */
    public void cancelDownloadTask(String downloadUrl, int notificationId) {
        DownloadTask task = TaskManager.getInstance().getTask(downloadUrl);
        LogUtil.info("MhDownload", notificationId + "cancel  url==" + downloadUrl);
        if (task != null) {
            LogUtil.info("MhDownload", "task != null");
            DownloadStatusHolder.DownloadStatus2 status = DownloadStatusHolder.getStatus(task);
            // UNKNOWN: only the cancel event, notification removal and TaskManager removal run;
            // the engine dispatcher, task store and file are not touched.
            if (status == DownloadStatusHolder.DownloadStatus2.UNKNOWN) {
                DownloadEventDispatcher.getInstance()
                        .notifyCancel(task.getUrl(), "");

                DownloadManager.getInstance().removeNotification(task.getId());
                TaskManager.getInstance().removeTask(task);
                return;
            }

            DownloadStatusHolder.DownloadStatus2 lastDownloadStatus =
                    DownloadStatusHolder.DownloadStatus2.IDLE;
            // DELETE is written before cancel(), so isTaskDeleted is already true when the engine
            // handles the cancellation.
            deleteTask(task);
            task.cancel();
            // IDLE: the engine entry and store record are removed and the file is deleted
            // asynchronously. Then the cancel event fires and the notification and TaskManager
            // entry are removed.
            if (status == lastDownloadStatus) {

                try {
                    DownloadEngine.getInstance().getDispatcher().cancel(task.getId());
                    DownloadEngine.getInstance().getTaskStore().remove(task.getId());
                    deleteApkFileAsync(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DownloadEventDispatcher.getInstance()
                        .notifyCancel(task.getUrl(), "");

                DownloadManager.getInstance().removeNotification(task.getId());
                TaskManager.getInstance().removeTask(task);
                return;
            }

            // Any other status, for example RUNNING: engine entry, store record and file are
            // removed here. No cancel event, notification removal or TaskManager removal happens
            // on this path.
            try {
                DownloadEngine.getInstance().getDispatcher().cancel(task.getId());
                DownloadEngine.getInstance().getTaskStore().remove(task.getId());
                deleteApkFileAsync(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.info("MhDownload", "=====else===removeNotification===" + notificationId);
            if (notificationId == -1) {
                return;
            }
            try {
                DownloadEventDispatcher.getInstance().notifyCancel(downloadUrl, "");
                DownloadManager.getInstance().removeNotification(notificationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes taskExist = false, so resuming can trigger the tracking trace inside prepareTask.
     */
    public void updateTask(String downloadUrl, int notificationId, boolean pause) {
        updateTaskDetail(downloadUrl, notificationId, pause, false);
    }

    public void updateTaskDetail(
            String downloadUrl, int notificationId, boolean pause, boolean taskExist) {
        LogUtil.info("MhDownload", "----updateTask-------" + downloadUrl);
        DownloadTask task = TaskManager.getInstance().getTask(downloadUrl);

        if (task != null) {
            DownloadNotifier taskNotification = getNotificationHelper(task);
            DownloadRecord wrapper = getTaskWrapper(task);

            DownloadInfo2 adInfo = getAdInfo(task);

            // Both the notifier and the ad info come from the task's record; if either is missing,
            // the call does nothing.
            if (taskNotification != null && adInfo != null) {
                if (!DownloadStatusHolder.isCompleted(task)) {
                    NotificationCompat.Builder builder = taskNotification.getProgressBuilder();
                    // Pause flags the task, cancels it, then reposts the progress notification
                    // under the task id.
                    if (pause) {
                        LogUtil.info("MhDownload", "----updateTask-----暂停--");
                        suspendTask(task);
                        stopTask(task);
                        showNotification(task.getId(), builder);
                    } else {
                        LogUtil.info("MhDownload", "----updateTask---恢复----");
                        showNotification(task.getId(), builder);
                        // The resume goes back through startDownloadTask. The installed-app and
                        // existing-APK checks run again before the existing-task branch
                        // re-enqueues by status. skipDialog has no effect there, because the
                        // dialog is only reached when no task exists.
                        startDownloadTask(adInfo, false, false, taskExist, false);
                    }
                } else {
                    LogUtil.warn("MhDownload", "----updateTask----下载完成 不需要处理--");
                }
            }
        } else {
            LogUtil.info("MhDownload", "==updateTask===else======" + notificationId);
            if (notificationId == -1) {
                return;
            }
            try {
                DownloadEventDispatcher.getInstance().notifyCancel(downloadUrl, "");

                DownloadManager.getInstance().removeNotification(notificationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Records the mapping only when both URL and package name are non-empty.
     */
    public void saveDownloadMapping(String downloadUrl, String pkgName) {
        if (!(TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(downloadUrl))) {
            DownloadInstallManager.getInstance().addHadFinished(downloadUrl,
                    pkgName);
        }
    }

    /**
     * Wrappers fix the flags: "Tracked" enables the click event, "Paused" sets pause. None of them
     * set isOnlyWIfi.
     */
    public DownloadResult startTrackedDownload(
            DownloadInfo2 info, boolean skip) {
        return startDownloadTask(info, skip, false, false, true);
    }

    public DownloadResult startPausedDownload(
            DownloadInfo2 info, boolean skip) {
        return startDownloadTask(info, skip, true, false, false);
    }

    public DownloadResult startPausedTrackedDownload(
            DownloadInfo2 info, boolean skip) {
        return startDownloadTask(info, skip, true, false, true);
    }

    /** Starts the download with context as the app's context when none is set yet. */
    public DownloadResult startDownload(Context context, DownloadInfo2 adInfo) {
        setContext(context);
        return startDownload(adInfo);
    }

    /**
     * All flags are false: the dialog may show, there is no pause, and no click event is sent.
     */
    public DownloadResult startDownload(DownloadInfo2 adInfo) {
        return startDownloadTask(adInfo, false, false, false, false);
    }

    public DownloadResult startDownloadSkipDialog(DownloadInfo2 adInfo, boolean skipDialog) {
        return startDownloadTask(adInfo, skipDialog, false, false, false);
    }


    public DownloadResult startDownloadTask(
            DownloadInfo2 downloadInfo,
            boolean skipDialog,
            boolean pause,
            boolean isOnlyWIfi,
            boolean trackDownload) {
        try {
            LogUtil.info("MhDownload", "---------download----------------");
            // Null info returns ERROR, which differs from the NO_ELIGIBLE returned for exceptions.
            if (downloadInfo == null) {
                LogUtil.info("MhDownload", "---------download--------null--------");
                return DownloadResult.ERROR;
            }
            String downloadUrl = downloadInfo.getDownloadLink();
            String targetFileName =
                    ApkInstaller.getApkFileName(downloadUrl, downloadInfo.getPkgName());
            AdDownloadInfo extraInfo = downloadInfo.getExtraInfo();
            // The click event fires only when tracking is on and isOnlyWIfi is false; without
            // extra info the identity sent is 0.
            if (trackDownload) {
                if (!isOnlyWIfi) {
                    if (extraInfo != null) {
                        DownloadEventDispatcher.getInstance().notifyClickDownload(downloadUrl, extraInfo.identity);
                    } else {
                        DownloadEventDispatcher.getInstance().notifyClickDownload(downloadUrl, 0);
                    }
                }
            }
            // The target file name comes from URL plus package name, so repeated calls for the
            // same ad resolve to the same path.
            File targetFile = ApkInstaller.getApkFile(appContext, targetFileName);

            String pkgName = downloadInfo.getPkgName();
            LogUtil.debug("MhDownload", "apk pkg= " + pkgName + "  fileName=" + targetFileName);
            // An installed package short-circuits with INSTALLED even when no launch intent exists
            // or the start throws.
            if (!TextUtils.isEmpty(pkgName) && IntentUtils.isAppInstalled(appContext, pkgName)) {
                try {
                    LogUtil.debug("MhDownload", "installed pkg= " + pkgName + "  start activity");
                    Intent intent = IntentUtils.getLaunchIntent(appContext, pkgName);
                    if (intent != null) {
                        appContext.startActivity(intent);
                    }
                } catch (Throwable ignored) {

                }

                return DownloadResult.INSTALLED;
            }

            String apkPkg = ApkInstaller.getApkPackageName(appContext, targetFile);
            LogUtil.debug("MhDownload", "not install pkg= " + apkPkg);
            // A non-empty package name read from the target file means an APK is already there.
            if (!TextUtils.isEmpty(apkPkg) && targetFile != null) {

                DownloadTask existTask = TaskManager.getInstance().getTask(downloadUrl);
                // An existing task is cancelled and its notification cleared, but it stays in
                // TaskManager, so the lookup below can still find it.
                if (existTask != null) {
                    //如果 存在download
                    LogUtil.debug("MhDownload", "removeNotification id" + existTask.getId());
                    DownloadManager.getInstance().removeNotification(existTask.getId());
                    existTask.cancel();

                }
                // A successful install of the existing file reports the finish event, saves the
                // url-to-package mapping and returns DOWNLOAD_FINISH.
                if (ApkInstaller.installApkIfExists(appContext, targetFile, true)) {
                    LogUtil.debug("MhDownload", "installApkForFileExit= " + pkgName);
                    if (downloadInfo.getExtraInfo() != null) {
                        DownloadEventDispatcher.getInstance().notifyHasBeenDownloadFinish(downloadUrl, pkgName, downloadInfo.getExtraInfo().identity, downloadInfo.getExtraInfo());
                    }
                    saveDownloadMapping(downloadUrl, pkgName);
                    return DownloadResult.DOWNLOAD_FINISH;
                }

                // Second install attempt through tryInstall; if both fail, the flow continues to
                // the download branches.
                if (ApkInstaller.tryInstall(appContext, pkgName, targetFile)) {
                    LogUtil.info("MhDownload", "isToInstall   pkg= " + pkgName + "   fileName=" + targetFile.getAbsolutePath());
                    return DownloadResult.DOWNLOAD_FINISH;
                }
            }

            DownloadTask task = TaskManager.getInstance().getTask(downloadUrl);
            LogUtil.info("MhDownload", "---------download-------getDownloadTask---------");

            if (task != null) {
                // Both the current status and the completed status are read. Branches are tested
                // in order: current RUNNING, current IDLE, completed IDLE, completed UNKNOWN. Any
                // other combination changes nothing but still returns DOWNLOAD_TASK_HAD.
                DownloadStatusHolder.DownloadStatus2 status = DownloadStatusHolder.getStatus(task);
                DownloadStatusHolder.DownloadStatus2 lastDownloadStatus =
                        DownloadStatusHolder.getCompletedStatus(task);
                LogUtil.info(
                        "MhDownload",
                        "---------download----------------" + status + "    completedStatus==" + lastDownloadStatus);

                if (status == DownloadStatusHolder.DownloadStatus2.RUNNING) {
                    LogUtil.info("MhDownload", "---------download-------正在下载---------" + downloadUrl);
                    // A running task is left alone unless pause is requested, which turns into
                    // updateTask's pause path.
                    if (pause) {
                        LogUtil.info("MhDownload", "---------download-------修改暂停---------" + downloadUrl);
                        updateTask(downloadUrl, task.getId(), true);
                    }
                } else if (status == DownloadStatusHolder.DownloadStatus2.IDLE) {
                    LogUtil.info(
                            "MhDownload",
                            "---------download-------正在暂停---重修恢复下载------" + downloadUrl);
                    DownloadRecord wrapper = getTaskWrapper(task);
                    prepareTask(task, wrapper, downloadInfo, downloadUrl, pkgName, isOnlyWIfi);
                    // For an idle task that has just been re-enqueued, pause = true calls
                    // updateTask with pause = false, the resume path.
                    if (pause) {
                        LogUtil.info("MhDownload", "---------download-------修改下载---------" + downloadUrl);
                        updateTask(downloadUrl, task.getId(), false);
                    }
                } else if (lastDownloadStatus == DownloadStatusHolder.DownloadStatus2.IDLE) {
                    LogUtil.info("MhDownload", "---------download-------继续下载---------" + lastDownloadStatus);
                    DownloadRecord wrapper = getTaskWrapper(task);
                    prepareTask(task, wrapper, downloadInfo, downloadUrl, pkgName, isOnlyWIfi);
                } else if (lastDownloadStatus == DownloadStatusHolder.DownloadStatus2.UNKNOWN) {
                    LogUtil.info("MhDownload", "---------download-------新任务---------" + lastDownloadStatus);
                    DownloadRecord wrapper = getTaskWrapper(task);
                    prepareTask(task, wrapper, downloadInfo, downloadUrl, pkgName, isOnlyWIfi);
                }
                return DownloadResult.DOWNLOAD_TASK_HAD;
            } else {
                // The dialog is considered only when no task exists. FLAG_ACTIVITY_NEW_TASK is
                // required because appContext is not an Activity. It returns NO_ELIGIBLE without
                // creating a task, and the info travels under "download_info".
                if (!skipDialog) {
                    if (AdDialogPolicy.needShowDialog(appContext)) {
                        Intent intent = new Intent();
                        intent.setClass(appContext, AdDialogActivity.class);
                        intent.putExtra("download_info", downloadInfo);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                        return DownloadResult.NO_ELIGIBLE;
                    }
                }

                // hasTask is checked separately from getTask; when it reports true, no new task is
                // built and DOWNLOAD_TASK_HAD is returned.
                boolean hasTask = TaskManager.getInstance().hasTask(downloadUrl);
                if (!hasTask) {
                    LogUtil.info("MhDownload", "----download ---new task------------" + downloadUrl);
                    // The task uses one connection and progress interval 200. Callbacks go to the
                    // UI thread. setPassIfAlreadyCompleted(false) makes a completed file download
                    // again rather than count as done.
                    task =
                            new DownloadTask.DownloadTaskBuilder(
                                    downloadUrl, ApkInstaller.getDownloadDir(appContext))
                                    .setFileName(targetFileName)
                                    .setProgressInterval(200)
                                    .setPassIfAlreadyCompleted(false)
                                    .setConnectionCount(1)
                                    .setAutoCallbackToUIThread(true)
                                    .build();
                    LogUtil.info("MhDownload", "----download ---new task----1--------" + downloadUrl);
                    // The notifier is keyed by the task id, which removeNotification later
                    // cancels.
                    DownloadNotifier taskNotification = new DownloadNotifier(appContext);
                    taskNotification.setupNotification(
                            task.getId(), downloadUrl, downloadInfo.getTitle(), downloadInfo.getIconUrl(), targetFileName);

                    LogUtil.info("MhDownload", "----download ---new task------------" + downloadUrl);
                    DownloadRecord wrapper =
                            new DownloadRecord(task, downloadInfo, taskNotification);
                    // Storing the record under the task's own id is what getTaskWrapper, getAdInfo
                    // and getNotificationHelper read later.
                    task.addTag(task.getId(), wrapper);
                    prepareTask(task, wrapper, downloadInfo, downloadUrl, pkgName, isOnlyWIfi);

                    // Registered only after enqueueing, so later calls for the URL take the
                    // existing-task branch.
                    TaskManager.getInstance().addTask(task);
                    return DownloadResult.NEW_TASK;
                } else {
                    LogUtil.info("MhDownload", "----download ---exist------------");
                    return DownloadResult.DOWNLOAD_TASK_HAD;
                }
            }
        } catch (Exception e) {
            // Any exception in the flow reports NO_ELIGIBLE.
            e.printStackTrace();
            return DownloadResult.NO_ELIGIBLE;
        }
    }
}

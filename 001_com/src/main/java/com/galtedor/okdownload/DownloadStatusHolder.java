package com.galtedor.okdownload;

/** Where a task stands: running or waiting, done, part done and stopped, or never started. */
public final class DownloadStatusHolder {
    public enum DownloadStatus2 {
        PENDING,
        RUNNING,
        COMPLETED,
        /** Part of the file is there and nothing is fetching the rest. */
        IDLE,
        UNKNOWN
    }

    private DownloadStatusHolder() {
    }

    public static DownloadStatus2 getStatus(DownloadTask task) {
        DownloadEngine engine = DownloadEngine.getInstance();
        if (engine.getDispatcher().isRunning(task.getId())) {
            return DownloadStatus2.RUNNING;
        }
        if (engine.getDispatcher().isPending(task.getId())) {
            return DownloadStatus2.PENDING;
        }
        return getCompletedStatus(task);
    }

    /** COMPLETED, IDLE or UNKNOWN, from what the task store and the file say. */
    public static DownloadStatus2 getCompletedStatus(DownloadTask task) {
        DownloadEngine.TaskInfo info = DownloadEngine.getInstance().getTaskStore().get(task.getId());
        if (info == null) {
            return DownloadStatus2.UNKNOWN;
        }
        if (info.completed && task.getFile().exists()) {
            return DownloadStatus2.COMPLETED;
        }
        return task.getFile().exists() ? DownloadStatus2.IDLE : DownloadStatus2.UNKNOWN;
    }

    public static boolean isCompleted(DownloadTask task) {
        return getCompletedStatus(task) == DownloadStatus2.COMPLETED;
    }
}

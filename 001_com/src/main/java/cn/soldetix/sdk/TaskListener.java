package cn.soldetix.sdk;

/** The host's listener for task events. */
public interface TaskListener {
    void onTaskStart(String url, TaskType type);

    void onOpenApp(String url, TaskType type);

    /**
     * Gets how the task ended: SUCCESS, FAIL or CANCEL.
     */
    void onTaskState(TaskState state);
}

package cn.soldetix.sdk;

/** How a task ended, as told to the host's {@link TaskListener}. */
public enum TaskState {
    /**
     * Passed to TaskListener.onTaskState through TaskManager.notifyTaskState.
     */
    SUCCESS,
    FAIL,
    CANCEL
}

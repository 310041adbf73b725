package com.torbedor.iReader.plugin;

/**
 * State of the "super comment" (super text) flow that the plugins drive through
 * PluginRely.performSuperCommentData: the task it belongs to, whether the current comment is a
 * super text, and whether posting it failed.
 */
public final class SuperTextManager {

    /**
     * Every field is read and written under the instance's lock.
     */
    private static final SuperTextManager INSTANCE = new SuperTextManager();

    private int taskId;
    private boolean superText;
    private boolean failed;

    private SuperTextManager() {
    }

    public static SuperTextManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getTaskId() {
        return taskId;
    }

    public synchronized void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Returns a boxed value, but it is never null because it boxes the field.
     */
    public synchronized Boolean isSuperText() {
        return superText;
    }

    public synchronized void setSuperText(boolean superText) {
        this.superText = superText;
    }

    public synchronized boolean isFailed() {
        return failed;
    }

    public synchronized void setFailed(boolean failed) {
        this.failed = failed;
    }

    /** Clears the task and the failure (a new comment starts). */
    public synchronized void resetStatus() {
        // The super-text mark is kept; resetSuperTextStatus clears it separately.
        taskId = 0;
        failed = false;
    }

    /** Clears the super-text mark only. */
    public synchronized void resetSuperTextStatus() {
        superText = false;
    }
}

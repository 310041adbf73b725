package com.torbedor.iReader.Platform.msg.channel;

/** A task of the message channel, run on the task pool and keyed by its id. */
public abstract class ChannelTask implements Runnable {

    /**
     * Keys this task in the pool and never changes.
     */
    private final int taskId;

    protected ChannelTask(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }
}

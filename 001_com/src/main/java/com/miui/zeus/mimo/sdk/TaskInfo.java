package com.miui.zeus.mimo.sdk;

/**
 * A snapshot of a download task as the system ad service reports it: the ad it belongs to, the
 * retry count and priority the service keeps, and whether it has completed or been cancelled.
 */
public class TaskInfo {
    public BinderParcelable.MetaInfo source;
    /**
     * Values as the system service keeps them; this class only holds them.
     */
    public int retryCount;
    public int priority;
    public boolean completed;
    public boolean cancelled;
}

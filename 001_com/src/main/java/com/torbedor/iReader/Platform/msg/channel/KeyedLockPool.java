/*
 * Keeps one ReentrantLock per task id, created on the first lockFor call for that id and reused
 * afterwards. cancelTask passes a task to TaskExecutor.cancel only when its id already has a lock
 * that no thread holds, so a task whose lock is held keeps running. clearLocks cancels every task
 * through TaskExecutor and forgets all locks.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.util.SparseArray;

import com.torbedor.iReader.threadpool.TaskExecutor;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 重入锁对象池
 */

public class KeyedLockPool {
    private SparseArray<ReentrantLock> locks = new SparseArray<ReentrantLock>();

    ReentrantLock lockFor(int taskId) {
        ReentrantLock rtLock = locks.get(taskId);
        if (rtLock == null) {
            rtLock = new ReentrantLock();
            locks.put(taskId, rtLock);
        }
        return rtLock;
    }

    /**
     * 终止所有在进行中的task
     * clear all task with key
     */
    void clearLocks() {
        TaskExecutor.cancelAll();
        locks.clear();
    }

    void cancelTask(ChannelTask innerTask) {
        if (innerTask == null) {
            return;
        }
        int taskId = innerTask.getTaskId();
        ReentrantLock lock = locks.get(taskId);
        if ((lock != null)
                && (!lock.isLocked())) {
            TaskExecutor.cancel(innerTask);
        }
    }
}

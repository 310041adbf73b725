package com.torbedor.iReader.task.gold.task;

/**
 * The timed gold tasks: the next task of a chain, the config fetch, the report of finished
 * tasks, the reload from the cached config, and the record of a finished task.
 */
public interface IGoldSupport {

    /**
     * type is the chain key, a task's time type.
     */
    GoldTask getCurTask(String type);

    void pullCfgAndSave();

    void pushTask(PushCallback callback);

    void resetTaskQueue();

    boolean saveTask(GoldTask task, int readMinutes);
}

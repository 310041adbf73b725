/*
 * Keeps two boolean flags per task through SpUtil, one for "exists" and one for "exists and
 * complete", keyed by TreasureState.requestingFreeTime plus the task id plus a fixed suffix. The
 * prefix is read on every call, so flags written under one requestingFreeTime value are not found
 * under another.
 */
package com.dorvadex.ddRead.task;

import com.dorvadex.ddRead.util.SpUtil;

public class TreasureTaskStore {

    public static void markTaskAndCompleteExists(String taskId) {
        try {
            String key = buildKeyPrefix(taskId);
            SpUtil.putBoolean(key + "sp_treasure_exist_task_adx", true);
            SpUtil.putBoolean(key + "sp_treasure_exist_and_complete_task_adx", true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Resets both flags; unlike the mark methods, storage errors reach the caller.
     */
    public static void clearTaskAndCompleteExists(String taskId) {
        String key = buildKeyPrefix(taskId);
        SpUtil.putBoolean(key + "sp_treasure_exist_task_adx", false);
        SpUtil.putBoolean(key + "sp_treasure_exist_and_complete_task_adx", false);
    }

    private static String buildKeyPrefix(String taskId) {
        return TreasureState.requestingFreeTime + taskId;
    }

    public static boolean isTaskExists(String taskId) {
        return SpUtil.getBoolean(buildKeyPrefix(taskId) + "sp_treasure_exist_task_adx");
    }

    public static void markTaskExists(String taskId) {
        try {
            SpUtil.putBoolean(buildKeyPrefix(taskId) + "sp_treasure_exist_task_adx", true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * True only when both flags are set, so calling markTaskExists alone never satisfies it.
     */
    public static boolean isTaskAndCompleteExists(String taskId) {
        String key = buildKeyPrefix(taskId);
        return SpUtil.getBoolean(key + "sp_treasure_exist_task_adx")
                && SpUtil.getBoolean(key + "sp_treasure_exist_and_complete_task_adx");
    }
}

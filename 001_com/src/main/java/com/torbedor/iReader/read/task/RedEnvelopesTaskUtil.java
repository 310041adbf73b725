package com.torbedor.iReader.read.task;

import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

/**
 * Checks on the chapter-end red envelope task.
 */
public class RedEnvelopesTaskUtil {

    private RedEnvelopesTaskUtil() {
    }

    /**
     * A missing task, or one that is completed or has no runs left, is not shown.
     */
    public static boolean shouldHide(RedEnvelopesTask task) {
        // A null task is hidden without calling isValid.
        return task == null || !task.isValid();
    }
}

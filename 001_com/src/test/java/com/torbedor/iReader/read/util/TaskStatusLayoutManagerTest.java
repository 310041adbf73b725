package com.torbedor.iReader.read.util;

import static org.junit.Assert.assertFalse;

import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelf's reading-task status when the server sends the reading task without steps. */
@RunWith(RobolectricTestRunner.class)
public class TaskStatusLayoutManagerTest {

    @Test
    public void aReadingTaskWithoutStepsIsNeitherClaimedNorClaimable() {
        ReadGoldTask task = new ReadGoldTask();
        task.setKey("reading_task");
        ReadTaskManager.getInstance().addTask(task);
        assertFalse(TaskStatusLayoutManager.TaskAwardStatus.isAllClaimed());
        assertFalse(TaskStatusLayoutManager.TaskAwardStatus.isLastClaimable());
    }
}

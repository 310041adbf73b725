package com.torbedor.iReader.task.gold2.constant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * needConfigInfoTask is false only for the four bubble, red-envelope and dialog types below. Every
 * other value, even an unknown one, gives true.
 */
public class GoldTaskTypeTest {

    @Test
    public void onlyBubbleAndRedEnvelopeTasksSkipTheConfigRequest() {
        assertFalse(GoldTaskType.needConfigInfoTask(GoldTaskType.TYPE_COMMON_GOLD_COIN_DIALOG));
        assertFalse(GoldTaskType.needConfigInfoTask(GoldTaskType.TYPE_READ_END_BUBBLE_SPEED));
        assertFalse(GoldTaskType.needConfigInfoTask(GoldTaskType.TYPE_BOOKDETAIL_RED_ENVELOPES));
        assertFalse(GoldTaskType.needConfigInfoTask(GoldTaskType.TYPE_CHAP_END_RED_ENVELOPES));
        assertTrue(GoldTaskType.needConfigInfoTask(GoldTaskType.TYPE_READING_DURATION));
        assertTrue(GoldTaskType.needConfigInfoTask(GoldTaskType.TYPE_WEEKLY_TASK));
        // 123456 is no named type, so this checks the default answer.
        assertTrue(GoldTaskType.needConfigInfoTask(123456));
    }
}

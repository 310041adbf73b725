package com.torbedor.iReader.task.gold.task;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gold task chains come from the saved server config. */
@RunWith(RobolectricTestRunner.class)
public class GoldHelperTest {

    @After
    public void reset() {
        Account.getInstance().updateUserName("", "");
    }

    @Test
    public void anItemWithoutStepsLeavesTheFollowingItemsLoaded() {
        Account.getInstance().updateUserName("reader1", "1");
        SPHelper.getInstance().setString("key_gold_cfg", "{\"code\":0,\"body\":{\"config\":["
                + "{\"timeType\":\"read\",\"type\":1,\"incrId\":\"g1\",\"config\":[]},"
                + "{\"timeType\":\"listen\",\"type\":2,\"incrId\":\"g2\",\"config\":[{\"id\":\"t1\",\"coin\":10,\"time\":60}]}]}}");
        SPHelper.getInstance().setLong("key_gold_cfg_ts", Util.getServerTimeOrPhoneTime());
        GoldHelper.getInstance().resetTaskQueue();
        assertEquals("t1", GoldHelper.getInstance().getCurTask("listen").getTaskId());
    }
}

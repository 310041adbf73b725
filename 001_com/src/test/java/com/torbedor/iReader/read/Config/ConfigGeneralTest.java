package com.torbedor.iReader.read.Config;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** General settings are read back as they were set. */
@RunWith(RobolectricTestRunner.class)
public class ConfigGeneralTest {

    @Test
    public void coverSwitchSetIsReadBackOnTheNextLoad() {
        new ConfigChanger().disableOnlineCover(true);

        // The value is read through a new load and not from the changer that set it.
        assertTrue(Config_General.load().mDisableCover);
    }
}

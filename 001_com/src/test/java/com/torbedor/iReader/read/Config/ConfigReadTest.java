package com.torbedor.iReader.read.Config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reading switches reach the renderer's flags as they are set. */
@RunWith(RobolectricTestRunner.class)
public class ConfigReadTest {

    @Test
    public void systemBarFlagIsClearWhileTheSystemBarSwitchIsOff() {
        Config_Read read = Config_Read.load();
        read.enableShowSysBar(false);

        assertEquals(0, read.getEnableFlag() & Config_Read.FLAG_ENABLE_SHOW_SYSBAR);
    }
}

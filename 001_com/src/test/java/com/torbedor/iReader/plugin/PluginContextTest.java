package com.torbedor.iReader.plugin;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A plugin's context gives its theme even when nothing asked for its resources first. */
@RunWith(RobolectricTestRunner.class)
public class PluginContextTest {

    @Test
    public void themeIsGivenBeforeAnyResourcesCall() {
        PluginContext context = new PluginContext(RuntimeEnvironment.getApplication());

        assertNotNull(context.getTheme());
    }
}

package com.torbedor.iReader.plugin.dync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plugin links name the plugin as the host and its version as the port. */
@RunWith(RobolectricTestRunner.class)
public class PluginUriResolverTest {

    @Test
    public void pluginLinkWithVersionPortNamesThePluginWithoutThePort() {
        String[] parts = PluginUriResolver.resolveParts("plugin://pluginwebdiff_bookshelf:80/BookShelfFragment");

        assertEquals("pluginwebdiff_bookshelf", parts[0]);
        assertEquals("80", parts[1]);
        assertEquals("BookShelfFragment", parts[2]);
    }
}

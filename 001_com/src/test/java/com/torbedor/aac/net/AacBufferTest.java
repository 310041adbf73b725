package com.torbedor.aac.net;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cache of a partly downloaded audio book file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AacBufferTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadingAgainInsideACachedStretchKeepsTheWholeStretch() throws Exception {
        AacBuffer buffer = new AacBuffer(folder.newFolder("book"));
        byte[] data = new byte[100];
        buffer.write(0, data, 0, 100);
        buffer.write(10, data, 0, 10);
        assertEquals(100, buffer.read(0, new byte[100]));
    }

    @Test
    public void downloadAfterASeekStartsAtTheSeekPoint() throws Exception {
        AacBuffer buffer = new AacBuffer(folder.newFolder("book"));
        assertEquals(500, buffer.getDownloadBuffer(new AacBuffer.BufferInfo(500, 500)).mStart);
    }
}

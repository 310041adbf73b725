package com.galtedor.okdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadEngineTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void taskWithMalformedUrlEndsWithError() throws Exception {
        final CountDownLatch ended = new CountDownLatch(1);
        final AtomicReference<EndCause> cause = new AtomicReference<>();
        DownloadTask task = new DownloadTask.DownloadTaskBuilder("not a url", dir.getRoot())
                .setFileName("app.apk").setAutoCallbackToUIThread(false).build();
        task.enqueue(new DownloadListener() {
            @Override
            public void taskStart(DownloadTask task) {
            }

            @Override
            public void connectStart(DownloadTask task, int blockCount, Map<String, List<String>> requestHeaders) {
            }

            @Override
            public void infoReady(DownloadTask task, long totalLength, boolean fromBreakpoint) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long speed) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause endCause, Exception realCause) {
                cause.set(endCause);
                ended.countDown();
            }
        });

        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertEquals(EndCause.ERROR, cause.get());
    }
}

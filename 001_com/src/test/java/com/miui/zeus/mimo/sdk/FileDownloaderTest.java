package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDownloaderTest {

    @Test
    public void failedDownloadCanBeTriedAgain() throws Exception {
        final CountDownLatch first = new CountDownLatch(1);
        final CountDownLatch second = new CountDownLatch(2);
        FileDownloader downloader = new FileDownloader();
        downloader.setCallback(new DownloadCallback() {
            @Override
            public void onSuccess(String key, @NonNull LoadRequest request, long startTime) {
            }

            @Override
            public void onFailure(String key, @NonNull LoadRequest request, long startTime, @NonNull LoadError error) {
                first.countDown();
                second.countDown();
            }
        });
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image").getPath();
        LoadRequest request = new LoadRequest("ad", null, false);

        downloader.download("not a url", path, request);
        assertTrue(first.await(10, TimeUnit.SECONDS));
        downloader.download("not a url", path, request);

        assertTrue(second.await(10, TimeUnit.SECONDS));
    }
}

package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.ProxySelector;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiskCacheTest {

    private static FileResultListener listener() {
        return new FileResultListener() {
            @Override
            public void onSuccess(File file, String url, int videoSaveStatus) {
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
    }

    @Test
    public void removingOneListenerKeepsTheEntriesOthersUse() {
        ProxySelector selector = ProxySelector.getDefault();
        DiskCache cache = new DiskCache(RuntimeEnvironment.getApplication());
        try {
            String url = "http://example.com/video.mp4";
            FileResultListener leaving = listener();
            cache.addListener(leaving, url);
            cache.addListener(listener(), url);
            ProxyCache entry = cache.getOrCreateEntry(url);

            cache.removeListenerFromAll(leaving);

            assertSame(entry, cache.getOrCreateEntry(url));
        } finally {
            cache.shutdown();
            ProxySelector.setDefault(selector);
        }
    }

    @Test
    public void requestWhoseCacheFileCannotBeMadeReleasesItsClient() throws Exception {
        File notADirectory = File.createTempFile("cache", null);
        CacheConfig config = new CacheConfig(notADirectory, new UrlFileNameGenerator(), new NoOpFileEvictor(),
                new EmptyCache(), new MapProviderImpl());
        ProxyCache cache = new ProxyCache("http://example.com/video.mp4", config);

        cache.processRequest(null, new Socket());

        assertEquals(0, cache.getClientCount());
    }
}

/*
 * Wraps a size-limited disk cache that hands out proxy URLs for ad videos and fills as those URLs
 * are read. getVideoPath registers a CacheCallback for a URL and returns the proxy address for
 * playback. cacheVideo reads the same proxy address on a pool thread to cache the video ahead of
 * time. When a file completes through either path, saveToMsaStore copies it into an app
 * subdirectory and updates the shared ResourceCacheManager. downloadingMap, keyed by the URL
 * digest, links the two paths: a getVideoPath call for a URL sets its flag to false, which makes a
 * running preload of that URL stop reading.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.http.URLParser;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上层业务通过这类去查看本地是否存在视频缓存
 */
public final class AdVideoCache {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static final String TAG = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    /**
     * TEMP_SUFFIX and PART_SUFFIX are only compared against file name endings in isValidCacheFile.
     */
    private static final String TEMP_SUFFIX = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    private static final String PART_SUFFIX = mimo_1011.s.s.s_2.d(new byte[]{}, "");

    /**
     * Maps the hex digest of a video URL to whether a preload may keep reading; it is concurrent
     * because pool threads read it while callers write it.
     */
    private Map<String, Boolean> downloadingMap = new ConcurrentHashMap<>();

    private DiskCache diskCache;
    private ResourceCacheManager msaStore;

    private AdVideoCache() {
        // The cap is 200 * 1024 * 1024 = 209,715,200 bytes. File names come from UrlKeyGenerator,
        // so a given URL always maps to the same cache file.
        diskCache = new DiskCache.DiskCacheBuilder(SdkEnvironment.getAppContext())
                .setSizeLimitBytes(200 * 1024 * 1024L).setNameGenerator(new UrlKeyGenerator()).build();
        msaStore = AppCacheManager.getInstance();
    }

    /**
     * The holder class is initialized on first use, so the single AdVideoCache and its disk setup
     * are built lazily, once, under the JVM's class-initialization lock.
     */
    public static class InstanceHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private static final AdVideoCache INSTANCE = new AdVideoCache();

        private InstanceHolder() {
        }

        public static AdVideoCache getInstance() {
            return INSTANCE;
        }
    }

    public static AdVideoCache getInstance() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1908, new Class[0], AdVideoCache.class);
        if (proxyResult.isSupported) {
            return (AdVideoCache) proxyResult.result;
        }
        return InstanceHolder.getInstance();
    }


    /**
     * 判断缓存是否可用
     */
    public boolean isAvailable() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1912, new Class[0], boolean.class);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        return diskCache.isHealthy();
    }

    /**
     * 注册缓存回调，并返回该视频地址对应的缓存播放地址
     *
     * @param videoUrl 广告网络视频地址
     */
    public String getVideoPath(String videoUrl, boolean useMsaDiskLruCache) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{videoUrl, new Byte(useMsaDiskLruCache ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1909, new Class[]{String.class, boolean.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        String downloadKey = DigestUtils.stringDigestHex(videoUrl);
        // Setting false here tells any preload of the same URL that is mid-read to stop. The
        // listener is added before the proxy URL is handed out, so completion during playback
        // reaches CacheCallback.
        downloadingMap.put(downloadKey, false);
        diskCache.addListener(new CacheCallback(useMsaDiskLruCache, videoUrl), videoUrl);
        return diskCache.getProxyUrl(videoUrl);
    }

    public File getCachedFile(String videoUrl) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{videoUrl}, this, changeQuickRedirect, false, 1910, new Class[]{String.class}, File.class);
        if (proxyResult.isSupported) {
            return (File) proxyResult.result;
        }
        // Returns null while the URL is only partly cached, so callers get a file only once
        // isCached holds.
        if (diskCache.isCached(videoUrl)) {
            return diskCache.getCacheFile(videoUrl);
        }
        return null;
    }

    /**
     * 异步预加载视频
     */
    public void cacheVideo(final BaseAdInfo adInfo) {
        if (PatchProxy.proxy(new Object[]{adInfo}, this, changeQuickRedirect, false, 1911, new Class[]{BaseAdInfo.class}, void.class).isSupported) {
            return;
        }
        // Both values are read on the caller thread before the task is queued.
        final String videoUrl = adInfo.getVideoUrl();
        final boolean useMsaCache = adInfo.isUseMsaDiskLruCache();
        ThreadPools.executor.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1917, new Class[0], void.class).isSupported) {
                    return;
                }
                String downloadKey = DigestUtils.stringDigestHex(videoUrl);
                // true lets this preload keep reading until a later getVideoPath for the same URL
                // sets it to false.
                downloadingMap.put(downloadKey, true);
                String urlLocation = diskCache.getProxyUrl(videoUrl);
                HttpURLConnection urlConnection = null;

                try {
                    URL url = new URL(urlLocation);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Connect and read timeouts are 10,000 ms each.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    byte[] buffer = new byte[8 * 1024];
                    int len = -1;
                    // totalLen starts at -1, so it stays -1 only when the first read hits end of
                    // stream. With data, it ends one below the byte count; for example, 100 bytes
                    // gives 99.
                    int totalLen = -1;

                    while ((len = inputStream.read(buffer)) != -1) {
                        totalLen += len;
                        // The flag is checked after every 8 KiB read. A missing entry does not
                        // stop the loop; only an explicit false does.
                        Boolean isDownloading = downloadingMap.get(downloadKey);
                        if (isDownloading != null && !isDownloading) {
                            break;
                        }
                    }

                    File toSaveFile = diskCache.getCacheFile(videoUrl);
                    if (totalLen == -1) {
                        // 没有读到数据，就删除下载的缓存文件
                        if (toSaveFile.exists()) {
                            toSaveFile.delete();
                        }
                    } else if (diskCache.isCached(videoUrl)) {
                        // 已经下载完毕
                        if (toSaveFile.exists()) {
                            MimoLogger.debug(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, "") + toSaveFile.getAbsolutePath());
                            saveToMsaStore(toSaveFile, videoUrl, useMsaCache);
                        }
                    }
                } catch (Exception e) {
                    if (urlConnection == null) {
                        return;
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });

        // The event is reported on the caller thread right after the task is queued, so it neither
        // waits for the download nor reflects its outcome.
        String upId = adInfo.getUpId();
        URLParser.AdConfig adConfig = adInfo.getAdConfig();
        long currentTimeMillis = System.currentTimeMillis();
        AdEventReporter.reportAdEvent(upId, adConfig, mimo_1011.s.s.s_2.d(new byte[]{}, ""),
                mimo_1011.s.s.s_2.d(new byte[]{}, ""), currentTimeMillis, null);
    }


    /**
     * Registered per URL by getVideoPath. It keeps the msa flag and the URL so it can pass them to
     * saveToMsaStore and later remove itself from the same listener slot.
     */
    public class CacheCallback implements FileResultListener {
        public static ChangeQuickRedirect changeQuickRedirect;
        private boolean msaEnabled;
        private String cacheKey;

        public CacheCallback(boolean useMsaDiskLruCache, String cacheKey) {
            msaEnabled = useMsaDiskLruCache;
            this.cacheKey = cacheKey;
        }

        @Override
        public void onSuccess(File file, String key, int httpResponseCode) {
            if (PatchProxy.proxy(new Object[]{file, key, new Integer(httpResponseCode)}, this, changeQuickRedirect, false, 1919, new Class[]{File.class, String.class, int.class}, void.class).isSupported) {
                return;
            }
            // Files ending in TEMP_SUFFIX or PART_SUFFIX are only logged, and the listener stays
            // registered for a later callback.
            if (isValidCacheFile(file)) {
                MimoLogger.debug(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, "") + httpResponseCode + mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                return;
            }
            MimoLogger.debug(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, "") + file.getAbsolutePath()
                    + mimo_1011.s.s.s_2.d(new byte[]{}, "") + key);
            // The key reported by the cache is used for the store, while removal uses the URL the
            // listener was registered under.
            saveToMsaStore(file, key, msaEnabled);
            diskCache.removeListener(this, cacheKey);
        }

        @Override
        public void onFailure(Throwable ex) {
            if (PatchProxy.proxy(new Object[]{ex}, this, changeQuickRedirect, false, 1920, new Class[]{Throwable.class}, void.class).isSupported) {
                return;
            }
            MimoLogger.debug(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, "") + ex.getMessage());
            // On failure the listener is removed without saving, so a later getVideoPath has to
            // register a new one.
            diskCache.removeListener(this, cacheKey);
        }
    }

    private boolean isValidCacheFile(File cacheFile) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{cacheFile}, this, changeQuickRedirect, false, 1913, new Class[]{File.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        // True for names ending in either suffix, which onSuccess treats as not yet final.
        return cacheFile.getName().endsWith(TEMP_SUFFIX) || cacheFile.getName().endsWith(PART_SUFFIX);
    }

    private void saveToMsaStore(final File file, final String cacheKey, final boolean useMsaDiskLruCache) {
        if (PatchProxy.proxy(new Object[]{file, cacheKey, new Byte(useMsaDiskLruCache ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1914, new Class[]{File.class, String.class, boolean.class}, void.class).isSupported) {
            return;
        }

        // The copy runs on the pool, so both the callback and the preload thread return without
        // waiting for it.
        ThreadPools.executor.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1918, new Class[0], void.class).isSupported) {
                    return;
                }
                try {
                    String dirName = mimo_1011.s.s.s_2.d(new byte[]{}, "");
                    String fileMd5 = file.getName();
                    // The copy keeps the cache file's own name, the URL digest plus
                    // UrlKeyGenerator's suffix, adds a further suffix, and goes into a named
                    // subdirectory under the app context.
                    boolean copyResult = FileUtils.copyFile(file.getAbsolutePath(), DirectoryUtils.getSubDirectory(SdkEnvironment.getAppContext(), dirName), fileMd5 + mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                    if (copyResult) {
                        // The return value of getPath is ignored. isCached then only picks which
                        // of the two messages is logged.
                        msaStore.getPath(cacheKey);
                        if (msaStore.isCached(cacheKey, true)) {
                            MimoLogger.debug(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                        } else {
                            MimoLogger.debug(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                        }
                    }
                    // With the msa flag set, any existing store entry for this key is removed,
                    // whether or not the copy succeeded.
                    if (useMsaDiskLruCache && !TextUtils.isEmpty(msaStore.getOrLoadPath(cacheKey, false))) {
                        msaStore.removeCacheEntry(cacheKey);
                    }
                } catch (Throwable t) {
                }
            }
        });
    }

    /**
     * Names cache files by the hex digest of the URL plus a fixed suffix, so long URLs and query
     * strings become a fixed-length file name.
     */
    public static class UrlKeyGenerator implements FileNameStrategy {
        public static ChangeQuickRedirect changeQuickRedirect;

        private UrlKeyGenerator() {
        }

        @Override
        public String map(String url) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1921, new Class[]{String.class}, String.class);
            if (proxyResult.isSupported) {
                return (String) proxyResult.result;
            }
            return DigestUtils.stringDigestHex(url) + mimo_1011.s.s.s_2.d(new byte[]{}, "");
        }
    }
}

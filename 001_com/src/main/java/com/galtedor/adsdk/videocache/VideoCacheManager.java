/*
 * Keeps downloaded ad videos in a disk LRU cache keyed by a hash of their URL, with a second,
 * smaller cache used as a staging area. cacheVideo downloads into the staging cache, commits the
 * entry, then copies the finished file into the main cache through putFile and removes the staging
 * entry, so the main cache only receives downloads that completed. getCachedFile reads the main
 * cache. One process-wide instance opens both caches once, in its constructor; if an open fails,
 * that field stays null.
 */
package com.galtedor.adsdk.videocache;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.ApkInstaller;
import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.StorageUtil;
import com.galtedor.adsdk.comm.image.DiskLruCache;

import java.io.File;
import java.io.OutputStream;

public final class VideoCacheManager {

    public static final String LOG_TAG = GaltedorSDK.TAG + "VideoCache";

    // 缓存目录名
    private static final String CACHE_DIR = "mh_ad_video_cache";
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, passed to DiskLruCache.open as the main cache's size
     * limit; the staging cache below gets 94,371,840.
     */
    private static final int CACHE_SIZE = 100 * 1024 * 1024;

    // 临时缓存目录名
    private static final String TEMP_CACHE_DIR = "mh_ad_video_temp_cache";
    private static final int TEMP_CACHE_SIZE = 90 * 1024 * 1024;

    private Context context;

    private int cachedVersionCode = -1;

    private DiskLruCache cache;
    private DiskLruCache tempCache;

    private static volatile VideoCacheManager instance = null;

    /**
     * Keeps only the application context, so an Activity passed in is not held by the singleton.
     */
    private VideoCacheManager(Context context) {
        this.context = context.getApplicationContext();
        this.tempCache = openTempCache();
        this.cache = openCache();
    }

    /**
     * The check runs under the class lock; the context argument matters only on the first call,
     * and later calls return the existing instance.
     */
    public static VideoCacheManager getInstance(Context context) {
        synchronized (VideoCacheManager.class) {
            if (instance == null) {
                if (instance == null) {
                    instance = new VideoCacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the stored value after the first successful lookup; on failure it returns 1 without
     * storing it, so the next call asks the package manager again.
     */
    private int getVersionCode(Context context) {
        try {
            if (cachedVersionCode != -1) {
                return cachedVersionCode;
            }
            cachedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return cachedVersionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Any exception is logged and yields null, which later makes cacheVideo end with false.
     */
    private DiskLruCache openTempCache() {
        DiskLruCache cache = null;
        try {
            File file = resolveFile(context, TEMP_CACHE_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            cache = DiskLruCache.open(file, getVersionCode(context), 1, TEMP_CACHE_SIZE);
        } catch (Exception e) {
            StorageUtil.logException(LOG_TAG, "DiskLruCache doVideoTempOpen", e);
        }
        return cache;
    }

    private DiskLruCache openCache() {
        DiskLruCache cache = null;
        try {
            File file = resolveFile(context, CACHE_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            cache = DiskLruCache.open(file, getVersionCode(context), 1, CACHE_SIZE);
        } catch (Exception e) {
            StorageUtil.logException(LOG_TAG, "DiskLruCache doVideoTempOpen", e);
        }
        return cache;
    }

    private File resolveFile(Context context, String module) {
        File root = ApkInstaller.getRootDir(context);
        return new File(root, module);
    }

    /**
     * Takes a key that is already hashed, unlike getCachedFile, and checks the main cache only; a
     * lookup exception counts as not cached.
     */
    private boolean isCached(String key) {
        try {
            if (cache == null) {
                return false;
            }
            File file = cache.getFile(key);
            if (file != null && file.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * key is the raw URL, hashed with IntentUtils.hashKey to the same entry name that cacheVideo
     * and putFile write. Returns null when the cache did not open, the entry is absent or its file
     * is gone from disk.
     */
    public File getCachedFile(String key) {
        try {
            if (cache == null) {
                return null;
            }
            String url = IntentUtils.hashKey(key);
            File file = cache.getFile(url);
            if (file != null && file.exists()) {
                return file;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public boolean cacheVideo(String key) {
        OutputStream fileOut = null;
        try {
            // The directory was created when the cache opened; this recreates it if it has since
            // gone missing.
            ensureTempDir();
            String url = IntentUtils.hashKey(key);
            LogUtil.info(LOG_TAG, "key=" + url);
            DiskLruCache.Editor editor = tempCache.edit(url);
            if (editor != null) {
                LogUtil.info(LOG_TAG, "editor success");
                fileOut = editor.newOutputStream(0);
                // key is the original URL and is fetched directly; url is only the hashed entry
                // name.
                if (CacheStreamUtils.downloadToStream(key, fileOut)) {
                    StorageUtil.info(LOG_TAG, "editor commit");
                    editor.commit();
                    tempCache.flush();
                    File file = tempCache.getFile(url);
                    if (file != null) {
                        // If the main cache already holds this entry, nothing is copied and the
                        // staging entry is left in place.
                        if (!isCached(url)) {
                            LogUtil.info(LOG_TAG, "save file to cache=" + file.getAbsolutePath());
                            // putFile gets the raw key and hashes it again to the same name as
                            // url; the staging entry is removed whether or not the copy succeeded.
                            boolean result = putFile(key, file);
                            tempCache.remove(url);
                            return result;
                        } else {
                            LogUtil.error(LOG_TAG, "cache file exist cache not need save");
                            return true;
                        }
                    } else {
                        LogUtil.error(LOG_TAG, "save file to fail");
                    }
                } else {
                    editor.abort();
                    StorageUtil.error(LOG_TAG, "editor abort");
                    tempCache.flush();
                }
            } else {
                StorageUtil.error(LOG_TAG, "editor fail");
            }
            return false;
        } catch (Exception e) {
        } finally {
            // Also runs after the empty catch above, where any error, such as a null tempCache,
            // shows up only as a false result.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Copies an existing file into the main cache under the hash of key, committing on success and
     * aborting when the copy fails; an exception, such as one from a null cache, gives false.
     */
    public boolean putFile(String key, File targetFile) {
        OutputStream fileOut = null;
        try {
            ensureCacheDir();
            String url = IntentUtils.hashKey(key);
            LogUtil.info(LOG_TAG, "key=" + url);
            DiskLruCache.Editor editor = cache.edit(url);
            if (editor != null) {
                LogUtil.info(LOG_TAG, "editor file success");
                fileOut = editor.newOutputStream(0);
                if (CacheStreamUtils.copyFileToStream(targetFile, fileOut)) {
                    StorageUtil.info(LOG_TAG, "editor file commit");
                    editor.commit();
                    cache.flush();
                    LogUtil.info(LOG_TAG, "save file to cache success");
                    return true;
                } else {
                    editor.abort();
                    StorageUtil.error(LOG_TAG, "editor file abort");
                    cache.flush();
                }
            } else {
                StorageUtil.error(LOG_TAG, "editor file fail");
            }
            return false;
        } catch (Exception e) {
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    private void ensureCacheDir() {
        File file = resolveFile(context, CACHE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void ensureTempDir() {
        File file = resolveFile(context, TEMP_CACHE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}

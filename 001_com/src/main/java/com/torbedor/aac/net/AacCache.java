/*
 * Maps a URL, plus whether a token is given, to a cache directory path under one of two roots: a
 * configured external directory or an app-private one. Each root is tracked by an Android LruCache
 * of path to File, whose eviction deletes the evicted file. init must run before get or remove,
 * because it stores the config and builds both caches. It seeds each cache from existing entries,
 * oldest-modified first, so those are evicted first. get picks the root by cache mode, and the
 * private cache holds one entry.
 */
package com.torbedor.aac.net;

import android.util.LruCache;

import com.torbedor.aac.FileUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;

import app.log2.FileLogger;

public class AacCache {

    private LruCache<String, File> mLruCache;

    private LruCache<String, File> mPrivateLruCache;

    private Config mConfig;

    private static AacCache sInstance;

    /**
     * Prefix for paths built with a null token; clearNoToken deletes the entries whose key lacks
     * it.
     */
    private static final String NO_TOEKN = "NON_";

    public static final int CACHE_SDCARD_ONLY = 0;

    public static final int CACHE_SDCARD_THEN_PRIVATE = 1;

    public static final int CACHE_PRIVATE_ONLY = 2;

    public static AacCache instance() {
        if (sInstance == null) {
            synchronized (AacCache.class) {
                if (sInstance == null) {
                    sInstance = new AacCache();
                }
            }
        }
        return sInstance;
    }

    // 按最后修改时间升序排列（二分插入排序）
    private static void binarySort(File[] files) {
        if (files == null || files.length <= 1)
            return;

        for (int start = 1; start < files.length; start++) {
            File pivot = files[start];
            int left = 0;
            int right = start;
            while (left < right) {
                int mid = (left + right) >>> 1;
                if (pivot.lastModified() >= files[mid].lastModified())
                    left = mid + 1;
                else
                    right = mid;
            }
            // Shifts the n larger elements one slot right; case 2 falls through to case 1.
            // Example: times [5,9,3] at start 2 give left 0 and n 2, producing [3,5,9].
            int n = start - left;
            switch (n) {
                case 2:
                    files[left + 2] = files[left + 1];
                case 1:
                    files[left + 1] = files[left];
                    break;
                default:
                    System.arraycopy(files, left, files, left + 1, n);
            }
            files[left] = pivot;
        }
    }

    /**
     * Returns true when tmp under path can be created and opened read-write; any exception gives
     * false. It leaves the directory and an empty file behind.
     */
    private boolean checkFile(String path) {
        File file = new File(path + File.separator + AacBuffer.FILE_ABK);
        try {
            file.getParentFile().mkdirs();
            if (!file.exists())
                file.createNewFile();
            RandomAccessFile rf = new RandomAccessFile(file, "rws");
            FileLogger.info("Chw", "checkFile " + path + " true");
            rf.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A hit marks the entry as recently used. A miss inserts it, which may evict the oldest entry
     * and delete it through entryRemoved.
     */
    private File getCacheFile(String filePath, LruCache<String, File> cache) {
        File file = cache.get(filePath);
        if (file == null) {
            file = new File(filePath);
            cache.put(filePath, file);
        }
        return file;
    }

    /**
     * The directory name is url.hashCode() in decimal, prefixed by NON_ only when token is null.
     * Example: hash -12345 with no token gives "NON_-12345".
     */
    private String url2Path(String url, byte[] token) {
        String hash = token == null ? NO_TOEKN : "";
        return new File(mConfig.mCacheDir, hash + url.hashCode()).getAbsolutePath();
    }

    private String url2PrivatePath(String url, byte[] token) {
        String hash = token == null ? NO_TOEKN : "";
        return new File(mConfig.mPrivateCacheDir, hash + url.hashCode()).getAbsolutePath();
    }

    public void clear() {
        FileUtil.deleteDirectory(new File(mConfig.mCacheDir));
        FileUtil.deleteDirectory(new File(mConfig.mPrivateCacheDir));
    }

    public void clearNoToken() {
        clearNoToken(mLruCache);
        clearNoToken(mPrivateLruCache);
    }

    public File get(String url, byte[] token) {
        switch (mConfig.mCacheMode) {
            case CACHE_SDCARD_ONLY:
                return getCacheFile(url2Path(url, token), mLruCache);
            case CACHE_PRIVATE_ONLY:
                return getCacheFile(url2PrivatePath(url, token), mPrivateLruCache);
            case CACHE_SDCARD_THEN_PRIVATE:
                // Probes the external root by creating and opening its tmp file before choosing
                // it.
                if (checkFile(url2Path(url, token))) {
                    return getCacheFile(url2Path(url, token), mLruCache);
                } else {
                    return getCacheFile(url2PrivatePath(url, token), mPrivateLruCache);
                }
        }
        // Any other mode value uses the private root.
        return getCacheFile(url2PrivatePath(url, token), mPrivateLruCache);
    }

    public void init(Config config) {
        mConfig = config;
        // With the default sizeOf, mCacheSize counts entries. Files are deleted only on eviction,
        // not on explicit remove or replace.
        mLruCache = new LruCache<String, File>(mConfig.mCacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, File oldValue, File newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (evicted && oldValue != null && oldValue.exists()) {
                    FileUtil.deleteFile(oldValue);
                }
            }
        };

        // listFiles gives null for a missing directory, which binarySort accepts. Oldest files are
        // inserted first, so they become least recently used.
        File[] dir = new File(mConfig.mCacheDir).listFiles();
        binarySort(dir);
        if (dir != null) {
            for (int i = 0; i < dir.length; i++) {
                mLruCache.put(dir[i].getAbsolutePath(), dir[i]);
            }
        }

        // With capacity 1, each new private entry evicts the previous one and deletes it.
        mPrivateLruCache = new LruCache<String, File>(1) {
            @Override
            protected void entryRemoved(boolean evicted, String key, File oldValue, File newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                FileLogger.info("Chw", "entryRemoved\t" + oldValue.getAbsolutePath() + "\t" + evicted);
                if (evicted && oldValue != null && oldValue.exists()) {
                    FileUtil.deleteFile(oldValue);
                }
            }
        };

        File[] privateDir = new File(mConfig.mPrivateCacheDir).listFiles();
        binarySort(privateDir);
        if (privateDir != null) {
            for (int i = 0; i < privateDir.length; i++) {
                mPrivateLruCache.put(privateDir[i].getAbsolutePath(), privateDir[i]);
                FileLogger.info("Chw", privateDir[i].lastModified() + "\t" + privateDir[i].getAbsolutePath());
            }
        }

    }

    public boolean isInited() {
        return mConfig != null;
    }

    public void remove(String url, byte[] token) {
        FileUtil.deleteFile(mPrivateLruCache.remove(url2PrivatePath(url, token)));
        FileUtil.deleteFile(mLruCache.remove(url2Path(url, token)));
    }

    /**
     * The key is a full path, as AacBuffer passes its directory path.
     */
    public void removePrivate(String url) {
        File file = mPrivateLruCache.remove(url);
        if (file != null && file.exists()) {
            FileUtil.deleteFile(file);
        }
    }

    /**
     * Iterates a snapshot. Explicit removal does not trigger the eviction delete, so each matching
     * file is deleted here.
     */
    public void clearNoToken(LruCache cache) {
        Map map = cache.snapshot();
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String url = (String) iter.next();
            if (!url.contains(NO_TOEKN)) {
                FileUtil.deleteFile((File) map.get(url));
                iter.remove();
                cache.remove(url);
            }
        }
    }

    /**
     * Built only through Builder, since the constructor is private.
     */
    public static class Config {

        // 缓存的存放目录
        private String mCacheDir;

        // 缓存的存放目录
        private String mPrivateCacheDir;

        // 最大缓存数目
        private int mCacheSize = 5;

        private int mCacheMode;

        private Config() {

        }

        public static class Builder {
            //缓存目录
            private String mCacheDir = "/mnt/sdcard/AppData/";

            //PackageName
            private String mPackageName = "com.example.app";

            //最大缓存数
            private int mCacheSize = 5;

            //缓存模式 0 sd卡 1 先sd卡后私有目录 2 私有目录
            private int mCacheMode = CACHE_SDCARD_THEN_PRIVATE;

            public Builder() {

            }

            public Builder setCacheDir(String cacheDir) {
                mCacheDir = cacheDir;
                return this;
            }

            public Builder setCacheMode(int cacheMode) {
                mCacheMode = cacheMode;
                return this;
            }

            public Builder setCacheSize(int cacheSize) {
                mCacheSize = cacheSize;
                return this;
            }

            public Builder setPackageName(String packageName) {
                mPackageName = packageName;
                return this;
            }

            public Config build() {
                Config config = new Config();
                // Example with defaults: external root "/mnt/sdcard/AppData//voiceCache/" and
                // private root "/data/data/com.example.app/voiceCache/".
                config.mCacheDir = this.mCacheDir + "/voiceCache/";
                config.mPrivateCacheDir = "/data/data/" + mPackageName + "/voiceCache/";
                config.mCacheSize = this.mCacheSize;
                config.mCacheMode = this.mCacheMode;
                return config;
            }

        }

    }
}

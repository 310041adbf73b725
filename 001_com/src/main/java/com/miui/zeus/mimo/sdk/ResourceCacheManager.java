/*
 * Manages string-keyed resource downloads into a disk cache and tells registered listeners how
 * each one ends. startLoad marks a key as loading, opens a disk-cache edit and hands the work to
 * the reporter. The reporter reports back through cacheCallback, which clears the key, commits the
 * edit and routes the outcome through the static dispatch helpers. Those helpers call the
 * synchronized handlers, which report ad events and notify listeners. Lookups (getPath,
 * getOrLoadPath, isCached) read or commit disk-cache entries, and for images getOrLoadPath can
 * first pull a file in through MsaDiskLruCacheProxyService.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.miui.zeus.mimo.sdk.server.cache.MsaDiskLruCacheProxyService;
import com.miui.zeus.mimo.sdk.server.http.URLParser;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import mimo_1011.strings.codec.StringDecoder;

/**
 * 图片资源（视频和静态图片等等）缓存管理器
 */
public class ResourceCacheManager {

    public static ChangeQuickRedirect changeQuickRedirect;
    public static final String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * Receives the outcome of each load that startLoad began, keyed by the same string. Callbacks
     * run while the manager's lock is held.
     */
    public interface CacheListener {

        void onLoadSuccess(String key);

        void onLoadFailed(String key);
    }

    /**
     * Being copy-on-write lets listeners be added or removed while a dispatch loop iterates. A
     * listener added twice is notified only once.
     */
    private final CopyOnWriteArraySet<CacheListener> listeners =
            new CopyOnWriteArraySet<>();

    private CacheStorage diskCache;
    /**
     * Holds keys whose load is in flight. startLoad uses it to drop repeat requests, and both
     * download callbacks remove the key when the load ends.
     */
    private final List<String> loadingKeys = new CopyOnWriteArrayList<>();
    private Reporter reporter;

    /**
     * The reporter may be null, in which case no callback is registered.
     */
    public ResourceCacheManager(CacheStorage diskCache, Reporter reporter) {
        this.diskCache = diskCache;
        this.reporter = reporter;
        if (reporter != null) {
            // Java runs the cacheCallback field initializer before this constructor body, so the
            // reporter receives a callback that is already built.
            reporter.setCallback(cacheCallback);
        }
    }

    /**
     * Null listeners are ignored. This method locks on the manager, as do removeListener and both
     * download handlers.
     */
    public synchronized void addListener(CacheListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 2402, new Class[]{CacheListener.class}, Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(CacheListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 2403, new Class[]{CacheListener.class}, Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Skips empty keys and keys that are already loading. Otherwise it records the key and passes
     * the key, the path from beginEdit and the request to the reporter, whose outcome comes back
     * through cacheCallback.
     */
    public void startLoad(String key, @NonNull LoadRequest request) {
        if (PatchProxy.proxy(new Object[]{key, request}, this, changeQuickRedirect, false, 2404, new Class[]{String.class, LoadRequest.class}, Void.TYPE).isSupported) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (loadingKeys.contains(key)) {
            // 当前key在加载中
            return;
        }
        MimoLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + request.getAdId());
        loadingKeys.add(key);
        if (reporter != null) {
            reporter.reportStart(key, diskCache.beginEdit(key), request);
        }
    }

    /**
     * Connects the reporter back to this manager. Both paths clear the key from loadingKeys,
     * settle the disk-cache edit through commitEdit, then notify through the static dispatch
     * helpers.
     */
    private DownloadCallback cacheCallback = new DownloadCallback() {

        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onSuccess(String key, @NonNull LoadRequest request,
                              long startTime) {
            if (PatchProxy.proxy(new Object[]{key, request, new Long(startTime)}, this, changeQuickRedirect, false, 2415, new Class[]{String.class, LoadRequest.class, Long.TYPE}, Void.TYPE).isSupported) {
                return;
            }
            // For a persistent request, a background save of the key's cache file is queued before
            // the edit is committed below.
            if (request.isPersistent()) {
                removeCacheEntry(key);
            }
            if (!loadingKeys.isEmpty()) {
                loadingKeys.remove(key);
            }
            // Commits the edit with isImage true. A failed commit turns this success into a
            // failure that carries the commit's diagnosis step and message.
            CacheResult cacheResult = queryCache(ResourceCacheManager.this, key, true);
            if (!cacheResult.isSuccess()) {
                dispatchFailure(ResourceCacheManager.this, key, request, startTime,
                        new LoadError(cacheResult.getStep(), null, new Throwable(cacheResult.getErrorMessage())));
            } else {
                dispatchSuccess(ResourceCacheManager.this, key, request, startTime);
            }
        }

        @Override
        public void onFailure(String key, @NonNull LoadRequest request,
                              long startTime, @NonNull LoadError error) {
            if (PatchProxy.proxy(new Object[]{key, request, new Long(startTime), error}, this, changeQuickRedirect, false, 2416, new Class[]{String.class, LoadRequest.class, Long.TYPE, LoadError.class}, Void.TYPE).isSupported) {
                return;
            }
            if (!loadingKeys.isEmpty()) {
                loadingKeys.remove(key);
            }
            // Commits the edit with isImage false and discards the returned flag before the
            // failure is dispatched.
            isCached(key, false);
            dispatchFailure(ResourceCacheManager.this, key, request, startTime, error);
        }
    };

    /**
     * Static helpers give the anonymous callback an explicit manager reference for reaching the
     * private handlers and the private query.
     */
    public static void dispatchFailure(ResourceCacheManager manager, String key, LoadRequest request, long startTime, LoadError error) {
        if (PatchProxy.proxy(new Object[]{manager, key, request, new Long(startTime), error}, null, changeQuickRedirect, true, 2413, new Class[]{ResourceCacheManager.class, String.class, LoadRequest.class, Long.TYPE, LoadError.class}, Void.TYPE).isSupported) {
            return;
        }
        manager.onDownloadFailed(key, request, startTime, error);
    }

    public static void dispatchSuccess(ResourceCacheManager manager, String key, LoadRequest request, long startTime) {
        if (PatchProxy.proxy(new Object[]{manager, key, request, new Long(startTime)}, null, changeQuickRedirect, true, 2414, new Class[]{ResourceCacheManager.class, String.class, LoadRequest.class, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        manager.onDownloadSuccess(key, request, startTime);
    }

    public static CacheResult queryCache(ResourceCacheManager manager, String key, boolean isImage) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{manager, key, new Byte(isImage ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 2412, new Class[]{ResourceCacheManager.class, String.class, Boolean.TYPE}, CacheResult.class);
        if (result.isSupported) {
            return (CacheResult) result.result;
        }
        return manager.queryCacheResult(key, isImage);
    }

    /**
     * 是否已经被缓存
     *
     * @return true 已经被缓存 false 等待下载
     */
    public boolean isCached(String key, boolean isImage) {
        // Commits the key's pending edit through queryCacheResult and returns its Boolean data.
        // Any failed result, including one caused by a missing disk cache, yields false.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, new Byte(isImage ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2407, new Class[]{String.class, Boolean.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        CacheResult<Boolean> cacheResult = queryCacheResult(key, isImage);
        if (!cacheResult.isSuccess()) {
            return false;
        }
        return cacheResult.getData().booleanValue();
    }

    private CacheResult<Boolean> queryCacheResult(String key, boolean isImage) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, new Byte(isImage ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2408, new Class[]{String.class, Boolean.TYPE}, CacheResult.class);
        if (result.isSupported) {
            return (CacheResult) result.result;
        }
        CacheStorage diskCache = this.diskCache;
        // With no disk cache, this returns an error tagged with the commit-file diagnosis step
        // instead of throwing.
        if (diskCache == null) {
            return CacheResult.error(DiagnosisStep.KEY_FAIL_WHEN_DOWNLOAD_COMMIT_FILE_CACHE, StringDecoder.decode(new byte[]{}, ""));
        }
        return diskCache.commitEdit(key, isImage);
    }

    public String getPath(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2406, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        CacheStorage diskCache = this.diskCache;
        // Returns null when there is no disk cache.
        return diskCache != null ? diskCache.getPath(key) : null;
    }

    /**
     * Starts an entry for the key in the disk cache; the file is then written by the caller.
     */
    public String recordUrl(String key) {
        CacheStorage diskCache = this.diskCache;
        // Returns null when there is no disk cache.
        return diskCache != null ? diskCache.beginEdit(key) : null;
    }

    /**
     * Ends the entry started by recordUrl: kept when commit is true, dropped otherwise.
     */
    public boolean markUrl(String key, boolean commit) {
        CacheStorage diskCache = this.diskCache;
        if (diskCache == null) {
            return false;
        }
        // commit is passed as commitEdit's second argument. The method returns true only if the
        // commit succeeds and its data is Boolean.TRUE, so null data also gives false.
        CacheResult<Boolean> result = diskCache.commitEdit(key, commit);
        return result.isSuccess() && Boolean.TRUE.equals(result.getData());
    }

    /**
     * Returns null for an empty key or a missing disk cache. A cached path is returned at once.
     * For images with no cached path, it asks MsaDiskLruCacheProxyService to load the file at the
     * key's cache path, then reads the cache again.
     */
    public String getOrLoadPath(String key, boolean isImage) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, new Byte(isImage ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2405, new Class[]{String.class, Boolean.TYPE}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (!TextUtils.isEmpty(key) && diskCache != null) {
            String cachePath = diskCache.get(key);
            if (cachePath != null) {
                MimoLogger.info(TAG, StringDecoder.decode(new byte[]{}, ""));
                return cachePath;
            }
            if (isImage) {
                try {
                    int status = new MsaDiskLruCacheProxyService(SdkEnvironment.getAppContext()).load(diskCache.getPath(key));
                    // Status 0 means the load succeeded. Committing the edit as an image here is
                    // what lets the final get find the entry.
                    if (status == 0) {
                        MimoLogger.info(TAG, StringDecoder.decode(new byte[]{}, ""));
                        getPath(key);
                        isCached(key, true);
                    } else {
                        MimoLogger.info(TAG, StringDecoder.decode(new byte[]{}, "") + status);
                    }
                } catch (Throwable e) {
                    MimoLogger.info(TAG, StringDecoder.decode(new byte[]{}, "") + e.getMessage());
                }
            }
            // This can still be null when the image load failed or when isImage is false.
            return diskCache.get(key);
        }
        return null;
    }

    public void removeCacheEntry(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2409, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Returns immediately, and the save runs on ThreadPools.executor. It writes the file at
        // the key's cache path through MsaDiskLruCacheProxyService. Status 0 is logged as success,
        // and any other status or Throwable is only logged. Nothing is removed from diskCache
        // here.
        ThreadPools.executor.execute(new Runnable() {

            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2417, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    int status = new MsaDiskLruCacheProxyService(SdkEnvironment.getAppContext()).save(diskCache.getPath(key));
                    if (status == 0) {
                        MimoLogger.info(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    } else {
                        MimoLogger.info(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + status);
                    }
                } catch (Throwable e) {
                    MimoLogger.info(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + e.getMessage());
                }
            }
        });
    }

    private synchronized void onDownloadSuccess(String key, @NonNull LoadRequest request,
                                                long startTime) {
        if (PatchProxy.proxy(new Object[]{key, request, new Long(startTime)}, this, changeQuickRedirect, false, 2410, new Class[]{String.class, LoadRequest.class, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The elapsed time is now minus startTime. For example, a start at 1000 ms and a finish at
        // 1250 ms log 250.
        MimoLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + request.getAdId() + StringDecoder.decode(new byte[]{}, "") + (System.currentTimeMillis() - startTime) + StringDecoder.decode(new byte[]{}, ""));
        AdEventReporter.reportAdEvent(request.getAdId(), request.getAdConfig(), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), startTime, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        // Listeners are called while this manager's lock is held, so they run one dispatch at a
        // time.
        for (CacheListener cacheListener : listeners) {
            if (cacheListener != null) {
                cacheListener.onLoadSuccess(key);
            }
        }
    }

    private synchronized void onDownloadFailed(String key, @NonNull LoadRequest request,
                                               long startTime, @NonNull LoadError error) {
        if (PatchProxy.proxy(new Object[]{key, request, new Long(startTime), error}, this, changeQuickRedirect, false, 2411, new Class[]{String.class, LoadRequest.class, Long.TYPE, LoadError.class}, Void.TYPE).isSupported) {
            return;
        }
        MimoLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + request.getAdId() + StringDecoder.decode(new byte[]{}, "") + error.buildReport());
        // The result type decides how much of the error is reported. Type 0 sends the step only, 1
        // adds the message, and 2 adds the detail code and detail message. Any other value reports
        // nothing here but still reaches the ad event below.
        if (error.getResultType() == 0) {
            ReportUtils.report(request.getAdId(), new LoadError(error.getStep()));
        } else if (error.getResultType() == 1) {
            ReportUtils.report(request.getAdId(), new LoadError(error.getStep(), error.getErrorMessage()));
        } else if (error.getResultType() == 2) {
            ReportUtils.report(request.getAdId(), new LoadError(error.getStep(), error.getDetailCode(), error.getDetailMessage()));
        }
        String adId = request.getAdId();
        URLParser.AdConfig config = request.getAdConfig();
        // The ad event carries the step's enum name, the key, and the error code and detail that
        // ApiResult extracts from the error.
        String stepName = error.getStep().name();
        String errorCode = ApiResult.getErrorCode(error);
        String errorDetail = ApiResult.getErrorDetail(error);
        AdEventReporter.reportAdEvent(adId, config, StringDecoder.decode(new byte[]{}, ""), stepName, key, startTime, errorCode, errorDetail);
        // Every listener is told about the failure after both reports, still under this manager's
        // lock.
        for (CacheListener cacheListener : listeners) {
            if (cacheListener != null) {
                cacheListener.onLoadFailed(key);
            }
        }
    }

}

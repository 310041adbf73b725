/*
 * Presents a DiskLruCache holding one value file per entry as a CacheStorage, with each caller key
 * stored under its DigestUtils hex digest. Writing happens in two phases: beginEdit opens an
 * editor, records it in pendingEditors and returns the path of the file to write, and a later
 * commitEdit with the same key commits or aborts that editor and flushes the journal. get returns
 * the file path of a committed entry, or null. getPath and getAbsolutePath only build names and
 * never touch the disk.
 */
package com.miui.zeus.mimo.sdk;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import mimo_1011.strings.codec.StringDecoder;

public class FileCache implements CacheStorage {
    private DiskLruCache diskCache;
    public static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private String cacheDir;
    /**
     * Keyed by the caller's original key, not the digest. Holds each editor from beginEdit until
     * commitEdit removes it.
     */
    private ConcurrentHashMap<String, DiskLruCache.Editor> pendingEditors = new ConcurrentHashMap<>();
    public static ChangeQuickRedirect changeQuickRedirect;

    private FileCache() {
    }

    /**
     * The only way to create an instance. Any failure while opening the directory returns null, so
     * callers must check the result.
     */
    public static FileCache open(String path, long maxSize) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path, new Long(maxSize)}, null, changeQuickRedirect, true, 2395, new Class[]{String.class, Long.TYPE}, FileCache.class);
        if (result.isSupported) {
            return (FileCache) result.result;
        }
        try {
            FileCache fileCache = new FileCache();
            fileCache.cacheDir = path;
            // App version 1 and one value file per entry, which is why every file access uses
            // index 0. maxSize bounds the total bytes the cache keeps.
            fileCache.diskCache = DiskLruCache.open(new File(path), 1, 1, maxSize);
            return fileCache;
        } catch (Exception e) {
            return null;
        }
    }

    private String toKey(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2401, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // The same key always maps to the same entry name, so beginEdit, get and getPath all refer
        // to one entry.
        return DigestUtils.stringDigestHex(key);
    }

    @Override // com.miui.zeus.mimo.sdk.CacheStorage
    public String beginEdit(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2396, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        try {
            DiskLruCache diskLruCache = this.diskCache;
            if (diskLruCache == null) {
                return null;
            }
            // DiskLruCache returns a null editor while another edit of the same entry is still
            // open.
            DiskLruCache.Editor edit = diskLruCache.edit(toKey(key));
            // Only one pending editor per key; a second begin for the same key yields null.
            if (edit != null && this.pendingEditors.putIfAbsent(key, edit) == null) {
                // The caller writes directly to this file. The data becomes visible to get only
                // after commitEdit(key, true).
                return edit.getFile(0).getAbsolutePath();
            }
        } catch (Exception e) {
            MimoLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
        }
        return null;
    }

    @Override // com.miui.zeus.mimo.sdk.CacheStorage
    public CacheResult<Boolean> commitEdit(String key, boolean commit) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, new Byte(commit ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2397, new Class[]{String.class, Boolean.TYPE}, CacheResult.class);
        if (result.isSupported) {
            return (CacheResult) result.result;
        }
        DiskLruCache.Editor editor = this.pendingEditors.get(key);
        this.pendingEditors.remove(key);
        // A key with no pending editor, for example one that was never begun or was already
        // committed, counts as success, so a repeated commitEdit is harmless.
        if (editor == null) {
            return CacheResult.success(Boolean.TRUE);
        }
        try {
            if (commit) {
                editor.commit();
            } else {
                // Aborting discards whatever was written to the editor's file.
                editor.abort();
            }
            DiskLruCache diskLruCache = this.diskCache;
            if (diskLruCache == null) {
                return CacheResult.error(DiagnosisStep.KEY_FAIL_WHEN_DOWNLOAD_COMMIT_FILE_CACHE, StringDecoder.decode(new byte[]{}, ""));
            }
            // Flushing writes the journal so that the commit or abort is recorded on disk.
            diskLruCache.flush();
            return CacheResult.success(Boolean.TRUE);
        } catch (Exception e) {
            return CacheResult.error(DiagnosisStep.KEY_FAIL_WHEN_DOWNLOAD_COMMIT_FILE_CACHE, StringDecoder.decode(new byte[]{}, "") + e.getMessage());
        }
    }

    @Override // com.miui.zeus.mimo.sdk.CacheStorage
    public String get(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2398, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        String value = null;
        try {
            DiskLruCache diskLruCache = this.diskCache;
            if (diskLruCache == null) {
                return null;
            }
            // Null when the entry does not exist or has never been committed.
            DiskLruCache.Value snapshot = diskLruCache.get(toKey(key));
            if (snapshot != null) {
                value = snapshot.getFile(0).getAbsolutePath();
                // The read is recorded in the journal, which updates the entry's recency for LRU
                // eviction.
                this.diskCache.flush();
            }
        } catch (Exception e) {
            MimoLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
        }
        return value;
    }

    @Override // com.miui.zeus.mimo.sdk.CacheStorage
    public String getPath(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2399, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Builds a name whether or not the entry exists.
        return toKey(key) + StringDecoder.decode(new byte[]{}, "");
    }

    public String getAbsolutePath(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2400, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Plain concatenation, so cacheDir must end with a path separator for the result to point
        // inside the cache directory.
        return this.cacheDir + getPath(key);
    }
}

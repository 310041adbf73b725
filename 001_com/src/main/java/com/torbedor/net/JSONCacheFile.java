/*
 * Stores string responses in one disk LRU cache shared by every instance, opened lazily in a
 * .proto directory under the app's cache location. Each instance keys its entry by the decimal
 * hashCode of its cache name and keeps one value per entry. save writes the content's hashCode, a
 * separator and the content. load splits them again and drops the entry when the hash no longer
 * matches.
 */
package com.torbedor.net;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.DiskLruCache;
import com.torbedor.iReader.tools.StorageUtil;

import java.io.File;

/**
 * Json网络缓存
 * 
 */

public class JSONCacheFile implements ICacheFile {

	/**
	 * Shared by all instances. If opening fails it stays null, every method then returns null,
	 * false or 0, and the next constructor tries again.
	 */
	private static DiskLruCache mDiskLruCache;
	private final String CONTENT_DEVIDE = "##_#_##";
	/**
	 * 30 * 1024 * 1024 = 31457280, the limit passed to DiskLruCache.open.
	 */
	private final long CACHE_MAX_SIZE = 30 * 1024 * 1024;
	private final int CACHE_APP_VERSION = 6000;
	private String mFilekey = null;
    /** 内容的HashCode，用于检测缓存文件是否被修改 */
	private long mContentHashCode = 0;

	/**
	 * @param cacheName
	 *            缓存名
	 */
	public JSONCacheFile(String cacheName) {
		mFilekey = String.valueOf(cacheName.hashCode());
		createCacheDir();
	}

	private void createCacheDir() {
		try {
			// The class lock makes concurrent constructors open the cache only once.
			synchronized (JSONCacheFile.class) {
				if (mDiskLruCache == null) {
					File cacheDir = getDiskCacheDir(APP.getAppContext(), ".proto");
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}
					mDiskLruCache = DiskLruCache.open(cacheDir, CACHE_APP_VERSION, 1, CACHE_MAX_SIZE);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean delete() {
		if (mDiskLruCache != null) {
			try {
				return mDiskLruCache.remove(mFilekey);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean exists() {
		boolean exists = false;
		if (mDiskLruCache != null) {
			try {
				DiskLruCache.Snapshot snapshot = mDiskLruCache.get(mFilekey);
				if (snapshot != null) {
					exists = true;
					snapshot.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return exists;
	}

	public File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir;
		// The external cache is used when storage is mounted or not removable. If
		// getExternalCacheDir throws, a path built under StorageUtil's root is used instead.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			try {
				cacheDir = context.getExternalCacheDir();
			} catch (Throwable ignored) {
				cacheDir = new File(StorageUtil.getRootPath() + "Android/data/" + context.getPackageName() + "/cache/");
			}
		} else {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	/**
	 * 获取缓存文件最后修改时间
	 * 
	 * @return
	 */
	@Override
	public long getLastModifyTime() {
		return mDiskLruCache != null ? mDiskLruCache.getLastModified(mFilekey) : 0;
	}

	/**
	 * 外部调用前切勿占用主线程
	 */
	@Override
	public String load() {
		// exists opens and closes its own snapshot, so the entry is looked up twice.
		if (!exists()) {
			return null;
		}
		String result = "";
		try {
			DiskLruCache.Snapshot snapshot = mDiskLruCache.get(mFilekey);
			if (snapshot != null) {
				String dest = snapshot.getString(0);
				// Example: save("abc") stored 96354##_#_##abc, which splits into 96354 and abc.
				// abc hashes to 96354, so it is returned. A stored hash of 0 skips the check, and
				// an entry with fewer than two parts yields an empty string.
				String[] strs = dest.split(CONTENT_DEVIDE);
				if (strs != null && strs.length >= 2) {
					mContentHashCode = Integer.parseInt(strs[0]);
					result = strs[1];

					if (mContentHashCode != 0 && mContentHashCode != result.hashCode()) {
						DiskLruCache diskCache = mDiskLruCache;
						if (diskCache != null) {
							diskCache.remove(mFilekey);
						}
						return null;
					}
				} 
				if (snapshot != null) {
					snapshot.close();
				}
			}
		} catch (Throwable e) {
			// A read or parse failure deletes the entry. result is still empty if the failure came
			// before the content was taken.
			e.printStackTrace();
			delete();
		}
		return result;
	}

	@Override
	public boolean save(String content) {
		if (mDiskLruCache == null || TextUtils.isEmpty(content)) {
			return false;
		}
		try {
			DiskLruCache.Editor editor = mDiskLruCache.edit(mFilekey);

			if (editor != null) {
				// The hash prefix lets load detect a changed entry, and flush is called right
				// after commit.
				content = String.valueOf(content.hashCode()) + CONTENT_DEVIDE + content;
				editor.set(0, content);
				editor.commit();
				mDiskLruCache.flush();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return true;
	}

	@Override
	public void close() {
	}

}

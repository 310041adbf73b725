/*
 * Runnable that wipes the whole CacheStore cache once the stored last dump time is older than 72
 * hours.
 */
package app.cache;

import memorywidget.data.cache.store.CacheStore;
import u3.Logger;

public class CacheCleanupTask implements Runnable {

	public CacheCleanupTask(CacheHolder holder) {
	}

	@Override
	public void run() {
		try {
			long last = CacheStore.getInstance().getPreferences().getLong("lastDumpTime", 0L);
			// 如果缓存超过3天没有更新,则删除所有缓存
			if (last != 0L && System.currentTimeMillis() - last > 72 * 60 * 60 * 1000L) {
				CacheStore.getInstance().deleteCache();
				Logger.log("memorywidget is deleteCache");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

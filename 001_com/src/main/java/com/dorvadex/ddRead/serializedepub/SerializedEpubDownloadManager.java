/*
 * Keeps a map of download tasks keyed by string and starts each task at most once per key. A new
 * key is stored and then started. For a key already present, only the stored task is looked at,
 * and it is restarted only when its own status reads 2. All three methods are synchronized on the
 * manager, so lookups, removals and starts never interleave.
 */
package com.dorvadex.ddRead.serializedepub;

import com.dorvadex.ddRead.download2.BaseDownloadManager;
import com.dorvadex.ddRead.download2.DownloadTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

public class SerializedEpubDownloadManager extends BaseDownloadManager {

	private ConcurrentHashMap<String, DownloadTask> downloadTasks;
	
	public SerializedEpubDownloadManager() {
		super();
		super.init();
		if(downloadTasks == null) {
			downloadTasks = new ConcurrentHashMap<String, DownloadTask>();
		}
	}

	public synchronized void removeTask(String key) {
		if(null != downloadTasks && !StringUtil.isEmpty(key)) {
			downloadTasks.remove(key);
		}
	}
	public synchronized DownloadTask getTask(String key) {
		if(null == downloadTasks || StringUtil.isEmpty(key)) {
			return null;
		}

		return downloadTasks.get(key);
	}
	public synchronized void startTask(String key, DownloadTask t) {
		if(null == downloadTasks || StringUtil.isEmpty(key) || t == null) {
			return;
		}
		
		// An existing key keeps its stored task, and the passed-in t is ignored in this branch
		// even if it is a different object.
		if(downloadTasks.containsKey(key)) {
			LOG.D(SerializedEpubUtils.TAG, "SerializedEpubDownloadManager startCommonTask  containsKey::"+key);
			//Task already exists
			DownloadTask tmp = downloadTasks.get(key);
			//check download task status by itself
			int status = tmp.mDownloadInfo.status;
			// Statuses 1 and 3 are only logged, 2 restarts the stored task, and any other value
			// does nothing.
			switch (status) {
			case 1:
			case 3:
				LOG.E(SerializedEpubUtils.TAG, "SerializedEpubDownloadManager startCommonTask  STATUS_RUN STATUS_WAIT::"+status);
				break;
				
			case 2:
				LOG.E(SerializedEpubUtils.TAG, "SerializedEpubDownloadManager startCommonTask  STATUS_PAUSE::");
				tmp.start();
				break;

			default:
				break;
			}
		} else {
			LOG.D(SerializedEpubUtils.TAG, "SerializedEpubDownloadManager startCommonTask ::"+key);
			//put new task into the pool
			downloadTasks.put(key, t);
			t.start();
		}
	}
}

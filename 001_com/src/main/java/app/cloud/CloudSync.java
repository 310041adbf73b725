/*
 * Starts cloud-sync network tasks and keeps an in-memory cache of note strings. Each start or
 * create method builds an endpoint URL and wraps it, with the current account's user name and
 * type, in a CloudTask subclass. It attaches a callback where one is given, then calls
 * invalidate(), which starts the task thread and makes earlier tasks report themselves invalid.
 * Methods that return the task hand it back, so its channel can be cancelled or its validity
 * checked. The cache maps a key string to a list of strings in insertion order, and its methods
 * synchronize on the singleton.
 */
package app.cloud;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.BookListCallback;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CloudSync {

	private static CloudSync instance;

	/**
	 * Adds one value under a key, skipping blank values and values already in that key's list. A
	 * new list is created on first use and put back into the map. Unlike the other cache methods,
	 * this one does not check the key for blank.
	 */
	public synchronized void addToCache(String out, String ideaStart) {
		if (StringUtil.isBlank(ideaStart)) {
			return;
		}
		if (noteCache != null) {
			ArrayList<String> list = noteCache.get(out);
			if (list == null) {
				list = new ArrayList<String>();
			}
			if (list.contains(ideaStart))
				return;
			list.add(ideaStart);
			noteCache.put(out, list);
		}
	}

	/**
	 * Appends the whole list with no duplicate check, so adding [x, y] to a key holding [x] gives
	 * [x, x, y]. Blank keys and null or empty lists are ignored.
	 */
	public synchronized void addAllToCache(String out, ArrayList<String> ideaStart) {
		if (StringUtil.isBlank(out) || ideaStart == null || ideaStart.isEmpty()) {
			return;
		}
		if (noteCache != null) {
			ArrayList<String> list = noteCache.get(out);
			if (list == null) {
				list = new ArrayList<String>();
			}
			list.addAll(ideaStart);
			noteCache.put(out, list);
		}
	}

	public synchronized void removeFromCache(String out) {
		if (StringUtil.isBlank(out)) {
			return;
		}
		noteCache.remove(out);
	}

	/**
	 * Returns the stored list itself, so a caller changing it changes the cache; a blank or
	 * unknown key gives null.
	 */
	public synchronized ArrayList<String> getFromCache(String out) {
		if (StringUtil.isBlank(out)) {
			return null;
		}
		return noteCache.get(out);
	}

	private CloudSync() {
		noteCache = new LinkedHashMap<String, ArrayList<String>>();
	}

	public static CloudSync getInstance() {
		if (instance == null) {
			synchronized (CloudSync.class) {
				instance = new CloudSync();
			}
		}
		return instance;
	}

	private LinkedHashMap<String, ArrayList<String>> noteCache;

	public CloudTask createNoteBookSync(CloudNoteBookCallback callback) {
		String url = URL.appendURLParam(URL.URL_CLOUD_MY_NOTEBOOK) + "&queryType=2";
		CloudTask request = new NoteBookListRequest(url, Account.getInstance().getUserName(),
				Account.getInstance().getUserType());
		// The callback is set before invalidate because invalidate starts the thread, and run()
		// reads the callback on its error path.
		request.setCallback(callback);
		request.invalidate();
		return request;
	}

	public CloudTask createBookListSync(BookListCallback callback, long updateTime) {
		String url = URL.appendURLParam(URL.URL_CLOUDBOOKLIST_ALL + "?cloudType=1" + "&updateTime=" + updateTime);
		// This task gets its callback through its constructor rather than setCallback.
		CloudTask request = new ShelfBookListTask(callback, 1, Account.getInstance().getUserName(),
				Account.getInstance().getUserType(), url);
		request.invalidate();
		return request;
	}

	/**
	 * 云书架同步
	 * 
	 * @param page
	 *            开始同步从哪一页
	 */
	public void startBookListPageSync(BookListCallback callback, int page) {
		String urlBookList = URL.appendURLParam(URL.URL_CLOUDBOOKLIST + "?cloudType=1&pageIndex=" + page);
		BookListTask bookListTask = new BookListTask(callback, 1, Account.getInstance().getUserName(),
				Account.getInstance().getUserType(), urlBookList);
		bookListTask.invalidate();
	}

	public void startBackup(long bookId, String idea) {
		boolean enableBackup = ConfigMgr.getInstance().getReadConfig().mEnableAutoCloud;
		if (!enableBackup) {
			// 用户没有开启笔记的云备份
			return;
		}
		// A zero bookId starts no task; the id is then wrapped in a one-element list because
		// NoteSyncTask takes a list of ids.
		if (bookId == 0) {
			return;
		}
		ArrayList<Long> ideaStart = new ArrayList<Long>();
		ideaStart.add(bookId);
		String url = URL.appendURLParam(URL.URL_BACKUP);
		CloudTask request = new NoteSyncTask(ideaStart, url, Account.getInstance().getUserName(),
				Account.getInstance().getUserType(), idea);
		request.invalidate();
	}

	public void startRestore(core engine, long bookId, CloudNoteBookCallback cb) {
		boolean enableBackup = ConfigMgr.getInstance().getReadConfig().mEnableAutoCloud;
		if (!enableBackup) {
			// 用户没有开启笔记的云备份
			return;
		}
		if (bookId == 0) {
			return;
		}
		String url = URL.appendURLParam(URL.URL_RESTORE);
		CloudTask request = new CloudRequest(engine, bookId, url, Account.getInstance().getUserName(),
				Account.getInstance().getUserType());
		request.setCallback(cb);
		request.invalidate();
	}

	/**
	 * Unlike startRestore, this skips the auto-cloud check and returns the started task.
	 */
	public CloudTask startRestoreById(String out, CloudNoteBookCallback cb) {
		String url = URL.appendURLParam(URL.URL_RESTORE);
		CloudTask request = new CheckBookRequest(out, url, Account.getInstance().getUserName(),
				Account.getInstance().getUserType());
		request.setCallback(cb);
		request.invalidate();
		return request;
	}

	public CloudTask startDelete(int type, String s, ArrayList<String> ideaStart, CloudNoteBookCallback cb) {
		String url = URL.appendURLParam(URL.URL_CLOUD_DEL);
		CloudTask request = new DeleteCloudBooks(type, s, ideaStart, Account.getInstance().getUserName(),
				Account.getInstance().getUserType(), url);
		request.setCallback(cb);
		request.invalidate();
		return request;
	}

	public void cacheIfAutoCloud(int backUpCode, String out, ArrayList<String> ideaStart) {
		boolean enableBackup = ConfigMgr.getInstance().getReadConfig().mEnableAutoCloud;
		// Values are added to the cache only while automatic cloud backup is enabled; otherwise
		// they are dropped.
		if (!enableBackup) {
			// 用户没有开启笔记的云备份
			return;
		}
		addAllToCache(out, ideaStart);
	}

	public void cacheListIfAutoCloud(String out, int backUpCode, ArrayList<String> ideaStart) {
		boolean enableBackup = ConfigMgr.getInstance().getReadConfig().mEnableAutoCloud;
		if (!enableBackup) {
			// 用户没有开启笔记的云备份
			return;
		}

		addAllToCache(out, ideaStart);
	}

	public void startIdeaBackup(NoteBook note, LocalIdeaBean idea, String noteType) {
		String url = URL.appendURLParam(URL.URL_BACKUP);
		// Uploads one note entry without checking the auto-cloud setting and without setting a
		// callback.
		CloudTask request = new UploadBookRequest(note, idea, url, Account.getInstance().getUserName(),
				Account.getInstance().getUserType(), noteType);
		request.invalidate();

	}

}

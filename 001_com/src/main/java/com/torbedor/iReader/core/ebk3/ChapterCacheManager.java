/*
 * Queues and starts chapter downloads on top of DownloadManager's running list, and opens a fee
 * session through SubscribeManager for each chapter it manages to add. MODE_SYNC requests start at
 * once, or pull their queued entry forward. Other request types go into the insertion-ordered
 * waitingTasks map, and startNextWaitingTask drains at most one entry per call, only while the
 * running count is below getMaxConcurrent (1). Per-book limits in bookChapLimits stop queued
 * prefetching at a chapter ceiling, and buildFeeUrl composes the address for each fee session. The
 * static helpers post message 110 to the app to open a book, or show a cancellable progress
 * dialog.
 */
package com.torbedor.iReader.core.ebk3;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseIntArray;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DownloadManager;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 章节下载任务管理器
 * 
 *
 */
public class ChapterCacheManager extends DownloadManager {
	/**
	 * Lazily created singleton, built under the class lock in getInstance.
	 */
	private static ChapterCacheManager instance = null;
	/** 同步模式 */
	public static final int MODE_SYNC = 0;
	/** 异步模式 */
	public static final int MODE_ASYNC = 1;

	/** 当前处于同步还是异步模式 */
	private boolean syncMode = false;

	/** 待实例化任务 */
	private Map<String, WaitingTask> waitingTasks = new LinkedHashMap<String, WaitingTask>();

	/**
	 * Per-book chapter ceiling for queued downloads: an absent entry or 0 means no limit, and
	 * setBookLimit only ever lowers a nonzero value or resets it to 0.
	 */
	private SparseIntArray bookChapLimits = new SparseIntArray();

	/**
	 * How many further chapters the fee server lets the cache fetch (its NextCacheMaxNum); 0 means
	 * none, so an auto-ordered chapter is not taken as paid.
	 */
	public int cacheCount;

	/**
	 * Holds a request until it is dequeued. type is the mode passed to requestChapterWithListener,
	 * and only non-sync types are queued, so removeWaitingTasksOfBook(bookId, MODE_ASYNC) finds
	 * the entries queued with MODE_ASYNC.
	 */
	private class WaitingTask {
		public int bookId;
		public int chapId;
		public int type;
		public ChapDownload.Callback2 listener;
	}

	/**
	 * 启动等待队列中任务
	 */
	public synchronized void startNextWaitingTask() {
		LOG.I("chap", "waiting count:" + waitingTasks.size());
		if (waitingTasks.isEmpty()) {
			return;
		}
		if (size() >= getMaxConcurrent()) {
			LOG.I("chap", "runing count:" + size());
			return;
		}
		LOG.I("chap", "waiting start");

		// 只启动一个
		String chapPathName = waitingTasks.keySet().iterator().next();
		WaitingTask waitingTask = waitingTasks.get(chapPathName);
		waitingTasks.remove(chapPathName);
		if (FILE.isExist(chapPathName)) {
			return;
		}
		if (contains(chapPathName)) {
			LOG.E("chap", "startNextWaitingTask:" + isDownloading(chapPathName));
			return;
		}

		int bookId = waitingTask.bookId;
		int chapId = waitingTask.chapId;

		int endChap = getBookLimit(bookId);
		// Example: with limit 50, chapId 49 proceeds, but chapId 50 clears every MODE_ASYNC entry
		// of the book from the queue instead of downloading.
		if (endChap > 0 && chapId >= endChap) {
			removeWaitingTasksOfBook(bookId, MODE_ASYNC);
			return;
		}

		// Session type 3 marks queued prefetch, while the priority paths use 4; no session is
		// opened when the file exists or the task is already listed or rejected.
		if (tryStartDownload(bookId, chapId, "", null, waitingTask.listener)) {
			String payJson = buildFeeUrl(bookId, chapId);
			SubscribeManager.getInstance().openSession(payJson, chapPathName, 3);
		}
	}

	/**
	 * 重写只允许同时下载一个任务
	 */
	@Override
	public int getMaxConcurrent() {
		// Caps the running list at one task, which is the threshold startNextWaitingTask checks.
		return 1;
	}

	public static ChapterCacheManager getInstance() {
		synchronized (ChapterCacheManager.class) {
			if (instance == null) {
				instance = new ChapterCacheManager();
			}
			return instance;
		}
	}

	/**
	 * Sends ChapID -1 with no BookId, unlike the openBook variants, which also flag OnlineRead and
	 * FromWeb.
	 */
	public static void openLocalBook(String bookFilePath) {
		Message msg = new Message();
		msg.what = 110;
		Bundle bundle = new Bundle();
		bundle.putString("BookPathName", bookFilePath);
		bundle.putInt("ChapID", -1);
		msg.setData(bundle);
		APP.sendMessage(msg);
	}

	public static void openBook(String bookFilePath, int bookId, int chapId, boolean onlineRead) {
		Message msg = new Message();
		msg.what = 110;
		Bundle bundle = new Bundle();
		bundle.putString("BookPathName", bookFilePath);
		bundle.putInt("BookId", bookId);
		bundle.putInt("ChapID", chapId);
		bundle.putBoolean("OnlineRead", onlineRead);
		bundle.putBoolean("FromWeb", true);
		msg.setData(bundle);
		APP.sendMessage(msg);
	}

	public static void openBook(String bookFilePath, int chapId, boolean onlineRead) {
		Message msg = new Message();
		msg.what = 110;
		Bundle bundle = new Bundle();
		bundle.putString("BookPathName", bookFilePath);
		bundle.putInt("ChapID", chapId);
		bundle.putBoolean("OnlineRead", onlineRead);
		bundle.putBoolean("FromWeb", true);
		msg.setData(bundle);
		APP.sendMessage(msg);
	}

	/**
	 * The dialog hands chapPath back as the cancel object, so cancelling it cancels that chapter's
	 * task.
	 */
	public static void showDownloadProgress(String msg, String chapPath) {
		APP.showProgressDialog(msg, new APP.DialogCancelListener() {
			@Override
			public void onCancel(Object object) {
				String chapPathName = (String) object;
				getInstance().cancelTask(chapPathName);
			}
		}, chapPath);
	}

	/***
	 * 首章优先加载
	 */
	private void startQueuedTask(String chapPathName) {
		// Starts the queued entry directly without the concurrency check, so a chapter the reader
		// needs can run beside another download.
		WaitingTask waitingTask = waitingTasks.get(chapPathName);
		if (waitingTask == null) {
			return;
		}

		waitingTasks.remove(chapPathName);

		int bookId = waitingTask.bookId;
		int chapId = waitingTask.chapId;
		boolean openSession = tryStartDownload(bookId, chapId, "", null, waitingTask.listener);
		if (openSession) {
			SubscribeManager subscribeManager = SubscribeManager.getInstance();
			String payJson = buildFeeUrl(bookId, chapId);
			subscribeManager.openSession(payJson, chapPathName, 4); // type 4
																	// 队列优先加载
		}
	}

	public void setNextCacheMaxNum(int nextCacheMaxNum) {
		cacheCount = nextCacheMaxNum;
	}

	/** A chapter's download ended: it leaves the running list, so the next waiting one can start. */
	public void onDownloadFinish(String chapPathName) {
		remove(chapPathName);
	}

	/** A chapter's download failed: it leaves the running list, so a later request fetches it again. */
	public void onDownloadError(String chapPathName) {
		remove(chapPathName);
	}

	/** Cancels the chapter's task: it leaves the waiting queue, or stops downloading. */
	public void cancelTask(String chapPathName) {
		// Dropping the queue entry first keeps startNextWaitingTask from restarting the chapter
		// after it is cancelled.
		removeWaitingTask(chapPathName);
		cancel(chapPathName);
	}

	/** 移除等待队列中的指定任务 */
	public synchronized void removeWaitingTask(String chapPathName) {
		for (Iterator<Map.Entry<String, WaitingTask>> it = waitingTasks.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, WaitingTask> item = it.next();
			String chapPathNameInWaiting = item.getKey();
			if (null == chapPathNameInWaiting) {
				continue;
			}
			if (!chapPathNameInWaiting.equals(chapPathName)) {
				continue;
			}
			it.remove();
			break;
		}
	}

	/**
	 * 移除等待队列中所有属于某书的所有任务
	 */
	public synchronized void removeWaitingTasksOfBook(int bookId, int type) {
		// Each entry's book id is recovered from its path name rather than from the stored
		// WaitingTask.
		for (Iterator<Map.Entry<String, WaitingTask>> it = waitingTasks.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, WaitingTask> item = it.next();
			String chapPathNameInWaiting = item.getKey();
			int bookIdInWaiting = PATH.getBookIDByChapPathName(chapPathNameInWaiting);
			int typeInWaiting = waitingTasks.get(chapPathNameInWaiting).type;
			if (bookIdInWaiting != bookId) {
				continue;
			}

			if (typeInWaiting != type) {
				continue;
			}

			it.remove();
		}
	}

	private ChapterCacheManager() {
		init();
	}

	public int getBookLimit(int bookId) {
		// indexOfKey separates an absent book from a stored value; a stored 0 also reads as no
		// limit.
		if (bookChapLimits.indexOfKey(bookId) >= 0) {
			return bookChapLimits.get(bookId);
		}
		return 0;
	}

	/**
	 * 构建 章节收费下载地址
	 * 
	 * @param bookId
	 * @param chapId
	 * @return
	 */
	public String buildFeeUrl(int bookId, int chapId) {
		// Example: bookId 12, chapId 0 gives URL_CHAP_FEE + "12&cp=1&rt=3" plus the pay query and
		// common parameters; cp is 1-based.
		StringBuilder url = new StringBuilder();
		url.append(URL.URL_CHAP_FEE);
		url.append(bookId);
		url.append("&cp=");
		url.append(chapId + 1);
		url.append("&rt=3");
		url.append(SubscribeManager.getInstance().buildPayQuery());
		String payJson = url.toString();
		payJson = URL.appendURLParam(payJson);
		// save_assets follows the book's auto-order setting: 1 when auto-ordering, else 0.
		if (SubscribeManager.isAutoOrder(bookId)) {
			payJson += "&save_assets=1";
		} else {
			payJson += "&save_assets=0";
		}
		return payJson;
	}

	/**
	 * 判断是否处于同步模式下。
	 */
	public boolean isSyncMode() {
		return syncMode;
	}

	public void setBookLimit(int bookId, int value) {
		int current = getBookLimit(bookId);
		// Example: from no limit, 40 is stored; then 30 replaces it, while 60 is ignored; passing
		// 0 also replaces a nonzero value, which clears the limit.
		if (current == 0 || value < current) {
			bookChapLimits.put(bookId, value);
		}
	}

	/** 若未下载则开启下载任务 */
	public synchronized String requestChapter(int bookId, int chapId, int type) {
		return requestChapterWithListener(bookId, chapId, type, null);
	}

	/** 若未下载则开启下载任务 携带listener */
	public synchronized String requestChapterWithListener(int bookId, int chapId, int type, ChapDownload.Callback2 listener) {
		// Every request through this path sets sync mode, even for queued types; the
		// startChapTask, addDownloadTask and startChapTaskAutoOpen paths clear it.
		syncMode = true;
		String chapPathName = PATH.getChapPathName(bookId, chapId);
		if (type == MODE_SYNC) {
			// Only direct reads are marked as requested with BookCacheManager; queued prefetches
			// are not.
			BookCacheManager.getInstance().markRequested(chapPathName);
		}
		if (FILE.isExist(chapPathName) ||

				contains(chapPathName)) {
			return chapPathName;
		}

		// A chapter that is already queued is not queued twice: a sync read pulls it forward, and
		// other types leave it waiting.
		if (waitingTasks.containsKey(chapPathName)) {
			// 阅读器直接读 插到第一条 首章优先加载
			if (type == MODE_SYNC) {
				startQueuedTask(chapPathName);
			}

			LOG.I("chap", "isHaveTask:" + chapPathName);
			return chapPathName;
		}
		if (type != MODE_SYNC) {
			// 增加到等待队列
			WaitingTask waitingTask = new WaitingTask();
			waitingTask.bookId = bookId;
			waitingTask.chapId = chapId;
			waitingTask.type = type;
			waitingTask.listener = listener;
			waitingTasks.put(chapPathName, waitingTask);
		} else {
			boolean openSession = tryStartDownload(bookId, chapId, "", null, listener);
			if (openSession) {
				SubscribeManager subscribeManager = SubscribeManager.getInstance();
				String payJson = buildFeeUrl(bookId, chapId);
				subscribeManager.openSession(payJson, chapPathName, 4); // type 4
																		// 优先加载
			}
		}
		// Runs after both branches; with a task already running it returns without starting
		// anything.
		startNextWaitingTask();// 该方法里面已经有了判断，若还长度不能再添加，就会返回

		return chapPathName;
	}

	/**
	 * 从网上取
	 * 
	 * @param bookID
	 *            书籍的ID
	 * @param chapID
	 *            逻辑下载章节开始点
	 * @param urlSites
	 *            下载的URL地址
	 */
	public synchronized String startChapTask(int bookID, int chapID, String name, String urlSites, ChapDownload.Callback2 listener) {
		// Builds and starts the ChapDownload directly from urlSites, without a fee session.
		syncMode = false;
		String chapPathName = PATH.getChapPathName(bookID, chapID);
		if (FILE.isExist(chapPathName))
			return chapPathName;
		if (contains(chapPathName)) {
			LOG.E("chap", "startTask:" + isDownloading(chapPathName));
			return chapPathName;
		}

		BookCacheManager.getInstance().markRequested(chapPathName);

		ChapDownload chapDownload = new ChapDownload();
		chapDownload.init(bookID, chapID, urlSites, name, chapPathName, listener);
		chapDownload.closeOpen();
		add(chapDownload);

		start(chapPathName);

		return chapPathName;
	}

	/**
	 * 从网上取，有计费地址时先开启计费会话
	 * 
	 */
	public synchronized String addDownloadTask(int bookID, int chapID, String name, String urlSites, String payJson, ChapDownload.Callback2 listener) {
		syncMode = false;
		String chapPathName = PATH.getChapPathName(bookID, chapID);
		if (FILE.isExist(chapPathName))
			return chapPathName;
		if (contains(chapPathName)) {
			LOG.E("chap", "startTask:" + isDownloading(chapPathName));
			return chapPathName;
		}

		BookCacheManager.getInstance().markRequested(chapPathName);

		String chapPathName2 = PATH.getChapPathName(bookID, chapID);
		// payJson fills the URL slot of ChapDownload.init, and name fills the slot after it.
		boolean openSession = tryStartDownload(bookID, chapID, payJson, name, listener);
		if (openSession) {
			// With a non-empty urlSites, the download is left for the type 2 fee session to drive;
			// otherwise it starts immediately.
			if (urlSites != null && urlSites.length() > 0) {
				urlSites = URL.appendURLParam(urlSites);
				SubscribeManager.getInstance().openSession(urlSites, chapPathName2, 2);
			} else {
				start(chapPathName2);
			}
		}

		return chapPathName2;
	}

	/**
	 * 从网上取并自动打开
	 * 
	 */
	public synchronized String startChapTaskAutoOpen(int bookID, int chapID, String name, String urlSites) {
		syncMode = false;
		String chapPathName = PATH.getChapPathName(bookID, chapID);
		if (contains(chapPathName)) {
			LOG.E("chap", "startTask:" + isDownloading(chapPathName));
			return chapPathName;
		}

		// Marks the chapter as requested even when its file may already exist, since only a
		// running task is checked here.
		BookCacheManager.getInstance().markRequested(chapPathName);

		ChapDownload chapDownload = new ChapDownload();
		chapDownload.init(bookID, chapID, urlSites, name, chapPathName, null);
		chapDownload.closeAutoOpen();

		add(chapDownload);

		start(chapPathName);

		return chapPathName;
	}

	/**
	 * Returns true only when the chapter file is missing, the path is not already listed, and add
	 * accepts the new task; callers open a fee session only on true.
	 */
	private boolean tryStartDownload(int bookId, int chapId, String payJson,
			String autoOrderStatus, ChapDownload.Callback2 listener) {
		String chapPath = PATH.getChapPathName(bookId, chapId);
		if (FILE.isExist(chapPath)) {
			return false;
		}
		ChapDownload chapDownload = new ChapDownload();
		chapDownload.init(bookId, chapId, payJson, autoOrderStatus,
				chapPath, listener);
		if (contains(chapPath)) {
			return false;
		}
		return add(chapDownload);
	}

}

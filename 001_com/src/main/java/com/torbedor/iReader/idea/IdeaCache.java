/*
 * Keeps idea counts in memory only for chapters near the reading position and moves the rest
 * through a database on a background thread. requestLoad runs on the caller's thread. It removes
 * from the PageIdeas map each chapter outside the window pageIndex - pagesBefore .. pageIndex +
 * pagesAfter and queues those entries in a CacheTask. The worker takes tasks in order, saves the
 * removed counts, reads back stored counts for window chapters the PageIdeas lacks, and posts a
 * main-thread step that merges them and notifies the callback. A cleanup task prunes stored
 * chapters outside the window and then ends the worker.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.idea.bean.IdeaRecord;
import com.torbedor.iReader.idea.bean.PageIdeas;

import app.idea.ServerIdeaDao;
import app.idea.ServerIdeaNumDao;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class IdeaCache {

	public static int NO_PAGE = -1;

	private Handler mainHandler; // 主线程 Handler
	private BookItem book;
	private LinkedBlockingQueue<CacheTask> taskQueue;
	private CacheWorker worker;
	private boolean enabled = true;
	/**
	 * Both window sizes are read by the caller thread during extraction and later by the worker
	 * during query and cleanup, so setWideRange also affects tasks already queued.
	 */
	public int pagesBefore = 1;
	public int pagesAfter = 1;

	public IdeaCache(BookItem book) {
		this.book = book;
		mainHandler = new Handler(Looper.getMainLooper());
		taskQueue = new LinkedBlockingQueue();
		worker = new CacheWorker();
		worker.setName("IdeaCacheThread");
		try {
			worker.start();
		} catch (Exception e) {
			// 线程启动失败时忽略
		}
	}

	/** 将想法计数写入数据库 */
	private void saveIdeas(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> ideas, boolean forSelf) {
		// For each chapter, the stored rows for this book and flag are deleted before one
		// IdeaRecord per group is inserted, so a chapter's rows are replaced rather than appended;
		// a chapter with a null value is still deleted, and a null count is stored as 0.
		if (ideas != null && ideas.size() != 0) {
			ArrayList<Integer> indexs = new ArrayList<>();
			Iterator<Integer> keys = ideas.keySet().iterator();
			ArrayList<IdeaRecord> irs = new ArrayList<>();
			Integer key;
			while (keys.hasNext()) {
				key = keys.next();
				ConcurrentHashMap<Double, Integer> value = ideas.get(key);
				indexs.add(Integer.valueOf(key));
				if (value == null) {
					continue;
				}
				Iterator<Double> ks = value.keySet().iterator();
				Double k;
				while (ks.hasNext()) {
					k = ks.next();
					Integer num = value.get(k);
					IdeaRecord r = new IdeaRecord();
					r.bookId = book.mBookID;
					r.chapterId = key.intValue();
					r.groupId = k.doubleValue();
					r.forSelf = forSelf;
					r.num = num == null ? 0 : num.intValue();
					irs.add(r);
				}
			}
			Integer[] a = new Integer[indexs.size()];
			a = indexs.toArray(a);
			ServerIdeaNumDao.getInstance().delete(book.mBookID, forSelf, a);
			ServerIdeaNumDao.getInstance().insert(irs);
		}
	}

	/**
	 * Removes through the key iterator each chapter whose offset from pageIndex falls outside the
	 * window and returns those entries; with pageIndex 10 and a 1/1 window, chapters 9 to 11 stay
	 * and chapter 12 (offset 2) is moved out.
	 */
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> extractDistantIdeas(PageIdeas pageIdeas, int pageIndex) {
		if (pageIdeas == null || pageIdeas.getIdeas() == null) {
			return null;
		}
		ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> ideas4page = new ConcurrentHashMap<>();
		Iterator<Integer> iterator;
		int i, r;
		iterator = pageIdeas.getIdeas().keySet().iterator();
		while (iterator.hasNext()) {
			i = iterator.next().intValue();
			r = i - pageIndex;
			if (r > pagesAfter || r < -pagesBefore) {
				ideas4page.put(i, pageIdeas.getIdeas().get(i));
				iterator.remove();
			}
		}
		return ideas4page;
	}

	/**查询待挂载的想法列表**/
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> queryMissingIdeas(PageIdeas pageBean, int pageIndex, boolean sharePermission) {
		// Unlike cleanup, indexes of 0 or below are not filtered out here.
		ArrayList<Integer> renderList = new ArrayList<>();
		for (int i = pageIndex - pagesBefore; i <= pageIndex + pagesAfter; i++) {
			if (!pageBean.containsPage(i)) {
				renderList.add(Integer.valueOf(i)); // 需要挂到 pageBean 的章节
			}
		}
		Integer[] renderIndex = new Integer[renderList.size()];
		renderIndex = renderList.toArray(renderIndex);
		// 读数据库中存在的评论，构造待挂载的想法列表
		return ServerIdeaNumDao.getInstance().query(book.mBookID, sharePermission, renderIndex);

	}

	/**
	 * Returns without queuing when the cache is disabled, the SPHelper idea switch is off or there
	 * is no idea map; otherwise distant chapters leave pageBean at once, before the worker saves
	 * them.
	 */
	public void requestLoad(PageIdeas pageBean, int pageIndex, boolean forSelf, IdeaManager.ChapterIdsCallback callback, boolean notifyResult) {
		boolean adSwitchOn = SPHelper.getInstance().isIdeaSwitchOn();
		if (!enabled || !adSwitchOn || pageBean == null || pageBean.getIdeas() == null) {
			return;
		}
		CacheTask task = new CacheTask();
		task.pageIndex = pageIndex;
		task.onlyForSelf = forSelf;
		task.callback = callback;
		task.timestamp = System.currentTimeMillis();
		task.pageBean = pageBean;
		task.ideas = extractDistantIdeas(pageBean, pageIndex);
		task.notifyCallback = notifyResult;
		taskQueue.add(task);
	}

	public void requestCleanup(int pageIndex) {
		if (!enabled) {
			return;
		}
		CacheTask task = new CacheTask();
		task.pageIndex = pageIndex;
		task.timestamp = System.currentTimeMillis();
		task.cleanup = true;
		taskQueue.add(task);
	}

	/**
	 * The narrow window is one chapter per side and the wide one is five, so page 10 keeps 5..15.
	 */
	public void setWideRange(boolean wide) {
		if (wide) {
			pagesBefore = 5;
			pagesAfter = 5;
		} else {
			pagesBefore = 1;
			pagesAfter = 1;
		}
	}

	public void stop() {
		if (worker != null) {
			worker.interrupt();
		}
	}

	private class CacheWorker extends Thread {

		@Override
		public void run() {
			while (true) {
				try {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					CacheTask task = taskQueue.take();
					int pageIndex = task.pageIndex;
					boolean shareRange = task.onlyForSelf;
					IdeaManager.ChapterIdsCallback callback = task.callback;
					PageIdeas pageBean = task.pageBean;
					if (task.cleanup) { // 清理缓存数据，之后线程结束
						ArrayList<Integer> remainder = new ArrayList<>();
						// Only positive indexes are kept, so at pageIndex 1 with the narrow window
						// the kept set is [1, 2] and every other stored chapter of the book is
						// deleted from both tables.
						for (int i = pageIndex - pagesBefore; i <= pageIndex + pagesAfter; i++) {
							if (i > 0) {
								remainder.add(Integer.valueOf(i));
							}
						}
						ServerIdeaDao.getInstance().deleteChaptersNotIn(book.mBookID, remainder);
						ServerIdeaNumDao.getInstance().deleteChaptersNotIn(book.mBookID, remainder);
						return;
					}
					// 将远距离的评论数据保存到数据库中
					saveIdeas(task.ideas, shareRange);
					final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> ideas = queryMissingIdeas(pageBean, pageIndex, shareRange);
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							// Only the first key from the result's iterator is checked, and the
							// whole result is merged only when that chapter is still absent from
							// pageBean.
							if (ideas != null && ideas.size() > 0) {
								Iterator<Integer> keys = ideas.keySet().iterator();
								Integer firstChapterId = keys.hasNext() ? keys.next() : null;
								if (pageBean.getIdeas() == null || !pageBean.getIdeas().containsKey(firstChapterId)) {
									pageBean.addIdeas(ideas);
								}
							}
							// The callback receives every returned chapter id even when the merge
							// was skipped, and an empty list when the query found nothing.
							if (ideas != null && callback != null && task.notifyCallback) {
								ArrayList<Integer> idList = new ArrayList<>();
								for (Iterator<Integer> it = ideas.keySet().iterator(); it.hasNext(); ) {
									Integer id = it.next();
									idList.add(id);
								}
								callback.onChapterIdsLoaded(true, idList);
							}
						}
					});
				} catch (InterruptedException e) {
					// An interrupt ends the loop, while any other exception is logged and the next
					// task is taken.
					e.printStackTrace();
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}// while end
		}
	}

	/**
	 * Cleanup tasks leave pageBean, ideas and callback unset, and the worker returns before
	 * reading them.
	 */
	private class CacheTask {
		int pageIndex;
		boolean onlyForSelf;
		ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> ideas;
		IdeaManager.ChapterIdsCallback callback;
		long timestamp;
		boolean cleanup;
		boolean notifyCallback = true;
		PageIdeas pageBean;
	}

}

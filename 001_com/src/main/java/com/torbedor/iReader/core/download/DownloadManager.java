/*
 * Tracks download tasks in a concurrent map keyed by each task's file path and drives them by a
 * numeric status, which the code treats as 1 for downloading, 2 for paused and 3 for waiting.
 * Callers must run init before add; until then every query returns zero, false or null. Only one
 * task may download at a time, so toggleStatus and startNextWaiting compare countDownloading
 * against getMaxConcurrent and either start a task or leave it waiting. startNextWaiting tries
 * waiting tasks in TaskOrder's order first, then in map iteration order, and pauseAll blocks it
 * while pauseAll's loop runs.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.tools.LOG;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import task.TaskOrder;

public class DownloadManager 
{
	/**
	 * True only during pauseAll's loop; while it is set, startNextWaiting returns at once instead
	 * of starting a waiting task.
	 */
	private boolean pausingAll;
	private Map<String, Download> downloads;
	
	public synchronized int size()
	{
		return downloads == null ? 0 : downloads.size();
	}
	
	/**
	 * Creates the map only once; a second call keeps existing tasks and leaves pausingAll
	 * unchanged.
	 */
	public void init()
	{
		if(downloads == null)
		{
			downloads = new ConcurrentHashMap<String, Download>();
			pausingAll = false;
		}
	}
	
	public synchronized boolean contains(String key)
	{
		return downloads == null ? false: (null != downloads.get(key));
	}
	
	/**
	 * Keyed by filePathName, so adding a second task with the same path replaces the first. The
	 * method returns false when init has not run or any part of the key is null.
	 */
	public synchronized boolean add(Download t)
	{
		boolean result = false;
		if (t != null && t.mDownloadInfo != null && t.mDownloadInfo.filePathName != null && downloads != null) 
		{
			downloads.put(t.mDownloadInfo.filePathName, t);
			result = true;
		}
		return result;
	}
	
	public void toggleStatus(String urlHash)
	{
		Download download = getDownload(urlHash);
		if (download == null) 
		{
			return;
		}
		// Status 1 or 3 pauses the task; status 2 resumes it. With the limit of 1, if another task
		// already has status 1, countDownloading returns 1, so 1 >= 1 holds and the task is marked
		// waiting instead of started. Any other status is left alone.
		switch (download.mDownloadInfo.downloadStatus) 
		{
			case 1:
			case 3:
				download.pause();
				break;	
			case 2:
				if (countDownloading() >= getMaxConcurrent()) 
				{					
					download.waiting();
				}
				else
				{
					download.start();
				}				
				break;
			default:
				break;
		}
		LOG.I("ireader2", "changeTaskStatus end");
	}
	
	public boolean isWaiting(String key)
	{
		Download task = getDownload(key);
		return task == null ? false : task.mDownloadInfo.downloadStatus == 3;
	}
	
	public boolean isDownloading(String key)
	{
		Download task = getDownload(key);
		return task == null ? false : task.mDownloadInfo.downloadStatus == 1;
	}
	
	public boolean isPaused(String key)
	{
		Download task = getDownload(key);
		return task == null ? false : task.mDownloadInfo.downloadStatus == 2;
	}
	
	public synchronized Download getDownload(String key)
	{
		return downloads != null ? downloads.get(key) : null;
	}
	
	public DOWNLOAD_INFO getDownloadInfo(String key)
	{
		Download download = getDownload(key);
		return download != null ? download.mDownloadInfo : null;
	}
	
	/**
	 * Counts tasks that are downloading (1) or waiting (3) and whose "resourceId" parameter is an
	 * Integer equal to type; tasks with no such parameter or a non-Integer value are skipped.
	 */
	public synchronized int countByResource(int type)
	{
		if (downloads == null) 
		{
			return 0;
		}
		int end = 0;
		for(String key : downloads.keySet())
		{
			Download download = downloads.get(key);
			if (download == null) 
			{
				continue;
			}
			Object object = download.getParamByKey("resourceId");
			if (object != null && object instanceof Integer && download != null && download.mDownloadInfo != null) 
			{
				if ((download.mDownloadInfo.downloadStatus == 1 
						|| download.mDownloadInfo.downloadStatus == 3
					) 
					&&	(((Integer) object).intValue() == type) 
				   ) 
				{
					end ++;
				}
			}
		}
		return end;
	}
	
	public int countDownloading()
	{
		if (downloads == null) 
		{
			return 0;
		}
		int end = 0;
		for(String key : downloads.keySet())
		{
			Download task = getDownload(key);
			if (task == null) 
			{
				continue;
			}
			if (task != null && task.mDownloadInfo != null 
					&& task.mDownloadInfo.downloadStatus == 1
					) 
			{
				end ++;
			}
		}
		return end;
	}
	
	/**
	 * Returns the first task with status 1 found in map iteration order, or null if none is
	 * downloading.
	 */
	public Download getDownloading()
	{
		Download end = null;
		if (downloads == null) 
		{
			return end;
		}
		for(String key : downloads.keySet())
		{
			Download task = getDownload(key);
			if (task == null) 
			{
				continue;
			}
			if (task != null && task.mDownloadInfo != null 
					&& task.mDownloadInfo.downloadStatus == 1
					) 
			{
				end = task;
				break;
			}
		}
		return end;
	}
	
	public void pause(String key)
	{
		Download download = getDownload(key);
		if (download != null) 
		{
			download.pause();
		}
	}
	
	/**
	 * Drops every entry without cancelling it; cancelAll cancels each task before clearing.
	 */
	public synchronized void clear()
	{
		if (downloads != null) 
		{
			downloads.clear();
		}
	}
	
	public synchronized void cancelAll()
	{
		if (downloads == null)
		{
			return;
		}
		for(String key : downloads.keySet())
		{
			Download download = downloads.get(key);
			if (download != null) {
				download.cancel();
			}
		}
		downloads.clear();
	}
	
	public synchronized void remove(String key)
	{
		if(downloads != null)
		{
			downloads.remove(key);
		}
	}
	
	/**
	 * Releases the subscription session and removes the entry inside the lock, then cancels the
	 * task outside it, so the task's cancel runs without holding this manager's monitor.
	 */
	public void cancel(String key)
	{
		Download task = null;
		synchronized (this) 
		{
			SubscribeManager.getInstance().releaseSession(key);
			if(downloads != null)
			{
				task = downloads.get(key);
				downloads.remove(key);
			}
		}
		if(task != null)
		{
			task.cancel();
		}
	}
	
	public void setUrl(String key, String url)
	{
		Download download = getDownload(key);
		if (download != null) 
		{
			download.setURL(url);
		}
	}
	
	public void setWaiting(String key)
	{
		Download download = getDownload(key);
		if (download != null) 
		{
			download.waiting();
		}
	}
	
	public void pauseAll()
	{
		pausingAll = true;
		if (downloads != null) 
		{
			for(String key : downloads.keySet())
			{
				Download download = getDownload(key);
				// Tasks with status 2 or 4 are skipped, so an already-paused task is not paused
				// again.
				if (download != null && download.mDownloadInfo!= null
						&& download.mDownloadInfo.downloadStatus != 2
						&& download.mDownloadInfo.downloadStatus != 4
						) 
				{
					download.pause();
				}
			}
		}
		pausingAll = false;
	}
	
	public void startNextWaiting()
	{
		if (pausingAll) 
		{
			return;
		}
		int downloadingSum = countDownloading();
		if (downloadingSum >= getMaxConcurrent()) 
		{			
			return;
		}
		
		if (downloads == null) 
		{
			return;
		}

		// 优先按排好的顺序启动
		List<String> list = TaskOrder.getOrderedKeys();
		if (list != null) 
		{
			Iterator<String> i = list.iterator();
			while(i.hasNext())
			{
				String key = i.next();
				Download download2 = getDownload(key);
				if (download2 != null && download2.mDownloadInfo != null 
						&& download2.mDownloadInfo.downloadStatus == 3) 
				{
					download2.start();
					return;
				}
			}
		}
		// When the ordered list is null or holds no waiting task, the first waiting task in map
		// iteration order is started; at most one task starts per call.
		for(String key : downloads.keySet())
		{
			Download download = getDownload(key);
			if (download == null ) 
			{
				continue;
			}
			if (download.mDownloadInfo!= null
					&& download.mDownloadInfo.downloadStatus == 3) 
			{
				download.start();
				break;
			}
		}
	}
	
	public void save(String key)
	{
		Download download = getDownload(key);
		if (download != null) 
		{
			download.save();
		}
	}
	
	public void updateUrlAndSave(String key, String url)
	{
		Download download = getDownload(key);
		if (download != null) 
		{
			// A null or empty url keeps the current one, but the task is saved either way.
			if (url != null && !url.equals("")) 
			{
				download.setURL(url);
			}
			download.save();
		}
	}
	
	public void startWithUrl(String key, String url)
	{
		Download download = getDownload(key);
		if (download != null) 
		{
			// Unlike updateUrlAndSave, only null is ignored here; an empty string replaces the
			// url.
			if (url != null ) 
			{
				download.setURL(url);
			}
			download.start();
		}
	}
	
	public void start(String key)
	{
		Download download = getDownload(key);
		if (download != null) 
		{
			download.start();
		}
	}
	
	/**
	 * Fixed at 1, so toggleStatus and startNextWaiting allow only one task with status 1.
	 */
	public int getMaxConcurrent()
	{
		return 1;
	}
}

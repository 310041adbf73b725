package com.galtedor.adsdk.download;

import com.galtedor.okdownload.DownloadStatusHolder;
import com.galtedor.okdownload.DownloadTask;

import android.text.TextUtils;

import com.galtedor.adsdk.comm.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of download tasks, keyed by the value of task.getUrl(); a later task with the
 * same key replaces the earlier one.
 */
public class TaskManager {

	/**
	 * ConcurrentHashMap rejects null keys, so a task whose url is null makes addTask throw.
	 */
	public ConcurrentHashMap<String,DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
	private TaskManager() {

	}

	private static class SingletonHolder {
		private static final TaskManager INSTANCE = new TaskManager();
	}

	public static TaskManager getInstance() {
		return TaskManager.SingletonHolder.INSTANCE;
	}


	public void addTask( DownloadTask task){
		if(task != null){
			LogUtil.info("MhDownload","---addTask----"+task.getId()+"   task="+task);
			tasks.put(task.getUrl(),task);
		}
	}
	
	public boolean hasTask( String taskId){
		return tasks.containsKey(taskId);
	}
	
	
	/**
	 * A missing or empty id yields UNKNOWN rather than null, so callers can compare the result
	 * without a null check.
	 */
	public DownloadStatusHolder.DownloadStatus2  getTaskStatus(String taskId){
		DownloadTask task = getTask(taskId);
		if(task != null){
			return  DownloadStatusHolder.getStatus(task);
		}
		return DownloadStatusHolder.DownloadStatus2.UNKNOWN;

	}
	
	public void removeTask( DownloadTask task){
		if(task != null){
			tasks.remove(task.getUrl());
		}
	}
	
	/**
	 * Empty or null ids return null before reaching the map, which would throw on a null key.
	 */
	public DownloadTask  getTask(String taskId){
		if(!TextUtils.isEmpty(taskId))
			return tasks.get(taskId);
		return null;
	}
	
	public DownloadTask  removeTaskById(String taskId){
		if(!TextUtils.isEmpty(taskId))
			return tasks.remove(taskId);
		return null;
	}
}

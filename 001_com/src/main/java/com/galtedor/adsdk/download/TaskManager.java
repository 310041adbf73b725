package com.galtedor.adsdk.download;

import android.text.TextUtils;

import com.galtedor.adsdk.comm.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of download tasks, keyed by the value of task.e(); a later task with the
 * same key replaces the earlier one.
 */
public class TaskManager {

	/**
	 * ConcurrentHashMap rejects null keys, so a task whose e() is null makes addTask throw.
	 */
	public ConcurrentHashMap<String,com.galtedor.okdownload.c> tasks = new ConcurrentHashMap<String, com.galtedor.okdownload.c>();
	private TaskManager() {

	}

	private static class SingletonHolder {
		private static final TaskManager INSTANCE = new TaskManager();
	}

	public static TaskManager getInstance() {
		return TaskManager.SingletonHolder.INSTANCE;
	}


	public void addTask( com.galtedor.okdownload.c task){
		if(task != null){
			LogUtil.info("MhDownload","---addTask----"+task.a()+"   task="+task);
			tasks.put(task.e(),task);
		}
	}
	
	public boolean hasTask( String taskId){
		return tasks.containsKey(taskId);
	}
	
	
	/**
	 * A missing or empty id yields UNKNOWN rather than null, so callers can compare the result
	 * without a null check.
	 */
	public com.galtedor.okdownload.h_2.a_2  getTaskStatus(String taskId){
		com.galtedor.okdownload.c task = getTask(taskId);
		if(task != null){
			return  com.galtedor.okdownload.h_2.a(task);
		}
		return com.galtedor.okdownload.h_2.a_2.UNKNOWN;

	}
	
	public void removeTask( com.galtedor.okdownload.c task){
		if(task != null){
			tasks.remove(task.e());
		}
	}
	
	/**
	 * Empty or null ids return null before reaching the map, which would throw on a null key.
	 */
	public com.galtedor.okdownload.c  getTask(String taskId){
		if(!TextUtils.isEmpty(taskId))
			return tasks.get(taskId);
		return null;
	}
	
	public com.galtedor.okdownload.c  removeTaskById(String taskId){
		if(!TextUtils.isEmpty(taskId))
			return tasks.remove(taskId);
		return null;
	}
}

/*
 * Runs a timed coin-reward countdown for one task key. When an instance with the same key and
 * class is already in the shared timingTasks list, that instance is reused. loadTask reads the
 * current task from GoldHelper and sets the total and elapsed time, but it does nothing while
 * ABTestUtil.isFeatureCEnabled() is true. start loads the task if needed, notifies the progress
 * listener and starts timing. onTaskCompleted saves the finished task and fetches the next one,
 * then either restarts timing for it or stops running when none is left.
 */
package com.torbedor.iReader.task.gold.task;

import android.util.Log;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * description: 书城的时长奖励
 **/
public class BookBrowserGoldTiming extends BaseTimingTask {
	private static String TAG="Timing_BookBrowserGold";
	/**
	 * 获取一个timing控制类，需要绑定key
	 *
	 * @param key
	 */
	private BookBrowserGoldTiming(String key) {
		setEnabled(true);
		bindTaskKey(key);
	}

	/**
	 * Reuse needs both an equal key and this exact subclass. A GoldTiming with the same key does
	 * not match, so a new instance is built.
	 */
	public static BookBrowserGoldTiming obtain(String key) {
		if (!Util.isEmpty(timingTasks)) {
			for (BaseTimingTask task : timingTasks) {
				if (task != null && task.taskKey.equals(key) && task instanceof BookBrowserGoldTiming) {
					return (BookBrowserGoldTiming) task;
				}
			}
		}
		return new BookBrowserGoldTiming(key);
	}

	/**
	 * 绑定指定的任务key
	 *
	 * @param key GoldTask任务中的字段
	 */
	private void bindTaskKey(String key) {
		// The key has to be set before loadTask, because loadTask passes it to GoldHelper.
		this.taskKey = key;
		loadTask();
	}

	@Override
	protected void loadTask() {
		// With feature C on, curTask stays null on a new instance. start then reports all timing
		// complete and never starts counting.
		if (ABTestUtil.isFeatureCEnabled()) {
			return;
		}
		curTask = GoldHelper.getInstance().getCurTask(this.taskKey);
		if (curTask != null) {
			//任务总时长
			setTotalTime(curTask.getDuration() * timeUnit);
			//已耗时长
			elapsedTime = curTask.getElapsedTime();
		}
	}

	@Override
	protected void onTaskCompleted() {
		// The completion time is stored before any callback runs.
		SPHelperTemp.getInstance().setLong("gold_timing_pre_time", System.currentTimeMillis());

		// The tip and coin count are read from the finished task here, before curTask is replaced
		// by the next task below.
		if (timingProgress != null) {
			//完成一次任务,设置进度最新值
			timingProgress.onProgressChange(360);
			// 回调更新提示
			timingProgress.onCompleteSingleTiming(String.format(APP.getString(R.string.bookbrowser_gold_timing_task_tips),curTask.getCoinCount()),curTask.getCoinCount());
		}
		//存储已完成次数
		GoldHelper.getInstance().saveTask(curTask, this.taskState);
		//尝试读取下一个待完成任务
		curTask = GoldHelper.getInstance().getCurTask(this.taskKey);
		// Null means GoldHelper has no further pending task for this key.
		if (curTask == null) {
			//全部完成
			if (timingProgress != null) {
				timingProgress.onCompleteAllTiming();
			}
			LOG.D(TAG,"onCompleteAllTiming-全部完成--");
			setRunning(false);
		} else {
			//任务总时长
			setTotalTime(curTask.getDuration() * timeUnit);
			// Only BookBrowserITimingProgress listeners are told the coin count of the next task.
			if (timingProgress!=null && timingProgress instanceof BookBrowserITimingProgress) {
				((BookBrowserITimingProgress)timingProgress).onStartSingleTask(curTask.getCoinCount());
			}

			LOG.D(TAG,"onCompleteTiming-开始下一次进度--"+taskKey);
			// Progress is reset before timing restarts, so the next task does not inherit the
			// finished one's progress.
			resetProgress();
			//继续开启下一个任务
			startTiming();
		}
	}

	@Override
	public void start() {
		LOG.D(TAG,"BookBrowserGoldTiming start!--当前类型是："+taskKey);
		super.start();
		// A cached task keeps its object, but elapsed time is re-read from it on every start.
		if (curTask == null) {
			loadTask();
		} else {
			elapsedTime = curTask.getElapsedTime();
		}
		if (curTask == null) {
			// The stack trace is logged only in debuggable builds.
			if (PluginRely.isDebuggable()) {
				LOG.E(TAG,"!!! 调用start后，此时没有获取到任务，所以不做任务！！！！\n"+ Log.getStackTraceString(new Throwable()));
			}
			if (timingProgress != null) timingProgress.onCompleteAllTiming();
			return;
		}
		if (timingProgress != null) {
			timingProgress.onStartTiming();
			if (timingProgress instanceof BookBrowserITimingProgress) {
				((BookBrowserITimingProgress)timingProgress).onStartSingleTask(curTask.getCoinCount());
			}
		}
		startTiming();
		return;
	}
}

/*
 * Runs a timed coin-reward countdown for one task key, using tasks supplied by GoldHelper.
 * loadTask sets the total time from the task duration scaled by timeUnit, and the elapsed time
 * from the task. start loads a task if none is cached, notifies the listener and begins timing.
 * Each completion saves the task and moves to the next one for the same key. When none remains,
 * the listener gets onCompleteAllTiming and running stops.
 */
package com.torbedor.iReader.task.gold.task;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

/**
 * description: 金币时长奖励
 **/
public class GoldTiming extends BaseTimingTask{
    private static String TAG="Timing_Gold";
    /**
     * 获取一个timing控制类，需要绑定key
     *
     * @param key
     */
    private GoldTiming(String key) {
        setEnabled(true);
        bindTaskKey(key);
    }

    /**
     * A fresh instance is built on every call. No lookup in timingTasks is done, so two calls with
     * one key give two independent timers.
     */
    public static GoldTiming obtain(String key) {
        return new GoldTiming(key);
    }

    /**
     * 绑定指定的任务key
     *
     * @param key GoldTask任务中的字段
     */
    private void bindTaskKey(String key) {
        this.taskKey = key;
        loadTask();
    }

    @Override
    protected void loadTask() {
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
        // The timestamp is saved before the listener callbacks and before saveTask.
        SPHelperTemp.getInstance().setLong("gold_timing_pre_time", System.currentTimeMillis());

        if (timingProgress != null) {
            timingProgress.onProgressChange(360);
            // 回调更新提示
            timingProgress.onCompleteSingleTiming(String.format(APP.getString(R.string.gold_timing_task_tips),curTask.getCoinCount()),curTask.getCoinCount());
        }
        //存储任务
        GoldHelper.getInstance().saveTask(curTask, this.taskState);
        //尝试读取下一个任务
        curTask = GoldHelper.getInstance().getCurTask(this.taskKey);
        // A null next task ends the chain. A non-null one gets its own total time and an immediate
        // restart.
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
            LOG.D(TAG,"onCompleteTiming-开始下一次进度--");
            resetProgress();
            //继续开启下一个任务
            startTiming();
        }
    }

    @Override
    public void start() {
        // super.start runs before the task check, so it runs even when no task is found and start
        // returns early.
        super.start();
    	LOG.D(TAG,"GoldTiming start!");
        if (curTask == null) {
            loadTask();
        } else {
            elapsedTime = curTask.getElapsedTime();
        }
        // A second check is needed because loadTask may still leave curTask null. The listener is
        // then told everything is done instead of timing starting.
        if (curTask == null) {
            if (timingProgress != null) timingProgress.onCompleteAllTiming();
            return;
        }
		if (timingProgress != null) timingProgress.onStartTiming();
        startTiming();
        return;
    }
}

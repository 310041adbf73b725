/*
 * Counts down from a set duration on a java.util.Timer and reports progress on the main thread.
 * start schedules a task at a fixed period. Each run recomputes the remaining time and posts a
 * tick message to a WeakHandler on the main looper, whose handleMessage forwards it to the
 * listener. When remaining reaches zero the task calls finish, which cancels the timer and posts a
 * finish message. A pause keeps remaining, so a later start continues from it, while a finished
 * timer restarts from the full duration.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ap.android.trunk.sdk.core.utils.WeakHandler;

import java.util.Timer;
import java.util.TimerTask;

public final class CountTimer implements WeakHandler.IHandler {

	long duration;
	private long period;
	long remaining;
	public Timer timer;
	private static final int MSG_FINISH = 10001;
	private static final int MSG_TICK = 10002;
	public TimerListener listener;

	public TimerState state = TimerState.FINISH;
	Handler handler;

	private boolean isPaused() {
		return state == TimerState.PAUSE;
	}

	private boolean isStarted() {
		return state == TimerState.START;
	}

	private boolean isFinished() {
		return state == TimerState.FINISH;
	}

	private void reset() {
		if (timer != null) {
			cancelTimer();
		}
		this.remaining = duration;
		state = TimerState.FINISH;
	}

	private long getRemaining() {
		return remaining;
	}

	private TimerState getState() {
		return state;
	}

	public enum TimerState {START, PAUSE, FINISH}

	/**
	 * Preset of 5000 ms with a 200 ms period, giving a tick about every 200 ms for roughly 25
	 * periods.
	 */
	public CountTimer(byte ignored) {
		setDuration(5000);
		setPeriod(200);
		handler = new WeakHandler(Looper.getMainLooper(), this);
	}

	public CountTimer() {
		handler = new WeakHandler(Looper.getMainLooper(), this);
	}

	private void setPeriod(long period) {
		this.period = period;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
		remaining = duration;
	}

	private void setListener(TimerListener listener) {
		this.listener = listener;
	}

	public interface TimerListener {
		/**
		 * Invoked when the timer is finished, at the moment when countdown
		 * reached zero.
		 */
		void onFinish();

		/**
		 * Notifies the remaining time in milliseconds
		 *
		 * @param millisUntilFinished remaining time in milliseconds
		 */
		void onTick(long millisUntilFinished);
	}

	private TimerTask createTimerTask() {
		final TimerTask task = new TimerTask() {
			private long lastTick = -1;

			@Override
			public final void run() {
				if (lastTick < 0) {
					// Backdates the start by the time already used, so resuming continues the
					// count. Example: with duration 5000 and remaining 3000, a first run at T
					// gives lastTick = T - 2000, and a run at T + 200 then yields 5000 - 2200 =
					// 2800.
					lastTick = scheduledExecutionTime() - (duration - remaining);
					Message msg = handler.obtainMessage();
					msg.what = MSG_TICK;
					msg.obj = remaining;
					handler.sendMessage(handler.obtainMessage(MSG_TICK, remaining));
				} else {
					// Uses fixed-rate scheduled times rather than the clock, so late runs do not
					// drift the count. remaining can go below zero, and that value is still posted
					// as a tick.
					remaining = duration - (scheduledExecutionTime() - lastTick);
					handler.sendMessage(handler.obtainMessage(MSG_TICK, remaining));
					if (remaining <= 0) {
						finish();
					}
				}
			}
		};

		return task;
	}

	/**
	 * Acts only while a timer exists, so repeated calls post a single finish message.
	 */
	public final void finish() {
		if (timer != null) {
			cancelTimer();
			state = TimerState.FINISH;
			handler.sendEmptyMessage(MSG_FINISH);
		}
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_FINISH:
				if (listener != null) {
					listener.onFinish();
				}
				// Drops ticks still queued after the finish, so the listener sees none afterwards.
				handler.removeCallbacksAndMessages(null);
				break;
			case MSG_TICK:
				if (listener != null) {
					long millisUntilFinished = (long) msg.obj;
					listener.onTick(millisUntilFinished);
				}
				break;
			default:
				break;
		}
	}

	public final void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}

		if (timer != null) {
			timer.purge();
		}
		timer = null;
	}

	private void pause() {
		if (timer != null && state == TimerState.START) {
			cancelTimer();
			state = TimerState.PAUSE;
		}
	}

	private void resume() {
		if (state == TimerState.PAUSE) {
			start();
		}
	}

	public final void start() {
		// A start is ignored while the timer is running; a paused timer keeps its remaining time.
		if (timer != null || state == TimerState.START) {
			return;
		}

		if (isFinished()) {
			remaining = duration;
		}
		timer = new Timer("ad_timer");
		timer.scheduleAtFixedRate(createTimerTask(), 0,
				period);
		state = TimerState.START;
	}

}

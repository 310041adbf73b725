package com.torbedor.iReader.ui.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

/**
 * TimedAnimation
 * 渐变动画
 */
public abstract class TimedAnimation {
	/**
	 * 循环
	 */
	public static final int REPEAT_INFINITE = -1;
	/**
	 * 从头重播
	 */
	public static final int REPEAT_RESTART = 1;
	/**
	 * 反向渐变
	 */
	public static final int REPEAT_REVERSE = 2;
	/**
	 * Sentinel for startTime: advance() replaces it with the first frame's time, so start() begins
	 * at whatever frame comes next.
	 */
	public static final int START_ON_FIRST_FRAME = -1;
	/**
	 * Sentinel for startTime: while it holds this value advance() returns false and draws nothing.
	 */
	public static final int NOT_STARTED = -2;
	boolean ended = false;
	boolean started = false;
	boolean active = false;
	boolean reversing = false;
	boolean running = false;
	long startTime = NOT_STARTED;
	long startDelay;
	int repeatCount = 0;
	int currentIteration = 0;
	int repeatMode = REPEAT_RESTART;
	long duration;
	Interpolator interpolator;
	AnimationListener listener;
	/**
	 * Whether advance() should ask for another frame; it is cleared once normalized time reaches
	 * 1.
	 */
	private boolean pendingFrame = true;
	/**
	 * Allows one extra frame after pendingFrame goes false, so the final progress gets drawn;
	 * reset() turns it back on.
	 */
	private boolean startPending = true;

	public interface AnimationListener {
		void onAnimationStart(TimedAnimation animation);

		void onAnimationRepeat(TimedAnimation animation);

		void onAnimationCancel(TimedAnimation animation);

		void onAnimationEnd(TimedAnimation animation);
	}

	public TimedAnimation() {
		initDefaults();
	}

	/**
	 * Re-arms the animation from iteration 0, playing forward. Listeners fire again, because
	 * started and ended are cleared here.
	 */
	public void startAt(long time) {
		startTime = time;
		ended = false;
		started = false;
		reversing = false;
		currentIteration = 0;
		pendingFrame = true;
		active = true;
	}

	public void start() {
		startAt(START_ON_FIRST_FRAME);
	}

	public void startNow() {
		startAt(AnimationUtils.currentAnimationTimeMillis());
	}

	/**
	 * onAnimationCancel fires only when the animation has started and not yet ended. startTime is
	 * set to NOT_STARTED, so a later advance() returns false and draws nothing.
	 */
	public void cancel() {
		if (started && !ended) {
			if (listener != null) {
				listener.onAnimationCancel(this);
			}
			ended = true;
		}
		startTime = NOT_STARTED;
		startPending = false;
		pendingFrame = false;
		active = false;
	}

	/**
	 * Marks the animation ended and notifies the listener, but leaves startTime and pendingFrame
	 * as they are.
	 */
	public void end() {
		if (started && !ended) {
			ended = true;
			if (listener != null) {
				listener.onAnimationEnd(this);
			}
		}
	}

	protected void initDefaults() {
		if (interpolator == null) {
			interpolator = new AccelerateDecelerateInterpolator();
		}
	}

	public long getDuration() {
		return duration;
	}

	public Interpolator getInterpolator() {
		return interpolator;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public long getStartDelay() {
		return startDelay;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Works out progress for time data (same clock as startTime) and returns whether the caller
	 * should schedule another frame.
	 */
	public boolean advance(long data) {
		if (startTime == NOT_STARTED) {
			return false;
		}
		if (startTime == START_ON_FIRST_FRAME) {
			startTime = data;
		}
		// begin() resets the iteration and reversing state, so the first advance() after start()
		// always plays forward from iteration 0.
		if (!isRunning()) {
			begin();
		}
		long startTimeDelay = getStartDelay();
		float normalizedTime;

		// interpolated time
		if (duration != 0) {
			// Example: startTime 1000, delay 200, duration 400, data 1400 gives (1400 - 1200) /
			// 400 = 0.5. Before the delay has passed the value is negative, so nothing is applied.
			normalizedTime = ((float) (data - (startTime + startTimeDelay))) / (float) duration;
		} else {
			// time is a step-change with a zero duration
			normalizedTime = data < startTime ? 0.0f : 1.0f;
		}
		// With a finite duration a late frame can push progress above 1. Progress is then clamped
		// to 1 and applied on that frame, and the end and repeat handling still run.
		boolean expired = normalizedTime >= 1.0f;
		if (expired) {
			normalizedTime = 1.0f;
		}

		pendingFrame = !expired;

		if (normalizedTime >= 0 && normalizedTime <= 1.0f) {
			if (!started) {
				if (listener != null) {
					listener.onAnimationStart(this);
				}
				started = true;
			}

			if (reversing) {
				// reversing turns the progress into 1 - value
				normalizedTime = 1.0f - normalizedTime;
			}
			// set interpolated time
			normalizedTime = interpolator.getInterpolation(normalizedTime);
			applyProgress(normalizedTime);
		}

		if (expired) {
			// REPEAT_INFINITE (-1) never equals currentIteration, which is never incremented below
			// 0, so it keeps looping for ever. A repeat count of 0 ends after the first pass.
			if (repeatCount == currentIteration) {
				// got to the end
				if (!this.ended) {
					this.ended = true;
					if (listener != null) {
						listener.onAnimationEnd(this);
					}
				}
			} else {
				// only a finite repeat count advances the iteration
				if (repeatCount > 0) {
					currentIteration++;
				}
				// restart on the next frame
				if (repeatMode == REPEAT_REVERSE) {
					reversing = !reversing;
				}
				// The next advance() rebases startTime to that frame's time, so gaps between
				// frames do not shorten the next iteration.
				startTime = START_ON_FIRST_FRAME;
				pendingFrame = true;
				if (listener != null) {
					listener.onAnimationRepeat(this);
				}
			}
		}

		boolean result = pendingFrame;
		if (!pendingFrame && startPending) {
			// request one more frame after the animation stops, only once
			startPending = false;
			result = true;
		}
		return result;
	}

	public boolean isEnded() {
		return ended;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Resets the state and marks the animation as running.
	 */
	public void begin() {
		reset();
		running = true;
	}

	public boolean isDone() {
		// Compares uptimeMillis with startTime, so this is only meaningful when startTime came
		// from the same clock. Any start delay is ignored here.
		return !isStarted() || isEnded() || (SystemClock.uptimeMillis() - startTime) >= duration;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Uses uptimeMillis, which matches AnimationUtils.currentAnimationTimeMillis used by
	 * startNow().
	 */
	public void animateDrawable(Drawable drawable) {
		long currentTime = SystemClock.uptimeMillis();
		boolean pendingFrame = advance(currentTime);
		if (pendingFrame) {
			drawable.invalidateSelf();
		}
	}

	public void animateView(View view) {
		long currentTime = SystemClock.uptimeMillis();
		boolean pendingFrame = advance(currentTime);
		if (pendingFrame) {
			ViewCompat.postInvalidateOnAnimation(view);
		}
	}

	/**
	 * 重置动画
	 */
	public void reset() {
		running = false;
		reversing = false;
		currentIteration = 0;
		pendingFrame = true;
		startPending = true;
	}

	/**
	 * 监听动画事件
	 * 
	 * @param listener
	 */
	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	public void setDuration(long durationMillis) {
		if (durationMillis < 0) {
			throw new IllegalArgumentException("Animation duration cannot be negative");
		}
		duration = durationMillis;
	}

	public void setInterpolatorResource(Context context, int resID) {
		Interpolator interpolator = AnimationUtils.loadInterpolator(context, resID);
		setInterpolator(interpolator);
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/**
	 * Every negative value is treated as REPEAT_INFINITE.
	 */
	public void setRepeatCount(int repeatCount) {
		if (repeatCount < 0) {
			repeatCount = REPEAT_INFINITE;
		}
		this.repeatCount = repeatCount;
	}

	public void setRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
	}

	public void setStartDelay(long startDelay) {
		this.startDelay = startDelay;
	}

	/**
	 * Receives interpolated progress, normally 0 to 1. When reversing, it has already been flipped
	 * to 1 - t.
	 */
	protected void applyProgress(float normalizedTime) {
		// override this and map the time to what you need. Remember to account
		// for
		// play and reverse if you are counting on those flags!
	}

}

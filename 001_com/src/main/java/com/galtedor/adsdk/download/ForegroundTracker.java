/*
 * Keeps process-wide state about activities: a weak reference to the most recently started one, a
 * count of started activities and the latest resume, pause and stop times. In auto mode the count
 * drives DownloadInstallManager's install receiver. The receiver is registered when the first
 * activity starts and unregistered when the count falls to zero. init chooses the mode once, and
 * register hooks the lifecycle callbacks once.
 */
package com.galtedor.adsdk.download;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galtedor.adsdk.bean.SdkConfig;

import java.lang.ref.WeakReference;

public class ForegroundTracker {

	/**
	 * Weak, so a finished activity can still be garbage collected; both getters return null once
	 * it is gone.
	 */
	private WeakReference<Activity> currentActivityRef;
	private volatile boolean registered = false;
	private boolean autoMode = false; // 是否选择全局安装模式
	/**
	 * Clamped at zero in onActivityStopped, so a stop without a matching start, such as for an
	 * activity started before register ran, cannot make it negative.
	 */
	private int startedCount = 0; // 存活的activity数量

	private long resumeTime; // activity生命周期resumeTime
	private long pauseTime;//activity生命周期pauseTime
	private long stopTime;	//activity生命周期stopTime

	private volatile boolean configApplied = false;

	private ForegroundTracker() {

	}

	private static class SingletonHolder {
		private static final ForegroundTracker INSTANCE = new ForegroundTracker();
	}

	public static ForegroundTracker getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public Activity getCurrentActivity() {
		try {
			if (currentActivityRef != null) {
				return currentActivityRef.get();
			}
		} catch (Exception e) {}
		return null;
	}

	public void register(Application app) {
		try {
			// Once a registration has succeeded, further register calls return here without adding
			// callbacks.
			if (registered) return;
			app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
					startedCount++;

					if (autoMode) {
						// 初始化或者DownloadInstallManager.unregisterInstallReceiver被调用注销了
						if (startedCount == 1 ||
								DownloadInstallManager.getInstance().isUnregistered()) {
							DownloadInstallManager.getInstance().registerInstallReceiver();
						}
					}
					try {
						currentActivityRef = new WeakReference<Activity>(activity);
					} catch (Exception e) {}
				}

				@Override
				public void onActivityResumed(Activity activity) {
					resumeTime = System.currentTimeMillis();
				}

				@Override
				public void onActivityPaused(Activity activity) {
                	pauseTime = System.currentTimeMillis();
				}

				@Override
				public void onActivityStopped(Activity activity) {
					stopTime = System.currentTimeMillis();
					startedCount--;
					if (startedCount < 0) {
						startedCount = 0;
					}

					if (autoMode) {
						// Unregisters only when no started activity remains.
						if (startedCount <= 0) {
							try {
								DownloadInstallManager.getInstance().unregisterInstallReceiver();
							} catch (Exception e) {}
						}
					}
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}
			});
			registered = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 初始化（只执行一次）
	 * 1 判断是否是全局模式
	 * 2 初始化安装监听
	 */
	public void init(SdkConfig sdkConfig) {
		// configApplied is set before the config is read, so later calls do nothing even if this
		// one threw. With a null config autoMode stays false and the quiet registration is used.
		try {
			if (!configApplied) {
				configApplied = true;
				if (sdkConfig != null) {
					autoMode = sdkConfig.isLegacyMode();
				}
				if (!autoMode) {
					DownloadInstallManager.getInstance().registerInstallReceiverQuiet();
				} else {
					DownloadInstallManager.getInstance().initInstallReceiver();
				}
			}
		} catch (Exception e) {}
	}

	public String getCurrentActivityName() {
		try {
			if (currentActivityRef != null) {
				Activity activity = currentActivityRef.get();
				if (activity != null) {
					return activity.getClass().getName();
				}
			}
		} catch (Throwable t) {}
		return null;
	}

	public long getPauseTime() {
		return pauseTime;
	}

	public long getResumeTime() {
		return resumeTime;
	}

	public long getStopTime() {
		return stopTime;
	}
}

/*
 * Tracks whether the app is in the foreground by counting started activities through one
 * ActivityLifecycleCallbacks object that track attaches to the Application. When a stop leaves the
 * count at zero, the app is marked background, registered monitors get onBackground, and an
 * APP_INACTIVE event is reported. The next start flips the state back and calls onForeground, and
 * it reports APP_ACTIVE only if the restarted activity is the one that went to background. All
 * state is static and shared by every caller in the process.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.report.AdEvent;
import com.ap.android.trunk.sdk.core.report.ReportSender;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class AppLifecycleTracker {
	private static final String TAG = "AppLifecycleTracker";
	/**
	 * Hash code of the activity whose stop sent the app to background. It is reset to -1 once that
	 * is reported active or terminated, and starts at 0.
	 */
	private static int bkgActivityHashCode;
	private static final AtomicInteger startedActivityCount = new AtomicInteger(0);
	private static final AtomicBoolean isAppRunningInBackground = new AtomicBoolean(false);
	/**
	 * Holds the hash codes seen in onActivityStarted, so onActivityStopped decrements only for
	 * counted activities; one started before track was called is ignored.
	 */
	private static final HashSet<Integer> startedActivityHashCodes = new HashSet<>();
	private static final Map<String, AppLifecycleTracker.AppRunningStateMonitor> appRunningStateMonitorsMap = new HashMap<>();

	private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			LogUtils.i(TAG, "lifecycleCallbacks → onActivityStarted → Activity ： " + activity);
			if (activity == null) {
				return;
			}
			// a new activity started
			if (startedActivityCount.incrementAndGet() > 0) {
				// app entered foreground
				if (isAppRunningInBackground.getAndSet(false)) {
					Iterator iterator = appRunningStateMonitorsMap.keySet().iterator();
					while (iterator.hasNext()) {
						String monitorClassName = (String) iterator.next();
						AppRunningStateMonitor appRunningStateMonitor = appRunningStateMonitorsMap.get(monitorClassName);
						if (appRunningStateMonitor != null) {
							appRunningStateMonitor.onForeground();
						}
					}
				}
				// Example: A stops, the count goes 1→0 and this field holds A's hash. When A
				// restarts, the count goes 0→1, the hashes match, APP_ACTIVE is sent and the field
				// is reset. If B starts instead, monitors still get onForeground but no APP_ACTIVE
				// is sent.
				if (bkgActivityHashCode == activity.hashCode()) {
					LogUtils.d(TAG, "开始上报应用进入前台事件。。。。");
					ReportSender.report(AdEvent.APP_ACTIVE, MapUtils.toMap(new String[]{"appId"},
							new Object[]{CoreUtils.getDeviceId(APCore.getContext())}));
					bkgActivityHashCode = -1;
				}
			}
			startedActivityHashCodes.add(activity.hashCode());
		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {
			LogUtils.i(TAG, "lifecycleCallbacks → onActivityStopped → Activity ： " + activity);
			if (activity == null) {
				return;
			}
			if (startedActivityHashCodes.contains(activity.hashCode())) {
				if (startedActivityCount.decrementAndGet() <= 0) {
					// getAndSet makes monitors hear onBackground once per transition, while
					// APP_INACTIVE is reported on every counted stop that leaves the count at or
					// below zero.
					if (!isAppRunningInBackground.getAndSet(true)) {
						Iterator iterator = appRunningStateMonitorsMap.keySet().iterator();
						while (iterator.hasNext()) {
							String monitorClassName = (String) iterator.next();
							AppRunningStateMonitor appRunningStateMonitor = appRunningStateMonitorsMap.get(monitorClassName);
							if (appRunningStateMonitor != null) {
								appRunningStateMonitor.onBackground();
							}
						}
					}
					bkgActivityHashCode = activity.hashCode();
					LogUtils.d(TAG, "开始上报应用进入 后台事件。。。。");
					ReportSender.report(AdEvent.APP_INACTIVE, MapUtils.toMap(new String[]{"appId"},
							new Object[]{CoreUtils.getDeviceId(APCore.getContext())}));
					LogUtils.i(TAG, "lifecycleCallbacks → onActivityStopped → app in background.");
				}
				startedActivityHashCodes.remove(activity.hashCode());
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// With no started activity left, any destroy, such as finishing an already stopped
			// activity, is reported as APP_TERMINATE.
			if (startedActivityHashCodes.size() == 0) {
				LogUtils.d(TAG, "开始上报应用退出事件。。。。");
				ReportSender.report(AdEvent.APP_TERMINATE, MapUtils.toMap(new String[]{"appId"},
						new Object[]{CoreUtils.getDeviceId(APCore.getContext())}));
				bkgActivityHashCode = -1;
			}
		}
	};

	public static boolean isAppRunningInBackground() {
		return isAppRunningInBackground.get();
	}

	/**
	 * A later call with the same name replaces the earlier monitor.
	 */
	public static void registerAppRunningStateMonitor(String name,
	        AppRunningStateMonitor appRunningStateMonitor) {
		appRunningStateMonitorsMap.put(name, appRunningStateMonitor);
	}

	/**
	 * Both branches cast to Application, so the given context or its application context must be
	 * one.
	 */
	public static void track(Context context) {
		LogUtils.i(TAG, "context  ： " + context);
		if (context instanceof Application) {
			((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
		} else if (context != null && context.getApplicationContext() != null) {
			((Application) context.getApplicationContext())
			        .registerActivityLifecycleCallbacks(lifecycleCallbacks);
		}
	}

	public static void unregisterAppRunningStateMonitor(String name) {
		if (appRunningStateMonitorsMap.containsKey(name)) {
			appRunningStateMonitorsMap.remove(name);
		}
	}

	public interface AppRunningStateMonitor {
		void onBackground();

		void onForeground();
	}
}

/*
 * Measures how long an activity takes from onCreate until a configured target view is first laid
 * out visible with nonzero width. onActivityCreated records the start time and registers a global
 * layout listener on the decor view, plus a delayed runnable that removes the listener after
 * delayMillis. The first qualifying layout removes both and reports the time through TaskExecutor.
 * onActivityPaused cancels any pending measurement. The instance fields are shared by the
 * listener, the timeout and onActivityPaused.
 */
package trace3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import async.task.executor.TaskExecutor;
import launch.LaunchTraceManager;
import launch.PageLaunchRecord;
import launch.PageRecordTask;
import observer.ActivityLifeListener;
import task2.PageLoadTask;
import viewconfig.TargetViewConfig;

public class ActivityLaunchTimer implements ActivityLifeListener {
    /**
     * Wall-clock millis at onCreate; set to 0 on pause or once measured, so the listener reports
     * at most once.
     */
    public long startTime = -1L;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Upper bound for a reported time and delay for the timeout; left at 0, nothing is ever
     * reported because timeCost must be below it.
     */
    public long delayMillis;
    /**
     * Main-looper handler, so the timeout runs on the UI thread, where the view tree is touched.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public String activityName;
    public Runnable timeoutRunnable;
    /**
     * Defaults to false, which leaves onActivityCreated inert until a caller sets it.
     */
    public boolean enabled;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 16 && enabled) {
            // Failures while attaching are swallowed so that lifecycle dispatch carries on.
            try {
                attachLayoutListener(activity);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @TargetApi(16)
    @Override
    public void onActivityPaused(Activity activity) {
        // Zeroing startTime makes any later layout callback skip reporting, since reporting needs
        // startTime > 0.
        startTime = 0L;
        try {
            if (layoutListener != null) {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                layoutListener = null;
            }
            if (timeoutRunnable != null) {
                handler.removeCallbacks(timeoutRunnable);
                timeoutRunnable = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onFragmentAttached(Activity activity, Fragment fragment) {

    }

    @TargetApi(16)
    public final void attachLayoutListener(Activity activity) {
        startTime = System.currentTimeMillis();
        activityName = activity.getClass().getCanonicalName();
        // Only activities with a configured view id are measured; others return here with
        // startTime and activityName already set.
        final Integer viewId = TargetViewConfig.getViewId(activityName);
        if (viewId == null) {
            return;
        }
        // Weak reference, so the pending listener and timeout do not keep the window's view tree
        // reachable.
        final WeakReference<View> decorViewRef = new WeakReference<>(activity.getWindow().getDecorView());

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (decorViewRef.get() == null) {
                    return;
                }
                final View view = decorViewRef.get().findViewById(viewId);
                // Keeps waiting for later layouts until the view exists, is VISIBLE and has width;
                // a GONE view leaves the listener registered.
                if (view == null || view.getVisibility() != View.VISIBLE || view.getWidth() <= 0) {
                    return;
                }
                ViewTreeObserver viewTreeObserver = decorViewRef.get().getViewTreeObserver();
                // ViewTreeObserver throws IllegalStateException when used after it is no longer
                // alive.
                if (viewTreeObserver.isAlive()) {
                    if (layoutListener != null) {
                        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
                    }
                }
                if (timeoutRunnable != null) {
                    handler.removeCallbacks(timeoutRunnable);
                    timeoutRunnable = null;
                }
                layoutListener = null;

                // startTime is 0 after a pause or a previous report, so this block runs at most
                // once per start.
                if (startTime > 0L) {
                    long endTime = System.currentTimeMillis();
                    long timeCost = endTime - startTime;
                    startTime = 0L;
                    // Example: start 1000 and view shown at 1350 with delayMillis 3000 gives
                    // timeCost 350, which is reported; 0, or anything at or above delayMillis, is
                    // dropped.
                    if (timeCost < delayMillis && timeCost > 0) {
                        String traceId = activityName;

                        // Only the most recent page record is updated, and only when its pageName
                        // equals this activity's canonical name.
                        PageLaunchRecord span = LaunchTraceManager.pageRecords.peekLast();
                        if (span != null && TextUtils.equals(traceId, span.pageName)) {
                            span.viewShowTime = endTime;
                            TaskExecutor.post(new PageRecordTask());
                        }
                        //always gather activity view show time
                        TaskExecutor.post(new PageLoadTask("activityOnCreateToViewShow", timeCost, traceId));
                    }
                }
            }
        };
        decorViewRef.get().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // stop waiting for the target view once the delay has passed
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Removes only the listener; the timeoutRunnable and layoutListener fields keep
                // their values.
                if (layoutListener != null && decorViewRef.get() != null) {
                    decorViewRef.get().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            }
        };
        handler.postDelayed(timeoutRunnable, delayMillis);
    }

}

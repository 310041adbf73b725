/*
 * Tracks exposure of one view. Each onExplore call stamps the first check time, tests the view
 * against the visible ratio, stamps the last check time and runs dispatch. dispatch reports to the
 * listener at most once, guarded by done: viewable as soon as any check saw exposure, timeout once
 * stop was called or the checked span exceeds a positive minimum duration. Checks from all
 * instances are serialized on the class lock.
 */
package com.evvolin.ssp.ad.visibility.monitor;

import android.os.SystemClock;
import android.view.View;

import com.evvolin.ssp.ad.statusbar.AdLogger;

import java.io.Serializable;

public class ExposureWorker implements Serializable {
    private int index;

    private boolean exposed = false;
    private boolean ready = false;
    private boolean enabled = true;
    private String tag = null;
    private boolean done = false;
    private boolean stopped = false;
    private long startTime;
    private long lastCheckTime;
    private float visibleRatio;
    private int minDuration;
    private transient View view;
    private VisibilityListener outCallback;
    private VisibilityListener listener;

    public ExposureWorker(int index, View view, float visibleRatio, int minDuration, VisibilityListener outCallback, VisibilityListener listener) {
        this.index = index;
        this.view = view;
        this.minDuration = minDuration;
        this.outCallback = outCallback;
        this.listener = listener;
        this.visibleRatio = visibleRatio;
    }

    // Reports once the view has been exposed, or once the minimum duration has elapsed without exposure.
    private void dispatch() {
        if (done) {
            return;
        }
        if (stopped) {
            // Stop wins over exposure, and done is set before the listener check so no later call
            // reports again.
            done = true;
            if (listener != null) {
                listener.onTimeout(index);
            }
            return;
        }
        boolean passedDuration = false;
        if (minDuration > 0) {
            // Example: startTime 1000, lastCheckTime 1600 and minDuration 500 give 600 > 500, so
            // the window has passed. With minDuration zero or negative this stays false, and only
            // exposure or stop ends the watch.
            passedDuration = lastCheckTime - startTime > minDuration;
        }
        boolean period = passedDuration;
        if (!exposed) {
            period = passedDuration;
        } else {
            period = true;
        }
        // With a null listener done stays false, so later checks keep re-evaluating.
        if (period && listener != null) {
            done = true;
            AdLogger.i("onViewAbility per " + index);
            if (exposed) {
                //显示有效，目标view曝光过
                listener.onViewAbility(index);
            } else {
                //显示无效，超时无需继续监听
                listener.onTimeout(index);
            }
        }
    }

    public VisibilityListener getOutCallback() {
        return this.outCallback;
    }


    public void onExplore() {
        try {
            synchronized (ExposureWorker.class) {
                // Zero marks the first check. The elapsed-since-boot clock keeps wall-clock
                // changes out of the duration.
                if (startTime == 0) {
                    startTime = SystemClock.elapsedRealtime();
                }
                if (this.view != null) {
                    ViewVisibilityChecker visibilityChecker = new ViewVisibilityChecker(this.view);
                    if (visibilityChecker.validateAdVisible(visibleRatio)) {
                        // exposed is never reset, so a single passing check is enough.
                        exposed = true;
                    }
                    // view is transient, so after deserialization it is null and neither exposure
                    // nor lastCheckTime advances.
                    lastCheckTime = SystemClock.elapsedRealtime();
                }
                dispatch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        this.stopped = true;
    }
}

/*
 * Singleton that polls registered views for exposure. addWorker stores one ExposureWorker per
 * index and starts a repeating ScanTask on a shared one-thread scheduler. Each tick calls
 * onExplore on a snapshot of the workers. Workers report back to this monitor, which drops the
 * worker from the map and posts the outcome to the caller's listener on the main thread. Checks
 * therefore run in the background while callers are notified on the UI thread.
 */
package com.evvolin.ssp.ad.visibility.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevel.proxythread.threadopt.ThreadOptimize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VisibilityMonitor implements VisibilityListener {
    private static ScheduledExecutorService scheduler;
    private static VisibilityMonitor instance;
    private Config config = new Config();
    private ConcurrentHashMap<Integer, ExposureWorker> workers;
    private MainHandler handler;

    private VisibilityMonitor() {
        workers = new ConcurrentHashMap<>();
        handler = new MainHandler();
        // The scheduler is static, so it is shared and reused. A new pool is made only when none
        // exists or the old one has terminated.
        if (scheduler == null || scheduler.isTerminated()) {
            scheduler = ThreadOptimize.newScheduledThreadPool(1);


        }
    }

    public static VisibilityMonitor getInstance() {
        if (instance == null) {
            instance = new VisibilityMonitor();
        }
        return instance;
    }

    public void addWorker(int index, View view, VisibilityListener listener) {
        synchronized (this) {
            if (workers == null) {
                workers = new ConcurrentHashMap<>();
            }
            // An index that is already registered keeps its first worker, view and listener, and
            // the new ones are ignored.
            if (workers.get(index) == null) {
                ExposureWorker worker = new ExposureWorker(index, view, config.threshold, config.minDuration, listener,
                        this);
                workers.put(index, worker);
            }
            // getTaskCount counts every task ever scheduled, including the repeating scan. After
            // the first addWorker it stays nonzero, so no second scan is scheduled.
            if (((ScheduledThreadPoolExecutor) scheduler).getTaskCount() == 0) {
                // Runs at once and then every intervalMs (100 ms by default). The scan keeps
                // ticking even when the map is empty.
                scheduler.scheduleAtFixedRate(new ScanTask(), 0, config.intervalMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void onTimeout(int index) {
        if (workers != null) {
            ExposureWorker adWorker = workers.get(index);
            // Removing before posting lets the same index be registered again with a fresh worker
            // right away.
            workers.remove(index);
            if (adWorker != null && adWorker.getOutCallback() != null) {
                //回调主线程关闭
                Message message = new Message();
                message.what = MainHandler.ON_TIMEOUT;
                message.obj = adWorker.getOutCallback();
                message.arg1 = index;
                // The caller's listener runs later on the main looper, not on the scan thread.
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onViewAbility(int index) {
        if (workers != null) {
            ExposureWorker adWorker = workers.get(index);
            workers.remove(index);
            if (adWorker != null && adWorker.getOutCallback() != null) {
                //回调主线程关闭
                Message message = new Message();
                message.what = MainHandler.ON_VIEW_ABILITY;
                message.obj = adWorker.getOutCallback();
                message.arg1 = index;
                handler.sendMessage(message);
            }
        }
    }

    public VisibilityMonitor updateConfig(float threshold) {
        // Affects only workers created afterwards, because each worker copies the threshold when
        // it is constructed.
        this.config.threshold = threshold;
        return this;
    }

    class Config {
        /**
         * Defaults: scan every 100 ms, require half the view to be visible, and a minDuration of
         * -1, which disables the duration timeout in ExposureWorker.
         */
        private int intervalMs = 100;
        private float threshold = 0.5f;
        private int minDuration = -1;

        public Config() {
        }

        public Config(float threshold, int intervalMs, int minDuration) {
            this.threshold = threshold;
            this.intervalMs = intervalMs;
            this.minDuration = minDuration;
        }
    }

    private final class MainHandler extends Handler {
        public static final int ON_VIEW_ABILITY = 1;
        public static final int ON_TIMEOUT = 2;
        /**
         * ON_CANCEL is delivered to the listener as a timeout.
         */
        public static final int ON_CANCEL = 3;

        public MainHandler() {
            // Bound to the main looper, so callbacks run on the UI thread whichever thread posts
            // them.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                VisibilityListener visibilityListener = (VisibilityListener) msg.obj;
                if (visibilityListener != null) {
                    switch (msg.what) {
                        case ON_VIEW_ABILITY:
                            visibilityListener.onViewAbility(msg.arg1);
                            break;
                        case ON_TIMEOUT:
                        case ON_CANCEL:
                            visibilityListener.onTimeout(msg.arg1);
                            break;
                    }
                }
            } catch (Throwable e) {
                // An exception from a caller's listener is caught and printed here, so it does not
                // propagate out of the main looper.
                e.printStackTrace();
            }
        }
    }

    private final class ScanTask implements Runnable {

        @Override
        public void run() {
            try {
                // The entries are copied first because workers remove themselves from the map
                // through the callbacks during onExplore.
                Map.Entry<Integer, ExposureWorker>[] array =
                        VisibilityMonitor.this.workers.entrySet().toArray(new Map.Entry[0]);
                for (Map.Entry<Integer, ExposureWorker> entry : array) {
                    ExposureWorker worker = entry.getValue();
                    if (worker != null) {
                        worker.onExplore();
                    }
                }
            } catch (Throwable e) {
                // Exceptions are swallowed because an uncaught one would suppress all later runs
                // of the periodic task.
                e.printStackTrace();
            }
        }
    }


}

/*
 * Keeps the latest battery temperature, charging status and charge percentage in one shared
 * instance, which a receiver for battery-change broadcasts updates. The constructor builds the
 * receiver and filter, and the fields change only after register() attaches them to the app
 * context.
 */
package cc.dd.dd.u;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import core.AppContextHolder;
import tracking.EventTracker;

/**
 * 电池状态监控
 */
public class BatteryMonitor {

    public boolean registered; // 是否已注册广播接收器
    public float temperature;
    public int status;
    public float level;

    public BroadcastReceiver receiver;
    public IntentFilter intentFilter;

    public static class SingletonHolder {
        /**
         * The JVM builds this instance once, on the first getInstance() call.
         */
        public static final BatteryMonitor INSTANCE = new BatteryMonitor();
    }

    public BatteryMonitor() {
        initReceiver();
    }

    public static BatteryMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public final void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // The extra is in tenths of a degree, so 315 becomes 31.5.
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                int _level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int _scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Level as a percentage of scale: level 45 with scale 100 gives 45.0.
                level = (_level * 100) / (float) _scale;
                EventTracker.track(new String[]{});
            }
        };
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    public synchronized void register() {
        // With synchronized, this flag makes repeated calls attach the receiver only once.
        if (registered) {
            return;
        }
        try {
            registered = true;
            AppContextHolder.context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
    }

}

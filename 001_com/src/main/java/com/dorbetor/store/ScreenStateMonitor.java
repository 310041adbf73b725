/*
 * Forwards screen-on, screen-off and user-present broadcasts to one listener. The constructor
 * builds the filter; register and unregister attach and detach the single receiver on the given
 * context and must be paired, because Android throws IllegalArgumentException when unregistering a
 * receiver that is not registered. The listener may be set before or after register.
 */
package com.dorbetor.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateMonitor {

    private Context context;
    private IntentFilter intentFilter = null;
    private ScreenListener listener = null;

    public ScreenStateMonitor(Context context) {
        this.context = context;
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
    }

    /**
     * On Android, a receiver registered without a handler runs on the main thread, so listener
     * callbacks run there too.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The listener is read on each broadcast, so setListener(null) silences events without
            // unregistering, and events with no listener set are dropped.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 屏幕亮

                if (listener != null) {
                    listener.onScreenOn();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 屏幕灭

                if (listener != null) {
                    listener.onScreenOff();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 屏幕解锁

                if (listener != null) {
                    listener.onUserPresent();
                }
            }
        }
    };

    public void unregister(){
        // With a null context, both register and unregister do nothing.
        if ( null != context ) {

            context.unregisterReceiver(receiver);

            AdLog.log("stopListener");
        }

    }

    public void setListener(ScreenListener listener) {
       this.listener = listener;
    }

    public void register(){
        if ( null != context ) {
            context.registerReceiver(receiver, intentFilter);
            AdLog.log("registerReceiver");
        }
    }

    public interface ScreenListener {
        public void onScreenOn();

        public void onScreenOff();

        public void onUserPresent();
    }
}

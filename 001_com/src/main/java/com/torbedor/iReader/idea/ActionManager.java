package com.torbedor.iReader.idea;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.IreaderApplication;

import java.util.List;

/**
 * Sends the app's own broadcasts to the receivers registered with it. sendBroadcast delivers on the
 * main thread later; sendOrderedBroadcast delivers at once, in registration order.
 * A receiver that calls abortBroadcastImp() keeps the intent from the receivers after it.
 */
public class ActionManager {

    private static final ActionObservable OBSERVABLE = new ActionObservable();
    /**
     * The main-looper handler makes sendBroadcast deliver on the main thread, whatever thread
     * calls it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter) {
        OBSERVABLE.register(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        OBSERVABLE.unregister(receiver);
    }

    public static void sendBroadcast(final Intent intent) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                deliver(intent);
            }
        });
    }

    /** Delivers the intent now; true when a receiver took it (aborted the broadcast). */
    public static boolean sendOrderedBroadcast(Intent intent) {
        // Delivery runs on the calling thread, and the answer is known on return.
        return deliver(intent);
    }

    private static boolean deliver(Intent intent) {
        // match() builds a new list, so receivers may register or unregister during delivery
        // without disturbing this loop.
        List<ActionObservable.ActionReceiver> receivers = OBSERVABLE.match(intent);
        Context context = IreaderApplication.getInstance();
        for (ActionObservable.ActionReceiver receiver : receivers) {
            receiver.onReceive(context, intent);
            // The flag is read and cleared right after each onReceive. An abort therefore applies
            // to this broadcast only.
            if (receiver.takeAborted()) {
                return true;
            }
        }
        return false;
    }
}

package com.ap.android.trunk.sdk.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that holds its receiver weakly, so a pending message does not keep it alive.
 */
public class WeakHandler extends Handler {
    public interface IHandler {
        void handleMessage(Message msg);
    }

    private final WeakReference<IHandler> receiver;

    /**
     * The caller must keep its own strong reference to the receiver, or messages may be dropped.
     */
    public WeakHandler(Looper looper, IHandler receiver) {
        super(looper);
        this.receiver = new WeakReference<>(receiver);
    }

    @Override
    public void handleMessage(Message msg) {
        // Null once the receiver is collected; the message is then dropped.
        IHandler target = receiver.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}

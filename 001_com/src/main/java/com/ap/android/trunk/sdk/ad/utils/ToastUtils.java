package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread from any thread.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(final Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        // Posted even from the main thread, so the toast appears one loop later; the application
        // context outlives a closing activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

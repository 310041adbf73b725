package com.telrono.advlib.__remote__.ui.elements.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows a short message on the main thread; duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
 */
public final class MessageToast {
    private MessageToast() {
    }

    public static void show(final Context context, final String text, final int duration) {
        // A null context or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Posted to the main looper so callers on any thread may use it; a Toast needs a looper
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any duration other than LENGTH_LONG is shown short.
                Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}

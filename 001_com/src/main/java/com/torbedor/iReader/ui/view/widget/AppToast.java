package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.torbedor.iReader.app.APP;

/**
 * The app's toasts. Any thread may call; the toast is shown on the main thread, and a new one
 * replaces the one still showing. showWithDuration and showToast(text, ms) take 1 (or more than
 * 2000 ms) as the long duration.
 */
public final class AppToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    private AppToast() {
    }

    public static void show(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        showToastRes(resId);
    }

    public static void showToast(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        showToastRes(resId);
    }

    public static void showToast(String text, int durationMs) {
        showText(text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showToastRes(int resId) {
        Context context = APP.getAppContext();
        if (context == null || resId == 0) {
            return;
        }
        showText(context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastString(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showToastText(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showToastSpanned(Spanned text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    /** duration: 1 long, anything else short. */
    public static void showWithDuration(String text, int duration) {
        showText(text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private static void showText(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showText(text, duration);
                }
            });
            return;
        }
        Context context = APP.getAppContext();
        if (context == null) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, text, duration);
        sToast.show();
    }
}

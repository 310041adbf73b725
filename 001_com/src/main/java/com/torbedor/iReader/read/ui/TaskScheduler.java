package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.BaseBook;

/**
 * The reader's popup controller: shows the engine's popup text over the reading layout. While it
 * runs, the volume keys are its own.
 */
public class TaskScheduler {

    /** Told when the popup shows and when it is dismissed. */
    public interface Listener {
        void onShown();

        void onDismissed();
    }

    private Activity activity;
    private View parent;
    private Listener listener;
    private PopupWindow window;
    private boolean running;

    public TaskScheduler(Activity activity, View parent, BaseBook book) {
        this.activity = activity;
        this.parent = parent;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the text in a popup centred over the layout. */
    public void show(String text) {
        if (activity == null || parent == null) {
            return;
        }
        TextView view = BannerAdManager.textView(activity, text);
        // The three-argument constructor gives a non-focusable popup, so keys still go to the
        // activity, and handleKey claims the volume keys there.
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        // running is cleared only here, so every way the popup closes resets it: outside touch,
        // dismiss() and release().
        window.setOnDismissListener(() -> {
            running = false;
            if (listener != null) {
                listener.onDismissed();
            }
        });
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // running is set only after showAtLocation returns.
        running = true;
        if (listener != null) {
            listener.onShown();
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /** Dismisses the popup if it shows and lets go of it. */
    public void release() {
        // dismiss runs while the listener is still set, so onDismissed can still be told.
        dismiss();
        listener = null;
        window = null;
        activity = null;
        parent = null;
    }

    public boolean isRunning() {
        return running;
    }

    /** While it runs, the volume keys are its own. */
    public boolean handleKey(int keyCode, KeyEvent event) {
        // This is true only while running and only for volume up or down; every other key is left
        // to the caller.
        return running && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
    }
}

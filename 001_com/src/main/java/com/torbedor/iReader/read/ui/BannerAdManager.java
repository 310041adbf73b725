package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.BaseBook;

/**
 * A banner window over the reading page. While it shows, the back key closes it.
 * The reader opens the engine's annotation text in it, at the rect the engine names.
 */
public class BannerAdManager extends PopupWindow {

    private Activity activity;
    private View parent;
    private Rect rect;
    private BannerCallback closeListener;

    public BannerAdManager(Activity activity, BaseBook book, View parent, Rect rect) {
        super(activity);
        this.activity = activity;
        this.parent = parent;
        this.rect = rect;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // The listener is read when the dismiss happens, so one set after construction or cleared
        // by release is honoured.
        super.setOnDismissListener(() -> {
            if (closeListener != null) {
                closeListener.onDismiss();
            }
        });
    }

    public void setCloseListener(BannerCallback listener) {
        closeListener = listener;
    }

    /** Shows the text below the rect, over the parent layout. */
    public void show(String text) {
        // Both are null after release, so a released banner never shows again.
        if (activity == null || parent == null) {
            return;
        }
        TextView view = textView(activity, text);
        view.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClick();
            }
        });
        setContentView(view);
        // Without a rect the banner goes to offset (0, 0) of the parent's window.
        int x = rect != null ? rect.left : 0;
        int y = rect != null ? rect.bottom : 0;
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        // onShow comes after showAtLocation, so the listener sees the banner already up.
        if (closeListener != null) {
            closeListener.onShow();
        }
    }

    /** The text view of the reader's text popups (this one and TaskScheduler's): white on dark grey. */
    static TextView textView(Activity activity, String text) {
        // 12 dp in pixels, truncated: at density 2.0 that is 24 px, and at 1.5 it is 18 px.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // ARGB: alpha E0 (224 of 255) lets the page show faintly through the grey.
        view.setBackgroundColor(0xE0333333);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** The menu runs while it shows. */
    public boolean isRunning() {
        return isShowing();
    }

    /** The menu no longer sits on its mark: it closes. */
    public void pause() {
        dismiss();
    }

    /** Dismisses the menu if it shows and lets go of its views and listener. */
    public void release() {
        if (isShowing()) {
            dismiss();
        }
        // Cleared only after the dismiss above, so the listener still hears onDismiss from
        // release.
        closeListener = null;
        setContentView(null);
        activity = null;
        parent = null;
    }

    /** Moves the shown banner to the given vertical offset. */
    public void updateLayout(int yOffset) {
        if (isShowing()) {
            // -1 keeps the current width and height; x is reset to 0, so only the vertical offset
            // is kept from the caller.
            update(0, yOffset, -1, -1);
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The down event is consumed without closing, so that the matching up reaches handleKeyUp,
        // which dismisses.
        return isShowing() && keyCode == KeyEvent.KEYCODE_BACK;
    }

    /** The back key is consumed on its way down and closes the banner on its way up. */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }
}

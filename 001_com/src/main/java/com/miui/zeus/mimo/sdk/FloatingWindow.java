/*
 * Shows a view as a window added through the current activity's WindowManager, anchored
 * bottom-center, and tells a Listener whether it ended up shown or hidden. Builder collects the
 * view, size, y offset and listener; build creates the window and pushes each value through the
 * static inject methods into private setters, which write into the shared layoutParams. show adds
 * the view only when it is not attached, and hide removes it only when it is. The attached flag
 * decides which listener call fires. The WindowManager is fetched lazily from ActivityTracker and
 * cached after the first non-null lookup.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import mimo_1011.strings.codec.StringDecoder;

public class FloatingWindow {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Stays null until ActivityTracker has an activity; cached after that.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    private Listener listener;

    /**
     * True from a successful addView until a successful removeViewImmediate; stops show and hide
     * from adding or removing twice.
     */
    private boolean attached;

    private FloatingWindow() {
        // Params are created here so that the setSize and setY calls made from build have an
        // object to write into.
        layoutParams = createLayoutParams();
    }

    /**
     * Called from build; this and the other inject methods each forward one Builder value to the
     * matching private setter.
     */
    public static void injectView(FloatingWindow floatingWindow, View view) {
        if (PatchProxy.proxy(new Object[]{floatingWindow, view}, null, changeQuickRedirect, true, 3120, new Class[]{FloatingWindow.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        floatingWindow.setView(view);
    }

    private WindowManager getWindowManager() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3119, new Class[0], WindowManager.class);
        if (result.isSupported) {
            return (WindowManager) result.result;
        }

        // Once cached, the manager from the first activity found is reused on every later call.
        if (windowManager != null) return windowManager;
        Activity activity = ActivityTracker.getInstance().getActivity();
        if (activity != null) {
            windowManager = (WindowManager) activity.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        }
        return windowManager;
    }

    private void notifyShown() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3117, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listener.onShow();
        }
    }

    private void notifyHidden() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3118, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listener.onHide();
        }
    }

    public WindowManager.LayoutParams createLayoutParams() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3116, new Class[0], WindowManager.LayoutParams.class);
        if (result.isSupported) {
            return (WindowManager.LayoutParams) result.result;
        }

        // WRAP_CONTENT in both directions with a translucent pixel format. FLAG_NOT_FOCUSABLE
        // keeps key input with the activity, and FLAG_NOT_TOUCH_MODAL lets touches outside the
        // window reach the windows behind it.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, PixelFormat.TRANSLUCENT);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // With this gravity, layoutParams.y is an offset measured upward from the bottom edge.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3114, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Without a view or a WindowManager nothing is added, and the listener hears onHide, so a
        // failed show still produces a callback.
        if (view == null) {
            notifyHidden();
            return;
        }
        WindowManager windowManager = getWindowManager();
        if (windowManager == null) {
            notifyHidden();
            return;
        }
        if (view != null) view.setVisibility(View.VISIBLE);
        // When already attached, show only makes the view visible again and fires no callback.
        if (!attached) {
            try {
                windowManager.addView(view, layoutParams);
                attached = true;
            } catch (Exception e) {
                // the outcome is reported below from the attached flag
            } finally {
                // The callback is chosen from attached: if addView throws, attached stays false
                // and onHide fires; if it succeeds, onShow fires.
                if (attached) notifyShown();
                else notifyHidden();
            }
        }
    }

    public void hide() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3115, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // hide mirrors show: when it cannot act, it reports onShow, meaning the view is treated as
        // still on screen.
        if (view == null) {
            notifyShown();
            return;
        }
        WindowManager windowManager = getWindowManager();
        if (windowManager == null) {
            notifyShown();
            return;
        }
        if (view != null) view.setVisibility(View.GONE);
        // When not attached, hide only sets the view GONE and fires no callback. If
        // removeViewImmediate throws, attached stays true and onShow is reported.
        if (attached) {
            try {
                windowManager.removeViewImmediate(view);
                attached = false;
            } catch (Exception e) {
                // the outcome is reported below from the attached flag
            } finally {
                if (!attached) notifyHidden();
                else notifyShown();
            }
        }
    }

    public static void injectSize(FloatingWindow floatingWindow, int width, int height) {
        if (PatchProxy.proxy(new Object[]{floatingWindow, new Integer(width), new Integer(height)}, null, changeQuickRedirect, true, 3121, new Class[]{FloatingWindow.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        floatingWindow.setSize(width, height);
    }

    public static void injectListener(FloatingWindow floatingWindow, Listener listener) {
        if (PatchProxy.proxy(new Object[]{floatingWindow, listener}, null, changeQuickRedirect, true, 3123, new Class[]{FloatingWindow.class, Listener.class}, Void.TYPE).isSupported) {
            return;
        }
        floatingWindow.setListener(listener);
    }

    public static void injectY(FloatingWindow floatingWindow, int y) {
        if (PatchProxy.proxy(new Object[]{floatingWindow, new Integer(y)}, null, changeQuickRedirect, true, 3122, new Class[]{FloatingWindow.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        floatingWindow.setY(y);
    }

    private void setView(View view) {
        this.view = view;
    }

    /**
     * Writes into layoutParams; this class hands those params to the WindowManager only in
     * addView.
     */
    private void setSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
    }

    private void setListener(Listener listener) {
        this.listener = listener;
    }

    private void setY(int y) {
        // Example: y = 100 places the window 100 pixels above the bottom edge, because of the
        // BOTTOM gravity.
        layoutParams.y = y;
    }

    public static class Builder {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Without setY, y is 0, so the window sits on the bottom edge. Width and height default to
         * WRAP_CONTENT, matching createLayoutParams.
         */
        private int y;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private View view;
        private Listener listener;

        public Builder() {
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        /**
         * A null view is accepted; the built window then reports onHide on each show.
         */
        public FloatingWindow build() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3124, new Class[0], FloatingWindow.class);
            if (result.isSupported) {
                return (FloatingWindow) result.result;
            }

            FloatingWindow floatingWindow = new FloatingWindow();
            injectView(floatingWindow, view);
            injectSize(floatingWindow, width, height);
            injectY(floatingWindow, y);
            injectListener(floatingWindow, listener);

            return floatingWindow;
        }
    }

    public interface Listener {

        void onShow();

        void onHide();
    }
}

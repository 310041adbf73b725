/*
 * Shows a View as an extra window on the Activity that hosts it, and can remove it again after a
 * delay. Callers build it with newInstance or setView, may adjust setYOffset and setDelayMillis,
 * then call show. show adds the view through the Activity's WindowManager using the prebuilt
 * layout params and, when a delay is set, posts dismiss to the main thread. The attached flag
 * keeps add and remove paired, and the WindowManager is looked up once and cached.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

/**
 * 在 Activity 的窗口上显示一个 View，并可在指定时间后移除
 */
public class FloatWindowHelper {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = StringDecoder.decrypt(new byte[]{}, "");

    /**
     * Built during construction, before any setter runs, so show only overrides width, height and
     * y on this object.
     */
    private final WindowManager.LayoutParams layoutParams = createLayoutParams();
    private WindowManager windowManager;
    private View view;
    private boolean attached;
    private long delayMillis;
    /**
     * The default is 30 dp converted to pixels, for example 90 px at density 3.0. With BOTTOM
     * gravity, y is the distance up from the bottom edge.
     */
    private int yOffset = AndroidUtils.dpToPx(SdkEnvironment.getAppContext(), 30.0F);

    public void setView(@NonNull View view) {
        this.view = view;
    }

    public WindowManager.LayoutParams createLayoutParams() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3254, new Class[0], WindowManager.LayoutParams.class);
        if (result.isSupported) {
            return (WindowManager.LayoutParams) result.result;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Not focusable and not touch-modal, so key focus stays with the Activity window and
        // touches outside the view go to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        // The view sits centered at the bottom; WRAP_CONTENT is the fallback used when the view
        // has no layout params of its own.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3252, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (view == null) {
            MimoLogger.error(TAG, StringDecoder.decrypt(new byte[]{}, ""));
            return;
        }

        // The Activity is found again from the view on every call; a missing or finishing Activity
        // logs an error and leaves the window unchanged.
        Activity activity = ActivityUtils.findActivity(view);
        if (activity == null || ActivityUtils.isActivityFinished(activity)) {
            MimoLogger.error(TAG, StringDecoder.decrypt(new byte[]{}, ""));
            return;
        }

        WindowManager windowManager = getWindowManager(activity);
        if (windowManager == null) {
            MimoLogger.error(TAG, StringDecoder.decrypt(new byte[]{}, ""));
            return;
        }

        // The attached guard stops a second show from adding the same view again. If addView
        // throws, attached stays false, so a later show can try again.
        if (!attached) {
            try {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    layoutParams.width = params.width;
                    layoutParams.height = params.height;
                }

                // yOffset is read only here, so setYOffset takes effect on the next attach.
                layoutParams.y = yOffset;
                windowManager.addView(view, layoutParams);
                attached = true;
            } catch (Exception e) {
                MimoLogger.error(TAG, StringDecoder.decrypt(new byte[]{}, ""), e);
            }
        }

        // The dismissal is posted even when this call did not attach anything. Each show with a
        // positive delay posts its own dismiss; for example, a delay of 3000 runs dismiss on the
        // main thread about three seconds later.
        if (delayMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3256, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    dismiss();
                }
            }, delayMillis);
        }
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Static factory that sets the view and the delay; yOffset keeps its 30 dp default.
     */
    public static FloatWindowHelper newInstance(@NonNull View view, long delayMillis) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view, Long.valueOf(delayMillis)}, null, changeQuickRedirect, true, 3251, new Class[]{View.class, Long.TYPE}, FloatWindowHelper.class);
        if (result.isSupported) {
            return (FloatWindowHelper) result.result;
        }
        FloatWindowHelper helper = new FloatWindowHelper();
        helper.view = view;
        helper.delayMillis = delayMillis;
        return helper;
    }

    public void dismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3253, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (view == null) {
            MimoLogger.error(TAG, StringDecoder.decrypt(new byte[]{}, ""));
            return;
        }

        // If the Activity is gone or finishing by the time dismiss runs, the method logs and
        // returns, leaving attached as it was.
        Activity activity = ActivityUtils.findActivity(view);
        if (activity == null || ActivityUtils.isActivityFinished(activity)) {
            MimoLogger.error(TAG, StringDecoder.decrypt(new byte[]{}, ""));
            return;
        }

        WindowManager windowManager = getWindowManager(activity);
        if (windowManager == null) {
            MimoLogger.error(TAG, StringDecoder.decrypt(new byte[]{}, ""));
            return;
        }

        // Removal happens only after show recorded a successful add; if removeView throws,
        // attached stays true.
        if (attached) {
            try {
                windowManager.removeView(view);
                attached = false;
            } catch (Exception e) {
                MimoLogger.error(TAG, StringDecoder.decrypt(new byte[]{}, ""), e);
            }
        }
    }

    private WindowManager getWindowManager(@NonNull Activity activity) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 3255, new Class[]{Activity.class}, WindowManager.class);
        if (result.isSupported) {
            return (WindowManager) result.result;
        }
        // The WindowManager of the first Activity seen is cached in the field, so later calls
        // return it whatever Activity they are given.
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(StringDecoder.decrypt(new byte[]{}, ""));
        }
        return windowManager;
    }
}

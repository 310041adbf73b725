/*
 * Walks from a view up to the Activity that hosts it and tests whether a context or activity has
 * finished. findActivity unwraps each view's context through its ContextWrapper base contexts,
 * then climbs to the parent view, so a view whose own context is not an Activity can still resolve
 * through an ancestor. isContextFinished treats null as finished and hands activities to
 * isActivityFinished. Each method first asks PatchProxy for a registered replacement and returns
 * that result when one is supported.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewParent;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class ActivityUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static Activity findActivity(View view) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 2559, new Class[]{View.class}, Activity.class);
        if (proxyResult.isSupported) {
            return (Activity) proxyResult.result;
        }
        View target = view;
        while (target != null) {
            Context ctx = target.getContext();
            // The inner loop stops at the first context that is not a wrapper, such as an
            // Application, and the search then moves on to the parent view.
            while (ctx instanceof ContextWrapper) {
                if (ctx instanceof Activity) {
                    return (Activity) ctx;
                }
                ctx = ((ContextWrapper) ctx).getBaseContext();
            }
            // 如果在上面没有找到：如果targe所在的视图没有直接依附上Activity
            // 则可以尝试通过父容器获取"上下文"对象
            ViewParent parent = target.getParent();
            // A parent that is not a View, as at the root of a window, ends the climb.
            target = parent instanceof View ? (View) parent : null;
        }

        // Reached when the view is null or neither it nor any ancestor carries an Activity
        // context.
        return null;
    }

    /**
     * 判断上下文环境是否是finish的
     */
    public static boolean isContextFinished(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 2560, new Class[]{Context.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            return isActivityFinished((Activity) context);
        }

        // Contexts that are not Activities, such as application or service contexts, are never
        // reported as finished.
        return false;
    }

    /**
     * 判断Activity是否是finish的
     */
    public static boolean isActivityFinished(Activity activity) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{activity}, null, changeQuickRedirect, true, 2561, new Class[]{Activity.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        // Both checks count, so an activity that was destroyed without finish() being called is
        // treated as finished too.
        return activity == null ? true : (activity.isFinishing() || activity.isDestroyed());
    }

}

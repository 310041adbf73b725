/*
 * Decides whether a view, or a whole view tree, draws nothing visible. isGroupTransparent first
 * requires the group itself to pass isViewTransparent, then recurses through every non-null child
 * and returns false at the first one that draws something. isViewTransparent treats any view that
 * is not VISIBLE as transparent, and otherwise inspects the text color and the relevant drawable.
 * Only a missing drawable, or a ColorDrawable whose alpha and RGB are all zero, counts as
 * transparent.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public final class ViewUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 判断一个ViewGroup是否透明
     */
    public static boolean isGroupTransparent(@NonNull ViewGroup v) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{v}, null, changeQuickRedirect, true, 2728, new Class[]{ViewGroup.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        // The group's own background is tested first, so an opaque container fails before any
        // child is visited.
        if (!isViewTransparent((View) v)) {
            return false;
        }
        int childCount = v.getChildCount();
        // An empty group passes as soon as its own view check passes.
        if (childCount <= 0) {
            return true;
        }
        for (int i = 0; i < childCount; ++i) {
            View child = v.getChildAt(i);
            // Null children are skipped rather than failing the check.
            if (child != null) {
                if (child instanceof ViewGroup) {
                    if (!isGroupTransparent((ViewGroup) child)) {
                        return false;
                    }
                } else {
                    if (!isViewTransparent(child)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 判断View是否透明
     */
    public static boolean isViewTransparent(@NonNull View v) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{v}, null, changeQuickRedirect, true, 2729, new Class[]{View.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        // INVISIBLE and GONE views both count as transparent, and their subtrees are not inspected
        // further.
        if (v.getVisibility() != View.VISIBLE) {
            return true;
        }
        Drawable drawable = null;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            TextPaint paint = tv.getPaint();
            if (paint != null) {
                int color = paint.getColor();
                int a = Color.alpha(color);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // Any nonzero channel fails the check, even with alpha zero. For example, text
                // color 0x00FF0000 makes the TextView non-transparent; only 0x00000000 passes on
                // to the background check.
                if (a > 0 || r > 0 || g > 0 || b > 0) {
                    return false;
                }
            }
            drawable = tv.getBackground();
        } else if (v instanceof ImageView) {
            ImageView imgv = (ImageView) v;
            // The image set on an ImageView takes priority, and its background is consulted only
            // when no image is set.
            drawable = imgv.getDrawable();
            if (drawable == null) {
                drawable = imgv.getBackground();
            }
        } else {
            drawable = v.getBackground();
        }
        if (drawable == null) {
            return true;
        }
        if (drawable instanceof ColorDrawable) {
            ColorDrawable cd = (ColorDrawable) drawable;
            int realColor = cd.getColor();
            // Alpha is the drawable's own alpha, while RGB come from getColor. A nonzero value in
            // any of the four fails the check.
            int alpha = cd.getAlpha();
            int red = Color.red(realColor);
            int green = Color.green(realColor);
            int blue = Color.blue(realColor);
            if (alpha == 0 && red == 0 && green == 0 && blue == 0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }
}

/*
 * Helpers that look up, inflate and inspect views for the ad SDK, and record on a view a
 * click-area type, a boolean flag or a floating-layer marker as view tags. The WithClickArea find
 * variants and every inflate variant first do a plain lookup or inflation, then tag the result
 * through setClickAreaType only when both the view and the type are non-null. getClickAreaType and
 * isDownloadButton read that tag back, readBooleanTag reads what setFlagTag writes, and
 * isFloatingLayer checks what markFloatingLayer writes. Each method except isDownloadButton first
 * offers the call to PatchProxy.proxy and returns the proxy's result instead when it reports
 * isSupported.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import mimo_1011.strings.codec.StringDecoder;

/**
 * Holds no state apart from the patch hook below; every method is static, so callers never need an
 * instance.
 */
public class ClickAreaHelper {
    /**
     * Patch hook handed to the PatchProxy.proxy check that opens each method here other than
     * isDownloadButton; the numeric argument beside it differs per method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * @param activity Activity
     * @param id       viewId
     * @return 获取View
     */
    public static <T extends View> T findView(@NonNull Activity activity, @IdRes int id) {
        // If PatchProxy reports a replacement for this call, its result is returned and the lookup
        // below is skipped; the same early return opens the other methods.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{activity, new Integer(id)}, null, changeQuickRedirect, true, 2746, new Class[]{Activity.class, Integer.TYPE}, View.class);
        if (proxyResult.isSupported) {
            return (T) proxyResult.result;
        }
        // Activity.findViewById returns null when no view with this id is in the content
        // hierarchy, so callers must check; the unchecked cast to T fails with ClassCastException
        // at the caller's assignment if the found view has another type.
        return (T) activity.findViewById(id);
    }


    /**
     * Reads the flag stored by setFlagTag: the tag key is resolved through ResourceUtil from a
     * decoded name built by the same calls setFlagTag uses, and the value is parsed from its
     * string form.
     */
    public static <T extends View> boolean readBooleanTag(@Nullable T view) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 2753, new Class[]{View.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        // A null view, a missing tag or a tag that is not a String all yield false.
        if (view == null) {
            return false;
        }
        Object tag = view.getTag(ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")));
        if (tag instanceof String) {
            try {
                // Boolean.parseBoolean gives true only for the text "true" in any letter case, so
                // "TRUE" reads as true and "yes" as false.
                return Boolean.parseBoolean((String) tag);
            } catch (Exception e10) {
                return false;
            }
        }
        return false;
    }

    /**
     * Tells whether markFloatingLayer has tagged this view: the tag under
     * Res.mimo_floating_layer_tag must equal a decoded marker string built by the same call
     * markFloatingLayer stores.
     */
    public static boolean isFloatingLayer(View view) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 2755, new Class[]{View.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        if (view == null) {
            return false;
        }
        try {
            Object tag = view.getTag(com.miui.zeus.mimo.sdk.Res.mimo_floating_layer_tag);
            // equals is called on the decoded string rather than on the tag, so a view with no tag
            // at this key compares against null and gives false instead of throwing.
            return StringDecoder.decode(new byte[]{}, "").equals(tag);
        } catch (Exception e10) {
            // Any exception from the tag read is logged at debug level with its message and
            // treated as not a floating layer.
            MimoLogger.debug(StringDecoder.decode(new byte[]{}, ""), e10.getMessage());
            return false;
        }
    }

    /**
     * Marks a view so that isFloatingLayer returns true for it; a null view is ignored.
     */
    public static void markFloatingLayer(View view) {
        if (PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 2754, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        if (view == null) {
            return;
        }
        view.setTag(com.miui.zeus.mimo.sdk.Res.mimo_floating_layer_tag, StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * @param activity Activity
     * @param id       viewId
     * @param type     ClickAreaType
     * @return 获取View || null
     */
    public static <T extends View> T findViewWithClickArea(@NonNull Activity activity, @IdRes int id, ClickAreaType type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{activity, new Integer(id), type}, null, changeQuickRedirect, true, 2747, new Class[]{Activity.class, Integer.TYPE, ClickAreaType.class}, View.class);
        if (proxyResult.isSupported) {
            return (T) proxyResult.result;
        }
        // Tagging happens only after the lookup succeeds, so a missing id returns null with
        // nothing written, and a null type leaves any earlier tag on the view untouched.
        View view = findView(activity, id);
        if (view != null && type != null) {
            setClickAreaType(view, type);
        }
        return (T) view;
    }

    /**
     * @param viewItem View
     * @param id       viewId
     * @return 获取View
     */
    public static <T extends View> T findChildView(@NonNull View viewItem, @IdRes int id) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewItem, new Integer(id)}, null, changeQuickRedirect, true, 2748, new Class[]{View.class, Integer.TYPE}, View.class);
        if (proxyResult.isSupported) {
            return (T) proxyResult.result;
        }
        // View.findViewById searches viewItem itself and all its descendants, and returns null
        // when the id is absent.
        return (T) viewItem.findViewById(id);
    }

    /**
     * @param viewItem View
     * @param id       viewId
     * @return 获取View || null
     */
    public static <T extends View> T findChildViewWithClickArea(@NonNull View viewItem, @IdRes int id, ClickAreaType type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewItem, new Integer(id), type}, null, changeQuickRedirect, true, 2749, new Class[]{View.class, Integer.TYPE, ClickAreaType.class}, View.class);
        if (proxyResult.isSupported) {
            return (T) proxyResult.result;
        }
        // Same tag-after-lookup order as findViewWithClickArea, but scoped to viewItem's subtree
        // instead of the whole activity.
        View view = findChildView(viewItem, id);
        if (view != null && type != null) {
            setClickAreaType(view, type);
        }
        return (T) view;
    }

    /**
     * 设置View的点击区域
     */
    public static <T extends View> void setClickAreaType(@Nullable T view, @Nullable ClickAreaType type) {
        if (PatchProxy.proxy(new Object[]{view, type}, null, changeQuickRedirect, true, 2750, new Class[]{View.class, ClickAreaType.class}, Void.TYPE).isSupported) {
            return;
        }
        // Both arguments must be non-null for anything to be written; the stored value is the
        // type's getTag() string, which getClickAreaType later maps back to a type.
        if (view == null || type == null) {
            return;
        }
        view.setTag(ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")), type.getTag());
    }

    /**
     * 获取View中点击区域类型 返回类型(键值)
     */
    public static <T extends View> ClickAreaType getClickAreaType(@Nullable T view) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 2751, new Class[]{View.class}, ClickAreaType.class);
        if (proxyResult.isSupported) {
            return (ClickAreaType) proxyResult.result;
        }
        if (view == null) {
            return null;
        }
        // The key is built by the same decode and lookup calls as in setClickAreaType, so this
        // reads what that method stored; an absent or non-String tag gives null, otherwise
        // ClickAreaType.typeOf maps the string.
        Object tag = view.getTag(ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")));
        if (tag instanceof String) {
            return ClickAreaType.typeOf((String) tag);
        }
        return null;
    }

    /**
     * 设置TAG标记
     *
     * @param view View
     * @param flag 是否标记
     */
    public static <T extends View> void setFlagTag(@NonNull T view, boolean flag) {
        if (PatchProxy.proxy(new Object[]{view, new Byte(flag ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 2752, new Class[]{View.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Stores the flag as the text "true" or "false" so readBooleanTag can parse it back; view
        // must be non-null because, unlike the other setters here, there is no null check before
        // setTag.
        view.setTag(ResourceUtil.getResourceIdByKey(StringDecoder.decode(new byte[]{}, "")), String.valueOf(flag));
    }

    /**
     * 视图区域至少X%进入就有效
     *
     * @param view      View
     * @param threshold 可见高度所占比例
     * @return 结果
     */
    public static boolean isVisibleEnough(View view, double threshold) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view, new Double(threshold)}, null, changeQuickRedirect, true, 2756, new Class[]{View.class, Double.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        if (view == null) {
            return false;
        }
        // isShown requires the view and all its ancestors to be VISIBLE; getGlobalVisibleRect then
        // fills the on-screen clipped bounds and returns false when no part of the view is
        // visible.
        if (!view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        boolean isVisible = view.getGlobalVisibleRect(rect);
        if (!isVisible) {
            return false;
        }
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // Measured size is taken as the full size, so a view that has not been measured yet has 0
        // and is reported as not visible enough.
        if (height <= 0 || width <= 0) {
            return false;
        }
        // visibleWidth holds the visible rect's height, compared with threshold as a fraction of
        // the measured height: for height 200 and threshold 0.5, a visible rect from top 50 to
        // bottom 180 gives 130, which is at least 100, so the result is true; only the vertical
        // extent is tested.
        int visibleWidth = rect.bottom - rect.top;
        if (visibleWidth >= height * threshold) {
            return true;
        }
        return false;
    }

    /**
     * 等于View view = LayoutInflater.from(viewGroup.getContext()).inflate(resId, viewGroup, false);
     *
     * @param viewGroup ViewGroup
     * @param resId     layout resId
     * @return view
     */
    public static View inflateView(ViewGroup viewGroup, int resId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewGroup, new Integer(resId)}, null, changeQuickRedirect, true, 2757, new Class[]{ViewGroup.class, Integer.TYPE}, View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        } else {
            // Delegates with attachToRoot false and no type, so the result is the inflated layout,
            // given LayoutParams from viewGroup but not added to it.
            return inflateViewAttachedWithClickArea(viewGroup, resId, false, null);
        }
    }

    /**
     * 等于View view = LayoutInflater.from(viewGroup.getContext()).inflate(resId, viewGroup, false);
     * 带View点击类型
     *
     * @param viewGroup ViewGroup
     * @param resId     layout resId
     * @param type      view click type
     * @return view
     */
    public static View inflateViewWithClickArea(ViewGroup viewGroup, int resId, ClickAreaType type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewGroup, new Integer(resId), type}, null, changeQuickRedirect, true, 2758, new Class[]{ViewGroup.class, Integer.TYPE, ClickAreaType.class}, View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        }
        return inflateViewAttachedWithClickArea(viewGroup, resId, false, type);
    }

    /**
     * 等于View view = LayoutInflater.from(viewGroup.getContext()).inflate(resId, viewGroup, attachToRoot);
     *
     * @param viewGroup    ViewGroup
     * @param resId        layout resId
     * @param attachToRoot attach
     * @return view
     */
    public static View inflateViewAttached(ViewGroup viewGroup, int resId, boolean attachToRoot) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewGroup, new Integer(resId), new Byte(attachToRoot ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 2759, new Class[]{ViewGroup.class, Integer.TYPE, Boolean.TYPE}, View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        }
        // With attachToRoot true, LayoutInflater adds the layout and returns viewGroup itself
        // rather than the inflated root, so callers then receive the parent.
        return inflateViewAttachedWithClickArea(viewGroup, resId, attachToRoot, null);
    }

    /**
     * 等于View view = LayoutInflater.from(viewGroup.getContext()).inflate(resId, viewGroup, attachToRoot);
     * 带View点击类型
     *
     * @param viewGroup    ViewGroup
     * @param resId        layout resId
     * @param attachToRoot attach
     * @param type         view点击类型
     * @return view
     */
    public static View inflateViewAttachedWithClickArea(ViewGroup viewGroup, int resId, boolean attachToRoot, ClickAreaType type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewGroup, new Integer(resId), new Byte(attachToRoot ? (byte) 1 : (byte) 0), type}, null, changeQuickRedirect, true, 2760, new Class[]{ViewGroup.class, Integer.TYPE, Boolean.TYPE, ClickAreaType.class}, View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        }
        // viewGroup must be non-null because its Context drives inflation; when attachToRoot is
        // true the returned view is viewGroup, so the click-area tag below lands on the parent,
        // not on the inflated root.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(resId, viewGroup, attachToRoot);
        if (view != null && type != null) {
            setClickAreaType(view, type);
        }
        return view;
    }

    /**
     * 等于View view = LayoutInflater.from(context).inflate(resId, null);
     *
     * @param context Context
     * @param resId   layout resId
     * @return view
     */
    public static View inflateContextView(Context context, int resId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, new Integer(resId)}, null, changeQuickRedirect, true, 2761, new Class[]{Context.class, Integer.TYPE}, View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        } else {
            // A null parent means the root's XML layout params are not applied and the inflated
            // view is returned detached.
            return inflateContextViewIntoWithClickArea(context, resId, null, null);
        }
    }

    /**
     * 等于View view = LayoutInflater.from(context).inflate(resId, null);
     * 带View点击类型
     *
     * @param context Context
     * @param resId   layout resId
     * @param type    view点击类型
     * @return view
     */
    public static View inflateContextViewWithClickArea(Context context, int resId, ClickAreaType type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, new Integer(resId), type}, null, changeQuickRedirect, true, 2762, new Class[]{Context.class, Integer.TYPE, ClickAreaType.class}, View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        }
        return inflateContextViewIntoWithClickArea(context, resId, null, type);
    }

    /**
     * 等于View view = LayoutInflater.from(context).inflate(resId, viewGroup);
     *
     * @param context   Context
     * @param resId     layout resId
     * @param viewGroup ViewGroup
     * @return view
     */
    public static View inflateContextViewInto(Context context, int resId, ViewGroup viewGroup) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, new Integer(resId), viewGroup}, null, changeQuickRedirect, true, 2763, new Class[]{Context.class, Integer.TYPE, ViewGroup.class}, View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        } else {
            return inflateContextViewIntoWithClickArea(context, resId, viewGroup, null);
        }
    }

    /**
     * 等于View view = LayoutInflater.from(context).inflate(resId, viewGroup);
     * 带View点击类型
     *
     * @param context   Context
     * @param resId     layout resId
     * @param viewGroup ViewGroup
     * @param type      view点击类型
     * @return view
     */
    public static View inflateContextViewIntoWithClickArea(Context context, int resId, ViewGroup viewGroup, ClickAreaType type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, new Integer(resId), viewGroup, type}, null, changeQuickRedirect, true, 2764, new Class[]{Context.class, Integer.TYPE, ViewGroup.class, ClickAreaType.class}, View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        }
        // With a non-null viewGroup this inflate overload attaches the layout and returns
        // viewGroup, so both the returned and the tagged view are the parent; with null it returns
        // the detached inflated root.
        View view = LayoutInflater.from(context).inflate(resId, viewGroup);
        if (view != null && type != null) {
            setClickAreaType(view, type);
        }
        return view;
    }


    /**
     * Whether the view is the ad's download (action) button.
     */
    public static boolean isDownloadButton(View view) {
        // Has no patch check; a null or untagged view makes getClickAreaType return null, which
        // gives false here.
        return getClickAreaType(view) == ClickAreaType.TYPE_CPM_BUTTON;
    }
}

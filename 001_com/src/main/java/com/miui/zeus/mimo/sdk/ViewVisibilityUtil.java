/*
 * Static visibility checks for views: how much of a view's area is on screen, and whether siblings
 * drawn after it, or after any of its ancestors, cover it. The boolean checks rely on
 * isAreaVisible for the on-screen part and on isOverlapAboveRatio for covering siblings. The float
 * measure getVisibleRatio relies on getCoveredRatio and getOverlapRatio. Each method first offers
 * the call to PatchProxy and returns its boxed result when the proxy reports the call as
 * supported.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class ViewVisibilityUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * visiblePercent is the minimum fraction of the view's area that must be on screen;
     * isAreaVisible allocates a scratch rect.
     */
    public static boolean isMostlyVisible(View view, @FloatRange(from=0.0d, to=1.0d) float visiblePercent) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view, new Float(visiblePercent)}, null, changeQuickRedirect, true, 2736, new Class[]{View.class, Float.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        return isAreaVisible(view, null, visiblePercent);
    }

    /**
     * The strictest check: the view must be fully on screen, and no later-drawn visible sibling at
     * any ancestor level may overlap it at all.
     */
    public static boolean isVisibleOnScreen(View view) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 2738, new Class[]{View.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        return isVisibleAboveParent(view, null);
    }

    /**
     * A given rect is overwritten with the view's global visible rect so callers can reuse it.
     * coveredPercent is the threshold the visible fraction must reach.
     */
    public static boolean isAreaVisible(View view, Rect rect, @FloatRange(from=0.0d, to=1.0d) float coveredPercent) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view, rect, new Float(coveredPercent)}, null, changeQuickRedirect, true, 2737, new Class[]{View.class, Rect.class, Float.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        if (view == null || !view.isShown()) {
            return false;
        }
        if (rect == null) {
            rect = new Rect();
        }
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // The visible fraction is height share times width share: a 200×100 view showing a 200×50
        // rect gives 0.5 × 1.0 = 0.5, which passes a 0.5 threshold.
        float visiblePercent = ((float) rect.height()) / ((float) view.getHeight());
        return visiblePercent * (((float) rect.width()) / ((float) view.getWidth())) >= coveredPercent;
    }

    public static boolean isVisibleAboveParent(View targetView, Class<?> parentClass) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{targetView, parentClass}, null, changeQuickRedirect, true, 2739, new Class[]{View.class, Class.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        return isVisibleAboveParentRatio(targetView, parentClass, 0.0f);
    }

    /**
     * ratio is the tolerated covered fraction: at least 1 − ratio of the view must be visible, and
     * no later sibling may cover more than ratio of it. The walk returns true at the first
     * ancestor that is an instance of parentClass, or when it reaches a parent that is not a
     * ViewGroup.
     */
    public static boolean isVisibleAboveParentRatio(View targetView, Class<?> parentClass, @FloatRange(from=0.0d, to=1.0d) float ratio) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{targetView, parentClass, new Float(ratio)}, null, changeQuickRedirect, true, 2740, new Class[]{View.class, Class.class, Float.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        Rect targetRect = new Rect();
        if (!isAreaVisible(targetView, targetRect, 1.0f - ratio)) {
            return false;
        }
        Rect siblingRect = new Rect();
        ViewGroup parent = null;
        int index = 0;
        View child = targetView;
        while (child != null) {
            if (!(child.getParent() instanceof ViewGroup)) {
                break;
            }
            parent = (ViewGroup) child.getParent();
            index = parent.indexOfChild(child);
            // A view missing from its parent's child list counts as not visible.
            if (index < 0) {
                return false;
            }
            // Only siblings drawn after the child can cover it
            int nextIndex = index + 1;
            while (true) {
                int siblingIndex = nextIndex;
                if (siblingIndex >= parent.getChildCount()) {
                    break;
                }
                View sibling = parent.getChildAt(siblingIndex);
                // Visibility 0 is View.VISIBLE, so hidden, gone or off-screen siblings are
                // skipped.
                if (sibling.getVisibility() == 0 && sibling.getGlobalVisibleRect(siblingRect) && isOverlapAboveRatio(targetRect, siblingRect, ratio)) {
                    return false;
                }
                nextIndex = siblingIndex + 1;
            }
            if (parentClass == null || !parentClass.isInstance(parent)) {
                child = parent;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * True when the intersection area is more than ratio of rect1's area. Target (0,0,100,100) and
     * sibling (50,0,150,100) overlap 50×100 = 5000 of 10000, so 0.5 > 0.4 gives true.
     * Rect.intersects needs a positive overlap, so rects that only touch at an edge give false.
     */
    private static boolean isOverlapAboveRatio(Rect rect1, Rect rect2, @FloatRange(from=0.0d, to=1.0d) float ratio) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{rect1, rect2, new Float(ratio)}, null, changeQuickRedirect, true, 2741, new Class[]{Rect.class, Rect.class, Float.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        if (rect1 == null || rect2 == null || !Rect.intersects(rect1, rect2)) {
            return false;
        }
        float targetArea = (float) (rect1.width() * rect1.height());
        return (((float) (Math.min(rect1.right, rect2.right) - Math.max(rect1.left, rect2.left))) * ((float) (Math.min(rect1.bottom, rect2.bottom) - Math.max(rect1.top, rect2.top)))) / targetArea > ratio;
    }

    /**
     * Returns visible area over full area, or 0 for a null or fully off-screen view. With
     * excludeOverlapping the result is capped by the uncovered share: a fully visible view that a
     * sibling covers by 30% gives min(1.0, 0.7) = 0.7.
     */
    public static float getVisibleRatio(View view, boolean excludeOverlapping) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view, new Byte(excludeOverlapping ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 2742, new Class[]{View.class, Boolean.TYPE}, Float.TYPE);
        if (proxyResult.isSupported) {
            return ((Float) proxyResult.result).floatValue();
        } else if (view == null) {
            return 0.0f;
        } else {
            Rect visibleRect = new Rect();
            if (!view.getGlobalVisibleRect(visibleRect)) {
                return 0.0f;
            }
            float visiblePercent = (visibleRect.height() * visibleRect.width() * 1.0f) / ((float) (view.getHeight() * view.getWidth()));
            if (excludeOverlapping) {
                visiblePercent = Math.min(visiblePercent, 1.0f - getCoveredRatio(view, visibleRect));
            }
            return visiblePercent;
        }
    }

    /**
     * Returns the overlap ratio of the first later-drawn visible sibling that overlaps the target,
     * checking the view's level and then each ancestor's in turn; it does not add up several
     * coverings. Views that isExcludedView reports are ignored, and a view missing from its parent
     * gives 0.
     */
    public static float getCoveredRatio(@NonNull View targetView, @NonNull Rect targetRect) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{targetView, targetRect}, null, changeQuickRedirect, true, 2743, new Class[]{View.class, Rect.class}, Float.TYPE);
        if (proxyResult.isSupported) {
            return ((Float) proxyResult.result).floatValue();
        }
        View view = targetView;
        Rect siblingRect = new Rect();
        int depth = 0;
        // Looks at most five ancestor levels up
        while (view.getParent() instanceof ViewGroup) {
            // Depths 0 to 4 are scanned, which covers the siblings of the view and of its first
            // four ancestors. Reaching 5 gives 0 even if more parents remain.
            if (depth >= 5) {
                return 0.0f;
            }
            ViewGroup parent = (ViewGroup) view.getParent();
            int targetIndex = parent.indexOfChild(view);
            if (targetIndex >= 0) {
                int siblingIndex = targetIndex + 1;
                while (siblingIndex < parent.getChildCount()) {
                    View sibling = parent.getChildAt(siblingIndex);
                    if (sibling.getVisibility() == 0 && !isExcludedView(sibling)) {
                        boolean isVisible = sibling.getGlobalVisibleRect(siblingRect);
                        float ratio = getOverlapRatio(targetRect, siblingRect);
                        if (isVisible && ratio > 0.0f) {
                            return ratio;
                        }
                    }
                    siblingIndex++;
                }
                view = parent;
                depth++;
            } else {
                return 0.0f;
            }
        }
        return 0.0f;
    }

    /**
     * This is the same intersection-over-target measure as isOverlapAboveRatio, clamped to 0 to 1,
     * and 0 for null or non-intersecting rects. A sibling covering a 25×100 strip of a 100×100
     * target gives 0.25.
     */
    private static float getOverlapRatio(Rect targetRect, Rect siblingRect) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{targetRect, siblingRect}, null, changeQuickRedirect, true, 2744, new Class[]{Rect.class, Rect.class}, Float.TYPE);
        if (proxyResult.isSupported) {
            return ((Float) proxyResult.result).floatValue();
        }
        if (targetRect == null || siblingRect == null || !Rect.intersects(targetRect, siblingRect)) {
            return 0.0f;
        }
        float targetArea = (float) (targetRect.width() * targetRect.height());
        return Math.min(Math.max((((float) (Math.min(targetRect.right, siblingRect.right) - Math.max(targetRect.left, siblingRect.left))) * ((float) (Math.min(targetRect.bottom, siblingRect.bottom) - Math.max(targetRect.top, siblingRect.top)))) / targetArea, 0.0f), 1.0f);
    }

    /**
     * Views that ClickAreaHelper.isFloatingLayer accepts never count as covering the target.
     */
    private static boolean isExcludedView(View view) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 2745, new Class[]{View.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        return ClickAreaHelper.isFloatingLayer(view);
    }
}

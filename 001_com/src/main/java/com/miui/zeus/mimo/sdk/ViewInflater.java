/*
 * Helpers for placing dynamically built views. One creates a view from a DynamicViewSpec and gives
 * it edge-based DynamicLayout params; the other reports a view's measured bounds in window
 * coordinates, shifted by the given offsets. Both first defer to PatchProxy.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 用于动态加载View
 */
public class ViewInflater {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 创建一个新的view，并增加LayoutParams的属性
     *
     * @param parent     父view
     * @param dataSource 动态加载的数据
     * @return 新创建的view
     */
    public static View createLayoutParamsView(ViewGroup parent, DynamicViewSpec dataSource) {
        PatchProxyResult _result = PatchProxy.proxy(new Object[]{parent, dataSource}, null, changeQuickRedirect, true, 3351, new Class[]{ViewGroup.class, DynamicViewSpec.class}, View.class);
        if (_result.isSupported) {
            return (View) _result.result;
        }
        // dataSource must be non-null. Its four edges are copied onto WRAP_CONTENT params, so the
        // edges travel with the view.
        View view = dataSource.createView(parent);
        DynamicLayout.LayoutParams lp = new DynamicLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.right = dataSource.getRight();
        lp.bottom = dataSource.getBottom();
        lp.left = dataSource.getLeft();
        lp.top = dataSource.getTop();
        view.setLayoutParams(lp);
        return view;
    }

    public static Rect getViewRectInWindow(View view, int parentW, int parentH) {
        PatchProxyResult _result = PatchProxy.proxy(new Object[]{view, Integer.valueOf(parentW), Integer.valueOf(parentH)}, null, changeQuickRedirect, true, 3352, new Class[]{View.class, Integer.TYPE, Integer.TYPE}, Rect.class);
        if (_result.isSupported) {
            return (Rect) _result.result;
        }
        int[] location = new int[2];
        // Uses the measured size, so the view should already have been measured; before that the
        // rect has zero size at the view's window position.
        view.getLocationInWindow(location);
        Rect rect = new Rect();
        rect.set(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
        // Example: location (100,200), size 50x40, parentW 30 and parentH 60 give
        // (100,200,150,240), which becomes (70,140,120,180) after the offset.
        rect.offset(-parentW, -parentH);
        return rect;
    }

}

/*
 * Handles a tap on the comic menu's delete entry. It dismisses the popup, then passes the comic to
 * the holder's ItemActionListener.onDelete if one is set. Otherwise the tap only closes the menu.
 */
package com.torbedor.iReader.batch.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

/**
 * 漫画菜单-删除条目项点击事件监听器
 */
class CartoonMenuDeleteListener implements View.OnClickListener {

    final CartoonMenuClickListener clickListener;
    final PopupWindow window;

    CartoonMenuDeleteListener(CartoonMenuClickListener cartoonMenuClickListener, PopupWindow window) {
        this.clickListener = cartoonMenuClickListener;
        this.window = window;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        window.dismiss();
        if (clickListener.itemHolder.itemListener != null) {
            clickListener.itemHolder.itemListener.onDelete(clickListener.paints);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

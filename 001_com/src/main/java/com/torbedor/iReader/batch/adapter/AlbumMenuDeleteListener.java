/*
 * Handles a tap on the album menu's delete entry. It closes the popup first, then passes the album
 * to the holder's ItemActionListener.onDelete when one is set. With no listener set, the tap only
 * dismisses the menu.
 */
package com.torbedor.iReader.batch.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

/**
 * 朗读段落市场书籍菜单-删除条目项点击事件监听器
 */
class AlbumMenuDeleteListener implements View.OnClickListener{

    final AlbumMenuClickListener clickListener;
    final PopupWindow window;

    AlbumMenuDeleteListener(AlbumMenuClickListener albumMenuClickListener, PopupWindow window) {
        this.clickListener = albumMenuClickListener;
        this.window = window;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        window.dismiss();
        if (clickListener.itemHolder.itemListener != null) {
            clickListener.itemHolder.itemListener.onDelete(clickListener.album);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

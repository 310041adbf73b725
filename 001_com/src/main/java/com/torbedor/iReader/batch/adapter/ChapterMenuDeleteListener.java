/*
 * Handles a tap on the chapter menu's delete entry. It dismisses the popup, then passes the
 * chapter to the holder's ItemActionListener.onDelete if one is set. Otherwise the tap only closes
 * the menu.
 */
package com.torbedor.iReader.batch.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

/**
 * 朗读章节菜单-删除条目项点击事件监听器
 */
class ChapterMenuDeleteListener implements View.OnClickListener {

    final ChapterMenuClickListener clickListener;
    final PopupWindow window;

    ChapterMenuDeleteListener(ChapterMenuClickListener chapterMenuClickListener, PopupWindow window) {
        this.clickListener = chapterMenuClickListener;
        this.window = window;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        window.dismiss();
        if (clickListener.itemHolder.itemListener != null) {
            clickListener.itemHolder.itemListener.onDelete(clickListener.chapter);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

/*
 * Shows the chapter row's one-entry delete menu in a popup anchored to the menu button. Each click
 * inflates a fresh menu view and styles it for night or day mode. It then hands the popup and this
 * listener to ChapterMenuDeleteListener, which reads itemHolder and chapter back from these
 * fields.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ColorUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * 朗读章节菜单点击事件监听器
 * 菜单显示条目:
 * 1.删除
 */
class ChapterMenuClickListener implements View.OnClickListener {

    /**
     * itemHolder gives the context and itemListener, holder gives the anchor button, and chapter
     * is the item passed to onDelete.
     */
    final ChapterItemHolder itemHolder;
    final DownloadItemHolder holder;
    final ChapterBean chapter;

    ChapterMenuClickListener(ChapterItemHolder chapterItemHolder, DownloadItemHolder holder, final ChapterBean chapter) {
        this.itemHolder = chapterItemHolder;
        this.holder = holder;
        this.chapter = chapter;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        View menuView = ((LayoutInflater) itemHolder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.download_op_menu, null);
        TextView deleteView = (TextView) menuView.findViewById(R.id.menu_delete);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            deleteView.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
        } else {
            deleteView.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
        }
        // The base text colour is the content colour at 0.65 alpha, and the 0.5 and 0.3 variants
        // are derived from that result.
        int colorStateListColor = ColorUtil.withAlpha(itemHolder.context.getResources().getColor(R.color.colorContent), 0.65f);
        deleteView.setTextColor(Util.createColorStateList(colorStateListColor, ColorUtil.withAlpha(colorStateListColor, 0.5f),
                ColorUtil.withAlpha(colorStateListColor, 0.3f)));
        // The popup is focusable and closes on outside touch. The empty BitmapDrawable background
        // is what lets outside touches dismiss it on older platform versions.
        PopupWindow window = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Both offsets are minus menuLineHeight, moving the popup left and up from the button.
        // Album type 27 uses the same pair, while comics are raised by menuItemWidth instead.
        window.showAsDropDown(holder.menuButton, -DownloadItemHolder.menuLineHeight, -DownloadItemHolder.menuLineHeight);
        deleteView.setOnClickListener(new ChapterMenuDeleteListener(this, window));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

/*
 * Shows a one-entry delete menu for a voice album as a popup anchored to the row's menu button.
 * Each click inflates a fresh menu view and styles the delete entry for night or day mode. It then
 * positions the popup by album type and hands the popup and this listener to an
 * AlbumMenuDeleteListener. That listener reads itemHolder and album back from these fields.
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
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ColorUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 朗读段落市场书籍菜单点击事件监听器
 * 菜单显示条目:
 * 1.删除
 */
class AlbumMenuClickListener implements View.OnClickListener{

    /**
     * itemHolder supplies the context and itemListener, album is the item passed to onDelete, and
     * holder is the bound row whose menuButton anchors the popup.
     */
    final AlbumItemHolder itemHolder;
    final VoiceAlbumInfo album;
    final DownloadItemHolder holder;

    AlbumMenuClickListener(AlbumItemHolder albumItemHolder, VoiceAlbumInfo album, DownloadItemHolder holder) {
        this.itemHolder = albumItemHolder;
        this.album = album;
        this.holder = holder;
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
        // The text colour is the content colour at 0.65 alpha, and two further variants at 0.5 and
        // 0.3 are derived from that result for the colour state list.
        int colorStateListColor = ColorUtil.withAlpha(itemHolder.context.getResources().getColor(R.color.colorContent), 0.65f);
        deleteView.setTextColor(Util.createColorStateList(colorStateListColor, ColorUtil.withAlpha(colorStateListColor, 0.5f),
                ColorUtil.withAlpha(colorStateListColor, 0.3f)));
        // The popup is focusable, so it takes input while open. Outside touches dismiss it, but on
        // older platform versions this only works once a background drawable is set, hence the
        // empty BitmapDrawable.
        final PopupWindow window = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        // vertical offset of the popup depends on the album type
        int y = -DownloadItemHolder.menuLineHeight;
        // Type 26 lifts the popup by menuItemWidth instead of menuLineHeight. Type 27 and any
        // other type keep the menuLineHeight default.
        if (26 == album.getType()) {
            y = -DownloadItemHolder.menuItemWidth;
        } else if (27 == album.getType()) {
            y = -DownloadItemHolder.menuLineHeight;
        }
        // The x offset is minus menuLineHeight, moving the popup left of the button's lower-left
        // corner.
        window.showAsDropDown(holder.menuButton, -DownloadItemHolder.menuLineHeight, y);
        deleteView.setOnClickListener(new AlbumMenuDeleteListener(this, window));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

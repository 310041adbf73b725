/*
 * Shows the comic row's one-entry delete menu in a popup anchored to the menu button. Each click
 * inflates and styles a fresh menu view for night or day mode. It then hands the popup and this
 * listener to a CartoonMenuDeleteListener, which reads itemHolder and paints back from these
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
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ColorUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 漫画菜单点击事件监听器
 * 菜单显示条目:
 * 1.删除
 */
class CartoonMenuClickListener implements View.OnClickListener {

    /**
     * itemHolder gives the context and itemListener, holder gives the anchor menuButton, and
     * paints is the comic passed to onDelete.
     */
    final CartoonItemHolder itemHolder;
    final DownloadItemHolder holder;
    final ParserPaints paints;

    CartoonMenuClickListener(CartoonItemHolder cartoonItemHolder, DownloadItemHolder holder, final ParserPaints paints) {
        this.itemHolder = cartoonItemHolder;
        this.holder = holder;
        this.paints = paints;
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
        // The popup moves left by menuLineHeight and up by menuItemWidth, the same pair used for
        // album type 26.
        window.showAsDropDown(holder.menuButton, -DownloadItemHolder.menuLineHeight, -DownloadItemHolder.menuItemWidth);
        deleteView.setOnClickListener(new CartoonMenuDeleteListener(this, window));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

/*
 * Opens a popup menu holding a delete entry for one CartoonPaint, anchored on the row's menu
 * button. Each click inflates a fresh popup, styles it for the current night or day setting, and
 * attaches a DeleteClickListener that reaches the binder and paint through this listener's fields.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ColorUtil;
import com.torbedor.iReader.tools.Util;

class PaintMenuClickListener implements View.OnClickListener {

    final CartoonPaintViewBinder binder;
    final DownloadItemHolder holder;
    final CartoonPaint paint;

    PaintMenuClickListener(CartoonPaintViewBinder binder, DownloadItemHolder holder, CartoonPaint paint) {
        this.binder = binder;
        this.holder = holder;
        this.paint = paint;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        LayoutInflater inflater = (LayoutInflater) binder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.download_op_menu, null);
        TextView deleteView = popupView.findViewById(R.id.menu_delete);
        // The night flag is read on every click, so each popup matches the theme in effect when it
        // opens.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            deleteView.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
        } else {
            deleteView.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
        }
        // The base text color is colorContent passed through applyAlpha with 0.65, and the other
        // two colors of the state list are that base passed through applyAlpha again with 0.5 and
        // 0.3.
        int color = ColorUtil.applyAlpha(binder.context.getResources().getColor(R.color.colorContent), 0.65f);
        deleteView.setTextColor(Util.createColorStateList(color, ColorUtil.applyAlpha(color, 0.5f), ColorUtil.applyAlpha(color, 0.3f)));

        // The popup is focusable, and with the outside-touchable flag and a background drawable
        // set, touches outside it can dismiss it.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Negative offsets move the popup left and up by menuLineHeight from the button's
        // lower-left corner, so it overlaps the button.
        popupWindow.showAsDropDown(holder.menuButton, -DownloadItemHolder.menuLineHeight, -DownloadItemHolder.menuLineHeight);

        deleteView.setOnClickListener(new DeleteClickListener(this, popupWindow));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

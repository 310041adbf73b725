package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/**
 * A bottom menu of items (icon over name) in rows of {@link #setCol(int)} cells; a tap goes to
 * the {@link IWindowMenu} and closes the menu.
 */
public class WindowMenu extends WindowBase {

    private ArrayList<MenuItem> mMenus = new ArrayList<>();
    private int mCol = 4;
    private IWindowMenu mWindowMenu;

    public WindowMenu(Context context) {
        super(context);
    }

    public void setCol(int col) {
        mCol = Math.max(1, col);
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenus = menus == null ? new ArrayList<MenuItem>() : menus;
    }

    public void setIWindowMenu(IWindowMenu windowMenu) {
        mWindowMenu = windowMenu;
    }

    @Override
    public void build(int style) {
        super.build(style);
        enableAnimation();
        Context context = getContext();
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        int textColor = night ? 0xFF8A8A8A : 0xFF222222;
        int pad = Util.dipToPixel(context, 12);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(0, pad / 2, 0, pad / 2);
        LinearLayout row = null;
        int inRow = 0;
        for (final MenuItem item : mMenus) {
            if (item == null || item.mVISIBLE != VISIBLE) {
                continue;
            }
            if (row == null || inRow == mCol) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(mCol);
                row.setPadding(0, pad / 2, 0, pad / 2);
                body.addView(row);
                inRow = 0;
            }
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            ImageView image = new ImageView(context);
            image.setImageResource(item.getImageIdByNDMode());
            cell.addView(image);
            TextView name = new TextView(context);
            name.setText(item.mName);
            name.setTextColor(textColor);
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            cell.addView(name);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    if (mWindowMenu != null) {
                        mWindowMenu.onClickItem(item, v);
                    }
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            inRow++;
        }
        addButtom(body);
    }
}
